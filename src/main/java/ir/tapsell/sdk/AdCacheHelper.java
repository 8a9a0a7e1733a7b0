package ir.tapsell.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Direct ads that are ready to show, by id.
 */
public class AdCacheHelper {

    private static final Map<String, TapsellAd> cachedAds = new HashMap<>();

    public static synchronized void cacheAd(TapsellAd ad) {
        cachedAds.put(ad.getId(), ad);
    }

    public static synchronized void removeCachedAd(TapsellAd ad) {
        cachedAds.remove(ad.getId());
    }
}
