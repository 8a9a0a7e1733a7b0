/*
 * Routes direct-ad events to listeners registered by zone id. Request events go to the zone's
 * request listener, open and close events to its show listener, and a finished showing goes to the
 * single reward listener. Every method locks on the instance, so callbacks run while the lock is
 * held.
 */
package ir.tapsell.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the listeners of each zone and hands them the direct-ad events.
 */
public class DirectCommunicationService {

    /**
     * One listener per zone. Subscribing again for the same zone replaces the earlier one.
     */
    private final Map<String, TapsellAdRequestListener> requestListeners = new HashMap<>();
    private final Map<String, TapsellAdShowListener> showListeners = new HashMap<>();
    /**
     * Shared by all zones; setting a new one replaces the old.
     */
    private TapsellRewardListener rewardListener;

    public boolean needsDirectAdCaching() {
        return true;
    }

    public synchronized void subscribeDirectAdRequestCallbacks(String zoneId, TapsellAdRequestListener listener) {
        requestListeners.put(zoneId, listener);
    }

    public synchronized void subscribeDirectAdShowCallbacks(String zoneId, TapsellAdShowListener listener) {
        showListeners.put(zoneId, listener);
    }

    public synchronized void setDirectAdRewardCallback(TapsellRewardListener listener) {
        rewardListener = listener;
    }

    /**
     * Drops both listeners of the zone. The reward listener is kept.
     */
    public synchronized void removeZoneListenerAfterDirectAdShowingWasCalled(String zoneId) {
        requestListeners.remove(zoneId);
        showListeners.remove(zoneId);
    }

    public synchronized void onDirectAdAvailable(String zoneId, TapsellAd ad) {
        TapsellAdRequestListener listener = requestListeners.get(zoneId);
        // An event for a zone with no listener is dropped without notice.
        if (listener != null) listener.onAdAvailable(ad);
    }

    public synchronized void onDirectNoAdAvailable(String zoneId) {
        TapsellAdRequestListener listener = requestListeners.get(zoneId);
        if (listener != null) listener.onNoAdAvailable();
    }

    public synchronized void onDirectError(String zoneId, String message) {
        TapsellAdRequestListener listener = requestListeners.get(zoneId);
        if (listener != null) listener.onError(message);
    }

    public synchronized void onDirectAdExpiring(String zoneId, TapsellAd ad) {
        TapsellAdRequestListener listener = requestListeners.get(zoneId);
        if (listener != null) listener.onExpiring(ad);
    }

    public synchronized void onDirectAdOpened(String zoneId, TapsellAd ad) {
        TapsellAdShowListener listener = showListeners.get(zoneId);
        if (listener != null) listener.onOpened(ad);
    }

    public synchronized void onDirectAdClosed(String zoneId, TapsellAd ad) {
        TapsellAdShowListener listener = showListeners.get(zoneId);
        if (listener != null) listener.onClosed(ad);
    }

    public synchronized void onDirectAdShowFinished(String zoneId, TapsellAd ad, boolean completed) {
        // Goes to the reward listener whatever the zone, and is dropped when none is set.
        if (rewardListener != null) rewardListener.onAdShowFinished(ad, completed);
    }
}
