/*
 * Gives every caller the one DirectCommunicationService, held in a static field, so listeners
 * registered through one injector see events sent through any other.
 */
package ir.tapsell.sdk;

/**
 * Hands out the SDK's shared services.
 */
public class TapsellInjector {

    private static final DirectCommunicationService directCommunicationService = new DirectCommunicationService();

    public DirectCommunicationService getDirectCommunicationService() {
        return directCommunicationService;
    }
}
