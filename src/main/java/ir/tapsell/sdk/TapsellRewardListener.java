package ir.tapsell.sdk;

/**
 * Hears that showing an ad ended, and whether it was watched to the end.
 */
public interface TapsellRewardListener {
    void onAdShowFinished(TapsellAd ad, boolean completed);
}
