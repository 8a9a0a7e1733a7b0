package ir.tapsell.sdk.models.sentry;

/**
 * Body of a crash report sent to Sentry.
 */
public class SentryCrashModel {
}
