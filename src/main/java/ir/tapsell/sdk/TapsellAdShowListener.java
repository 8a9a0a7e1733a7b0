package ir.tapsell.sdk;

/**
 * Hears when a zone's ad is opened and closed.
 */
public interface TapsellAdShowListener {
    void onOpened(TapsellAd ad);

    void onClosed(TapsellAd ad);
}
