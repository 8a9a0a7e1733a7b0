/*
 * Stand-in for ChatKit (com.stfalcon.chatkit), a library not served here: the chat's messages, newest
 * first (at the bottom of a MessagesList). Each row shows the text, its date and, for others' messages,
 * the author's avatar through the ImageLoader. Near the oldest message it asks the load-more listener for
 * older ones, once per page. With selection on, a long press selects a message, a press then toggles.
 */
package com.stfalcon.chatkit.messages;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessagesListAdapter<MESSAGE extends IMessage>
        extends RecyclerView.Adapter<MessagesListAdapter.MessageHolder> {
    private static final int LOAD_MORE_THRESHOLD = 5;

    private final String senderId;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private final List<MESSAGE> selected = new ArrayList<>();
    private OnLoadMoreListener loadMoreListener;
    private SelectionListener selectionListener;
    private RecyclerView recyclerView;
    private boolean loading;
    private int page;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void enableSelectionMode(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    // adds the newest message; scroll shows it
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    // adds older messages after the oldest; reverse takes them oldest first
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        if (reverse) {
            Collections.reverse(messages);
        }
        int start = items.size();
        items.addAll(messages);
        notifyItemRangeInserted(start, messages.size());
        loading = false;
    }

    public void unselectAllItems() {
        selected.clear();
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(0);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView list, int dx, int dy) {
                int last = ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition();
                if (loadMoreListener != null && !loading && last >= items.size() - LOAD_MORE_THRESHOLD) {
                    loading = true;
                    page++;
                    loadMoreListener.onLoadMore(page, items.size());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final MessageHolder holder = new MessageHolder(parent);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (selectionListener == null) {
                    return false;
                }
                toggleSelection(holder.getAdapterPosition());
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selected.isEmpty()) {
                    toggleSelection(holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    private void toggleSelection(int position) {
        MESSAGE message = items.get(position);
        if (!selected.remove(message)) {
            selected.add(message);
        }
        notifyItemChanged(position);
        selectionListener.onSelectionChanged(selected.size());
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        MESSAGE message = items.get(position);
        boolean outgoing = message.getUser().getId().equals(senderId);
        String avatar = message.getUser().getAvatar();
        ((LinearLayout) holder.itemView).setGravity(outgoing ? Gravity.END : Gravity.START);
        holder.itemView.setBackgroundColor(selected.contains(message) ? 0x332196F3 : Color.TRANSPARENT);
        holder.bubble.setColor(outgoing ? 0xFFBBDEFB : 0xFFEEEEEE);
        holder.text.setText(message.getText());
        // Each row shows the full short date and time of its own message, and no date header rows
        // are ever added; ChatKit's adapter shows only the time in a message and inserts a
        // separate header row for each day.
        holder.date.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                .format(message.getCreatedAt()));
        if (!outgoing && imageLoader != null && avatar != null && !avatar.isEmpty()) {
            holder.avatar.setVisibility(View.VISIBLE);
            imageLoader.loadImage(holder.avatar, avatar, null);
        } else {
            holder.avatar.setVisibility(View.GONE);
        }
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final GradientDrawable bubble = new GradientDrawable();
        final TextView text;
        final TextView date;

        MessageHolder(ViewGroup parent) {
            super(new LinearLayout(parent.getContext()));
            float density = parent.getResources().getDisplayMetrics().density;
            int padding = (int) (8 * density);
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setPadding(padding, padding, padding, padding);
            avatar = new ImageView(parent.getContext());
            row.addView(avatar, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
            LinearLayout content = new LinearLayout(parent.getContext());
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(padding, padding, padding, padding);
            bubble.setCornerRadius(padding);
            content.setBackground(bubble);
            text = new TextView(parent.getContext());
            text.setTextColor(Color.BLACK);
            date = new TextView(parent.getContext());
            date.setTextColor(Color.DKGRAY);
            date.setTextSize(12);
            content.addView(text);
            content.addView(date);
            row.addView(content);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    // turns a message into a line of text
    public interface Formatter<MESSAGE> {
        /**
         * No method of this stub takes a Formatter, whereas ChatKit's adapter uses one to turn the
         * selected messages into text for copying.
         */
        String format(MESSAGE message);
    }
}
