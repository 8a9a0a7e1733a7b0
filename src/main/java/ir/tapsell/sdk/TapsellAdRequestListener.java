package ir.tapsell.sdk;

/**
 * Hears how an ad request for a zone ended, and when its ad expires.
 */
public interface TapsellAdRequestListener {
    void onAdAvailable(TapsellAd ad);

    void onNoAdAvailable();

    void onError(String message);

    void onExpiring(TapsellAd ad);
}
