package com.dallero.sdk.adview.adutils;

/**
 * This class implementing all of dallero sdk error and result codes, includes error messages for:
 * <ul>
 * <li>Success response.</li>
 * <li>User error response.</li>
 * <li>System error response.</li>
 * <li>Client error response.</li>
 * </ul>
 */
public class ErrorCodes {

    /**
     * this type of response is client error. see {@link #serverResponseType(int)}.
     */
    public static final int RESPONSE_CLIENT_ERROR = 5;
    /**
     * this type of response is user error. see {@link #serverResponseType(int)}.
     */
    public static final int RESPONSE_USER_ERROR = 4;
    /**
     * this type of response is system error. see {@link #serverResponseType(int)}.
     */
    public static final int RESPONSE_SYSTEM_ERROR = 3;
    /**
     * this type of response is success. see {@link #serverResponseType(int)}.
     */
    public static final int RESPONSE_SUCCESS = 2;

    /** in this time return response type is unknown. **/
    public static final int RESPONSE_UNKNOWN = -1;


    private static final String EXCEPTION_ERROR = "EXCEPTION_ERROR";
    private static final String UNKNOWN_MESSAGE = "UNKNOWN MESSAGE";
    private static final String TOKEN_NOT_FOUND = "TOKEN NOT FOUND";
    private static final String TOKEN_EXPIRED = "TOKEN_EXPIRED";
    private static final String SPAM_DETECTOR = "SPAM_DETECTOR";
    private static final String DB_NOT_AVAILABLE = "DB NOT AVAILABLE";
    private static final String DEVICE_ID_NOT_FOUND = "DEVICE Id NOT FOUND";
    private static final String BAD_REQUEST = "BAD REQUEST";
    private static final String NO_Ad_AVAILABLE = "NO Ad AVAILABLE";
    private static final String NO_Ad_READY = "NO Ad READY";
    private static final String APPLICATION_NOT_FOUND = "APPLICATION_NOT_FOUND";
    private static final String TOKEN_NOT_USED = "TOKEN_NOT_USED";
    private static final String NO_NETWORK_CONNECT = "NO NETWORK CONNECT";
    private static final String NO_INTERNET_ACCESS = "NO INTERNET ACCESS";
    private static final String SUCCESS_MESSEGE = "SUCCESS";
    private static final String AD_UNIT_DISABLED = "AD_UNIT_DISABLED";
    private static final String AD_UNIT_NOT_FOUND = "AD_UNIT_NOT_FOUND";
    private static final String AD_IS_VALID = "CHECK VALID";
    private static final String AD_REFERENCE_ERROR = "AD_REFERENCE_ERROR";


    /**
     * internet access is available.
     */
    public static final int CODE_HAS_INTERNET_ACCESS = 5001;
    /**
     * no network connection exists.
     */
    public static final int CODE_NO_NETWORK_CONNECT = 5002;
    /**
     * when connected to a network but have no access to internet.
     */
    public static final int CODE_NO_INTERNET_ACCESS = 5003;
    /**
     * <p>
     * the token was not found.
     * </p>
     */
    public static final int CODE_TOKEN_NOT_FOUND = 4001;

    /**
     * no ad is available.
     */
    public static final int CODE_NO_AD_AVAILABLE = 4002;

    /**
     * the ad is not ready yet.
     */
    public static final int CODE_NO_AD_READY = 4003;

    /**
     * the ad unit ID you used was not found.
     */
    public static final int CODE_UNIT_NOT_FOUND = 4008;

    /**
     * The code is ignored, so every 2xxx code returns the same message.
     */
    private static String successResponse(int code) {
        return SUCCESS_MESSEGE;
    }

    private static String userError(int code) {
        // Only low digits 1 to 3 have a message here. For example, 4002 % 1000 = 2 gives "NO Ad
        // AVAILABLE", and any other remainder returns UNKNOWN MESSAGE.
        switch (code % 1000) {
            case 1:
                return TOKEN_NOT_FOUND;
            case 2:
                return NO_Ad_AVAILABLE;
            case 3:
                return NO_Ad_READY;
            default:
                return UNKNOWN_MESSAGE;
        }
    }

    private static String systemError(int code) {
        switch (code % 1000) {
            case 1:
                return DB_NOT_AVAILABLE;
            case 2:
                return BAD_REQUEST;
            case 3:
                return DEVICE_ID_NOT_FOUND;
            default:
                return UNKNOWN_MESSAGE;
        }

    }

    /**
     * Only remainders 2 and 3 are mapped in the 5xxx group. Everything else in that group is
     * unknown.
     */
    private static String clientError(int code) {
        switch (code % 1000) {
            case 2:
                return NO_NETWORK_CONNECT;
            case 3:
                return NO_INTERNET_ACCESS;
            default:
                return UNKNOWN_MESSAGE;
        }
    }

    /**
     * Mapping specifying status codes.
     *
     * @param code the status code.
     * @return the dallero English error messages.
     */
    public static String serverCodeMapper(int code) {
        // The thousands digit picks the group and the low three digits pick the message. For
        // example, 3001 / 1000 = 3 goes to systemError, and 3001 % 1000 = 1 gives "DB NOT
        // AVAILABLE". Codes 0 to 999 and negative codes give group 0 or a negative group, so they
        // return UNKNOWN MESSAGE.
        switch (code / 1000) {
            case 2:
                return successResponse(code);
            case 3:
                return systemError(code);
            case 4:
                return userError(code);
            case 5:
                return clientError(code);
            default:
                return UNKNOWN_MESSAGE;
        }
    }

    /**
     * Mapping specifying error groups.
     *
     * @param code the status code.
     * @return the response type.
     */
    public static int serverResponseType(int code) {
        // Uses the same thousands grouping as serverCodeMapper, so a code's type and its message
        // come from the same group. Change both together.
        switch (code / 1000) {
            case 2:
                return RESPONSE_SUCCESS;
            case 3:
                return RESPONSE_SYSTEM_ERROR;
            case 4:
                return RESPONSE_USER_ERROR;
            case 5:
                return RESPONSE_CLIENT_ERROR;
            default:
                return RESPONSE_UNKNOWN;
        }
    }
}
