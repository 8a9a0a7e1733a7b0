/*
 * Stand-in for ChatKit (com.stfalcon.chatkit), a library not served here: a chat message as the
 * messages list shows it.
 */
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
