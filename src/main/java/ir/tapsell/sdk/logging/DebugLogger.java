package ir.tapsell.sdk.logging;

/**
 * Debug messages of the SDK, under one tag.
 */
public class DebugLogger {

    public static void log(String message) {
        Logger.log(true, "Tapsell", message);
    }
}
