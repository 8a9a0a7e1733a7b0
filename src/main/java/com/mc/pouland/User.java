/*
 * ChatKit author of a support message, holding an id, name and avatar that are set once.
 */
package com.mc.pouland;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * The author of a support chat message.
 */
public class User implements IUser {
    /**
     * ChatKit compares this id with the adapter's sender id to decide which side a message is
     * drawn on.
     */
    private String id;
    private String name;
    private String avatar;

    public User(String id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }
}
