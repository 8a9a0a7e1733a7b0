/*
 * Abstract base for a chat screen built on ChatKit's MessagesListAdapter: it inflates the layout,
 * sets up Picasso image loading, pages in older messages from MessagesFixtures and tracks how many
 * messages are selected. Subclasses must create messagesAdapter before onStart, since onStart adds
 * the opening text message to it once per instance.
 */
package com.mc.pouland;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public abstract class DemoMessagesActivity extends AppCompatActivity
        implements MessagesListAdapter.OnLoadMoreListener,
        MessagesListAdapter.SelectionListener {

    protected final String initialCursor = "0";
    boolean initialMessagesAdded = false;
    protected ImageLoader imageLoader;
    protected MessagesListAdapter<Message> messagesAdapter;
    private Menu menu;
    private int selectionCount;
    /**
     * Date of the oldest message loaded so far; null until the first batch arrives, and passed to
     * MessagesFixtures to choose the next batch.
     */
    private Date lastLoadedDate;

    private static final int TOTAL_MESSAGES_COUNT = 100;

    private MessagesListAdapter.Formatter<Message> getMessageStringFormatter() {
        return new MessagesListAdapter.Formatter<Message>() {
            @Override
            public String format(Message message) {
                String createdAt = new SimpleDateFormat("MM dd, EEE 'at' h:mm a", Locale.getDefault())
                        .format(message.getCreatedAt());

                String text = message.getText();
                // Messages without text are shown as "[attachment]", giving a line like "Name:
                // [attachment] (time)".
                if (text == null) text = "[attachment]";

                return String.format(Locale.getDefault(), "%s: %s (%s)",
                        message.getUser().getName(), text, createdAt);
            }
        };
    }

    protected void loadOlderMessages() {
        // Waits one second before loading. An empty batch leaves lastLoadedDate unchanged, so the
        // next load asks for the same range again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {


                ArrayList<Message> messages = MessagesFixtures.getMessages(lastLoadedDate);
                if (messages.size() > 0) {
                    lastLoadedDate = messages.get(messages.size() - 1).getCreatedAt();
                    messagesAdapter.addToEnd(messages, false);
                }


            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        // While messages are selected, back clears the selection instead of leaving the screen.
        if (selectionCount == 0) {
            super.onBackPressed();
        } else {
            messagesAdapter.unselectAllItems();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsupport);

        imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url, Object payload) {
                Picasso.get().load(url).into(imageView);
            }
        };
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        Log.i("TAG", "onLoadMore: " + page + " " + totalItemsCount);
        // Paging stops once the adapter holds 100 items.
        if (totalItemsCount < TOTAL_MESSAGES_COUNT) {
            loadOlderMessages();
        }
    }

    @Override
    public void onSelectionChanged(int count) {
        this.selectionCount = count;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag keeps a restart of the activity from adding the opening message a second time.
        if (!initialMessagesAdded) {
            messagesAdapter.addToStart(MessagesFixtures.getTextMessage(), true);
            initialMessagesAdded = true;
        }
    }
}
