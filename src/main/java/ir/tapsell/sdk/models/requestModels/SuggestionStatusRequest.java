package ir.tapsell.sdk.models.requestModels;

/**
 * Body of a suggestion status update.
 */
public class SuggestionStatusRequest {
}
