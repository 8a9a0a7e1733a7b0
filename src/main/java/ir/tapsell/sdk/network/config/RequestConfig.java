package ir.tapsell.sdk.network.config;

/**
 * Global tunables, shared and mutable.
 */
public class RequestConfig {
    /**
     * A queued request that fails stays queued until it has been sent this many times.
     */
    public static int maxRetries = 5;
    /**
     * Minimum time between two dispatches of the request queue.
     */
    public static long dispatchIntervalMillis = 60 * 60 * 1000;
}
