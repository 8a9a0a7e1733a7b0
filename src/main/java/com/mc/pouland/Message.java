/*
 * Support chat message for ChatKit. It holds an id, author and text, and is stamped with the time
 * it was made.
 */
package com.mc.pouland;

import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.Date;

/**
 * A support chat message shown by the ChatKit list.
 */
public class Message implements IMessage {
    private String id;
    private String text;
    private User user;
    private Date createdAt;

    /**
     * The arguments come as id, user, text, which is not the order the fields are listed in;
     * callers must follow this order.
     */
    public Message(String id, User user, String text) {
        this.id = id;
        this.text = text;
        this.user = user;
        // Defaults to the moment of construction. setCreatedAt replaces it when a message should
        // show another time.
        this.createdAt = new Date();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
