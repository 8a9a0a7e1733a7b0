/*
 * One shared instance whose getTimestamp returns System.currentTimeMillis, wall-clock milliseconds
 * since the Unix epoch.
 */
package ir.tapsell.sdk.network;

/**
 * The clock the SDK reads.
 */
public class TimeProvider {

    private static final TimeProvider instance = new TimeProvider();

    public static TimeProvider getInstance() {
        return instance;
    }

    public long getTimestamp() {
        return System.currentTimeMillis();
    }
}
