/*
 * Singleton that forwards direct-ad events to the DirectCommunicationService obtained from
 * TapsellInjector. Notification methods post their work to the main looper, so listeners run on
 * the UI thread in the order the events were posted. Methods that register listeners call the
 * service at once on the caller's thread. Where the service reports needsDirectAdCaching,
 * AdCacheHelper is updated: an ad is cached when it becomes available and removed when its show
 * finishes or it expires. Each call checks for a null service and then does nothing.
 */
package ir.tapsell.sdk.advertising;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ir.tapsell.sdk.AdCacheHelper;
import ir.tapsell.sdk.DirectCommunicationService;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdShowListener;
import ir.tapsell.sdk.TapsellInjector;
import ir.tapsell.sdk.TapsellRewardListener;
import ir.tapsell.sdk.logging.DebugLogger;
import ir.tapsell.sdk.logging.ExceptionLogger;

import java.util.concurrent.Semaphore;

public final class DirectAdNotifier {

    /**
     * A single permit, so only one thread at a time can create the instance.
     */
    private final static Semaphore lock = new Semaphore(1);
    private static DirectAdNotifier instance = null;
    private final DirectCommunicationService directCommunicationService;
    private final Handler mainHandler;

    private DirectAdNotifier() {
        // This may be null, which is why every method checks it before use.
        this.directCommunicationService = new TapsellInjector().getDirectCommunicationService();
        // Bound to the main looper, so posted runnables run on the UI thread whatever thread
        // called the notify method.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Double-checked creation: the unguarded check skips the semaphore once the instance exists.
     * The second check inside the lock stops a thread that passed the first check from creating a
     * second instance.
     */
    public static DirectAdNotifier getInstance() {
        if (instance == null) {
            try {
                lock.acquire();
            } catch (Throwable throwable) {
                // A failed acquire is only logged, and creation continues.
                ExceptionLogger.log(throwable);
            }
            if (instance == null) {
                instance = new DirectAdNotifier();
            }
            lock.release();
        }
        return instance;
    }

    /**
     * The context argument is not used. The event is keyed by the ad's zone id.
     */
    public void notifyAdClosed(Context context, final TapsellAd ad) {
        // The zone id is read from the ad when the runnable runs, not when the call is made.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (directCommunicationService != null) {
                    directCommunicationService.onDirectAdClosed(ad.getZoneId(), ad);
                }
            }
        });
    }

    public void notifyAdShowFinished(Context context, final TapsellAd ad,
                                     final boolean completed) {
        DebugLogger.log("notifyOnAdShowFinished");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (directCommunicationService != null) {
                    // The cached copy is removed before the service is told, so listeners never
                    // find an ad that has already been shown in the cache.
                    if (directCommunicationService.needsDirectAdCaching()) {
                        AdCacheHelper.removeCachedAd(ad);
                    }
                    directCommunicationService.
                            onDirectAdShowFinished(ad.getZoneId(), ad, completed);
                }
            }
        });
    }

    /**
     * Keyed by the ad's zone id, like notifyAdClosed.
     */
    public void notifyAdOpened(final TapsellAd ad) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (directCommunicationService != null) {
                    directCommunicationService.onDirectAdOpened(ad.getZoneId(), ad);
                }
            }
        });
    }

    /**
     * Not posted: the reward listener is set on the caller's thread before this method returns.
     */
    public void setRewardListener(TapsellRewardListener tapsellRewardListener) {
        if (directCommunicationService != null) {
            directCommunicationService
                    .setDirectAdRewardCallback(tapsellRewardListener);
        }
    }

    public void removeZoneListener(final String zoneId) {
        // Posting keeps this behind notifications posted earlier, such as a show-finished event,
        // so those still reach the zone's listener first.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (directCommunicationService != null) {
                    directCommunicationService
                            .removeZoneListenerAfterDirectAdShowingWasCalled(
                                    zoneId);
                }
            }
        });
    }

    public void notifyAdAvailable(final String zoneId, final TapsellAd ad) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (directCommunicationService != null) {
                    // The ad is cached before onDirectAdAvailable runs, so a listener that reads
                    // the cache straight away finds it.
                    if (directCommunicationService.needsDirectAdCaching()) {
                        AdCacheHelper.cacheAd(ad);
                    }
                    directCommunicationService.onDirectAdAvailable(zoneId, ad);
                }
            }
        });
    }

    /**
     * Registered at once, so a listener subscribed before a request sees every notification posted
     * after it.
     */
    public void subscribeRequestCallbacks(String zoneId, TapsellAdRequestListener adRequestListener) {
        if (directCommunicationService != null) {
            directCommunicationService
                    .subscribeDirectAdRequestCallbacks(zoneId, adRequestListener);
        }
    }

    public void subscribeShowCallbacks(String zoneId, TapsellAdShowListener adShowListener) {
        if (directCommunicationService != null) {
            directCommunicationService
                    .subscribeDirectAdShowCallbacks(zoneId, adShowListener);
        }
    }

    public void notifyError(final String zoneId, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (directCommunicationService != null) {
                    directCommunicationService
                            .onDirectError(zoneId, message);
                }
            }
        });
    }

    public void notifyNoAdAvailable(final String zoneId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (directCommunicationService != null) {
                    directCommunicationService.onDirectNoAdAvailable(zoneId);
                }
            }
        });
    }

    /**
     * The zoneId argument is not used; both the cache update and the callback take the zone from
     * the ad itself.
     */
    public void notifyAdExpiring(final String zoneId, final TapsellAd ad) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (directCommunicationService != null) {
                    if (directCommunicationService.needsDirectAdCaching()) {
                        AdCacheHelper.removeCachedAd(ad);
                    }
                    directCommunicationService.onDirectAdExpiring(ad.getZoneId(), ad);
                }
            }
        });
    }
}
