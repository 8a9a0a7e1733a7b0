/*
 * Builds sample Message lists for testing from the random ids, users and texts that FixturesData
 * supplies. The private constructor throws, so the class is used only through its static methods.
 */
package com.mc.pouland;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class MessagesFixtures extends FixturesData {

    private MessagesFixtures() {
        throw new AssertionError();
    }

    public static ArrayList<Message> getMessages(final Date lastAdded) {
        ArrayList<Message> messages = new ArrayList<>();

        // Makes ten messages dated back from lastAdded, or from now when it is null. Messages with
        // empty text are skipped, so the result can hold fewer than ten.
        for (int i = 0; i < 10; i++) {
            random.nextInt(5);

            Message message = getTextMessage();
            Calendar calendar = Calendar.getInstance();
            if (lastAdded != null) {
                calendar.setTime(lastAdded);
            }
            // Offsets are i² + 1 days back, e.g. 1, 2, 5, 10.
            calendar.add(Calendar.DAY_OF_MONTH, -(i * i + 1));
            message.setCreatedAt(calendar.getTime());
            if (!message.getText().isEmpty()) {
                messages.add(message);
            }
        }

        return messages;
    }

     public static Message getTextMessage() {
        return getTextMessage(nextMessage());
    }

    /**
     * Messages from here take the next sample user, while sendTextMessage uses the default user as
     * the sender.
     */
    public static Message getTextMessage(final String text) {
        return new Message(randomId(), nextUser(),text);
    }

    public static Message sendTextMessage(final String text) {
        return new Message(randomId(), defaultUser(),text );
    }

}
