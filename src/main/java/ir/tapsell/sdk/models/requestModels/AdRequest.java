package ir.tapsell.sdk.models.requestModels;

/**
 * Body of an ad request (suggestions, native banner, native video).
 */
public class AdRequest {
}
