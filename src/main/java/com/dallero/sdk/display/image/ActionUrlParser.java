package com.dallero.sdk.display.image;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * parses the query params of an action url into an action item
 */
public class ActionUrlParser {
    private String url;
    private URLClient action;
    private Map<String, String> params;

    /**
     *
     * @param url adservice SDK url
     */
    public ActionUrlParser(String url) {
        this.url = url;
        params = new LinkedHashMap<>();
        parseQuery();
        applyParams();
    }

    /**
     * update action item's property from detected url params
     */
    private void applyParams() {
        action = new URLClient();
        for (String key : params.keySet()) {
            switch (key) {
                case "close":
                    action.setNeedClose("1".equals(params.get(key)));
                    break;
                case "uri":
                    action.setFallbackUrl(getParam(key));
                    break;
                case "package":
                    action.setPackageName(params.get(key));
                    break;
                case "destination":
                    action.setDestination(getParam(key));
                    break;
                case "action":
                    action.setAction(params.get(key));
                    break;
                case "body":
                    action.setDataUri(params.get(key));
                    break;
                case "event":
                    action.setEvent(params.get(key));
                    break;

                case "type":
                    action.setUrlType(parseType(params.get(key)));
                    break;
            }
        }
    }

    /**
     * parse the type param to its number, 0 when unknown
     */
    private int parseType(String type){
        switch (type){
            case "0":
                return 0;

            case "1":
                return 1;

            case "2":
                return 2;

            case "3":
                return 3;

            case "4":
                return 4;

            case "5":
                return 5;

            case "6":
                return 6;

            case "7":
                return 7;

            default:
                return 0;
        }
    }

    /**
     * parse query params of url
     */
    private void parseQuery(){
        int pos = url.indexOf("?");
        if(pos == -1)
            return;
        url = url.substring(pos + 1);
        String[] pairs = url.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            if (idx == -1)
                continue;
            params.put(pair.substring(0, idx), pair.substring(idx + 1));
        }
    }

    /**
     * get decoded param
     * @param key
     * @return decoded value, the value as sent when it holds a bad escape, or empty string
     */
    private String getParam(String key) {
        String result = params.get(key);
        try {
            result = URLDecoder.decode(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        } catch (IllegalArgumentException e) {
            return result;
        }

        return result;

    }

    /**
     *
     * @return detected action
     */
    public URLClient getItem() {
        return action;
    }
}
