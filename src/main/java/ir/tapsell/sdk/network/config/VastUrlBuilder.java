/*
 * Builds a pre-roll VAST URL, inserting adId unencoded into the path.
 */
package ir.tapsell.sdk.network.config;

public class VastUrlBuilder {
    public static String buildVastUrl(String adId) {
        return "https://api.adnetwork.example/v2/pre-roll/" + adId + "/vast";
    }
}
