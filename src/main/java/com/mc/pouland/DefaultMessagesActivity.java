/*
 * Opens the support chat screen: the layout, image loader and adapter field come from
 * DemoMessagesActivity, and this class builds a ChatKit adapter and attaches it to the list.
 */
package com.mc.pouland;

import android.os.Bundle;

import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

/**
 * The support chat: DemoMessagesActivity over the ChatKit list of its layout newsupport.
 */
public class DefaultMessagesActivity extends DemoMessagesActivity {
    private MessagesList messagesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messagesList = findViewById(R.id.messagesList);

        // The sender id is defaultUser's id "0". ChatKit shows messages whose user has this id as
        // outgoing, so FixturesData authors with index 0 appear as the app user.
        messagesAdapter = new MessagesListAdapter<>(FixturesData.defaultUser().getId(), imageLoader);
        // Passing this makes the activity both the selection listener and the load-more listener,
        // so it must implement both interfaces.
        messagesAdapter.enableSelectionMode(this);
        messagesAdapter.setLoadMoreListener(this);
        messagesList.setAdapter(messagesAdapter);
    }
}
