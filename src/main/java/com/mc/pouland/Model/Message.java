package com.mc.pouland.Model;

/**
 * One message of the user's message box: its text and date.
 */
public class Message {
    private String text, date;

    public Message(String text, String date) {
        this.text = text;
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }
}
