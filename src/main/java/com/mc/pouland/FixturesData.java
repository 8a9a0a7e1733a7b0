/*
 * Makes the support chat's sample data: random ids, one of two authors and one of six texts, all
 * drawn from a shared SecureRandom.
 */
package com.mc.pouland;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * The sample users and texts the support chat is filled with.
 */
abstract class FixturesData {

    static SecureRandom random = new SecureRandom();

    static final String[] names = {"شما", "پشتیبانی"};

    static final String[] messages = {
            "سلام، وقت بخیر",
            "امتیاز من هنوز به کیف پول اضافه نشده",
            "درخواست شما بررسی شد",
            "برداشت وجه چند روز طول میکشه؟",
            "تا سه روز کاری واریز میشه",
            "ممنون از همراهی شما"
    };

    static String randomId() {
        // The low 64 bits of a random UUID, printed as a signed decimal, so the id may start with
        // "-".
        return Long.toString(UUID.randomUUID().getLeastSignificantBits());
    }

    static User defaultUser() {
        // Same id "0" and name as nextUser gives for index 0, so ChatKit treats both as one
        // sender.
        return new User("0", names[0], null);
    }

    static User nextUser() {
        // The index doubles as the id: 0 gives "0" and names[0], 1 gives "1" and names[1].
        int id = random.nextInt(names.length);
        return new User(Integer.toString(id), names[id], null);
    }

    static String nextMessage() {
        return messages[random.nextInt(messages.length)];
    }
}
