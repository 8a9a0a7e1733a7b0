package ir.tapsell.sdk.logging;

/**
 * Logs exceptions that the SDK catches and goes on from.
 */
public class ExceptionLogger {

    public static void log(Throwable throwable) {
        Logger.error("Tapsell", throwable);
    }
}
