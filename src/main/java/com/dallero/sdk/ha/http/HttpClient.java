/*
 * Performs blocking HTTP calls with HttpURLConnection. get and post turn each outcome into either
 * an HttpResponse with the status code and UTF-8 body text, or null once an exception has been
 * reported. download instead hands back the raw stream of a successful GET. POST bodies are
 * form-encoded from a JSON object's top-level keys by buildQuery, and every body is read through
 * readStream, which closes the stream. Failures are logged and passed to the ErrorReporter rather
 * than thrown, so callers must check for null.
 */
package com.dallero.sdk.ha.http;

import android.util.Log;

import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.util.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

    private static String TAG = "MainConnection";

    /**
     * Returns the open stream of a 200 response, and the caller must read and close it. A null or
     * empty url, any other status, or an exception yields null. For a non-200 status, the error
     * body is read, closed and reported along with the code, message and URL.
     */
    public static InputStream download(ErrorReporter errorReporter, String url) {
        Logger.debug("Download->" + url);
        InputStream response = null;
        // null is tested first so the later checks never dereference it. The other two checks both
        // catch the empty string.
        if (url == null || "".equals(url) || url.length() == 0) {
            return null;
        }
        try {
            Logger.debug("Download-->" + url);
            URL downloadUrl = new URL(url);
            HttpURLConnection con = (HttpURLConnection) downloadUrl.openConnection();
            con.setRequestMethod("GET");
            con.connect();
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                response = con.getInputStream();
            } else {
                response = con.getErrorStream();
                String bodyContent = "Code:" + con.getResponseCode() + "," + "message:" + con.getResponseMessage() + ","
                        + "url:" + url + "," + "error:";
                if (response != null) {
                    bodyContent = bodyContent + readStream(errorReporter, response);
                }
                errorReporter.report(bodyContent);
                Logger.debugAt(bodyContent, Log.WARN);
                // Cleared because readStream has already closed this stream, and the caller must
                // see the failure as null.
                response = null;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Logger.log("<<<------ Exception on Ad : Error 12100 ------>>>", Log.WARN);
            errorReporter.report(e, TAG, "download");

        } catch (ProtocolException e) {
            e.printStackTrace();
            Logger.log("<<<------ Exception on Ad : Error 14100 ------>>>", Log.WARN);
            errorReporter.report(e, TAG, "download");
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("<<<------ Exception on Ad : Error 13100 ------>>>", Log.WARN);
            errorReporter.report(e, TAG, "download");
        } catch (Exception e) {
            e.printStackTrace();
            errorReporter.report(e, TAG, "download");
        }
        return response;
    }

    /**
     * Unlike download, a non-200 status still produces an HttpResponse carrying the error body, so
     * callers branch on getCode. Only a read timeout of 15 seconds is set, and the result is null
     * only after an exception.
     */
    static HttpResponse get(ErrorReporter errorReporter, String url) {
        Logger.debug("GET->" + url);
        String body = "";
        InputStream response = null;
        int code;
        try {
            URL link = new URL(url);
            HttpURLConnection con = (HttpURLConnection) link.openConnection();
            con.setRequestMethod("GET");
            con.setReadTimeout(15000);
            con.connect();
            code = con.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                response = con.getInputStream();
            } else {
                // getErrorStream can return null, for example when no body is sent, which is why
                // the null check and the empty default body are needed.
                response = con.getErrorStream();
            }


            if (response != null) {
                body = readStream(errorReporter, response);
            }
            // Strips a "null" that leads the body. For example "null\n" becomes "\n", while
            // "{\"a\":null}" stays as sent.
            return new HttpResponse(code, body.replaceFirst("^null", ""));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Logger.log("<<<------ Exception on Ad : Error 12101 ------>>>", Log.WARN);
            errorReporter.report(e, TAG, "tryToGetConnect");
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("<<<------ Exception on Ad : Error 13101 ------>>>", Log.WARN);
            errorReporter.report(e, TAG, "tryToGetConnect");
        } catch (Exception e) {
            e.printStackTrace();
            errorReporter.report(e, TAG, "tryToGetConnect");
        }
        return null;
    }


    /**
     * Sends jsonObject as an application/x-www-form-urlencoded body, with a 20 s connect timeout
     * and a 15 s read timeout. The response is then read the same way as in get. A null jsonObject
     * makes buildQuery throw, which lands in the generic catch and returns null.
     */
    static HttpResponse post(ErrorReporter errorReporter, JSONObject jsonObject, String url) {
        Logger.debug("POST->" + url);
        InputStream response;
        String body = "";
        int responseCode;
        try {
            URL link = new URL(url);
            HttpURLConnection con = (HttpURLConnection) link.openConnection();
            con.setRequestMethod("POST");
            con.setConnectTimeout(20000);
            con.setReadTimeout(15000);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // getOutputStream opens the connection. The body must be fully written and closed
            // before getResponseCode, which sends the request and waits for the status.
            OutputStream os = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            String items = buildQuery(jsonObject);
            writer.write(items);
            writer.flush();
            writer.close();
            os.close();

            responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                response = con.getInputStream();
            } else {
                response = con.getErrorStream();
            }

            if (response != null) {
                body = readStream(errorReporter, response);
            }
            return new HttpResponse(responseCode, body.replaceFirst("^null", ""));
        } catch (ProtocolException e) {
            e.printStackTrace();
            Logger.log("<<<------ Exception on Ad : Error 14101 ------>>>", Log.WARN);
            errorReporter.report(e, TAG, "tryToPostConnect");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Logger.log("<<<------ Exception on Ad : Error 12102 ------>>>", Log.WARN);
            errorReporter.report(e, TAG, "tryToPostConnect");
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("<<<------ Exception on Ad : Error 13102 ------>>>", Log.WARN);
            errorReporter.report(e, TAG, "tryToPostConnect");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("<<<------ Exception on Ad : Error 15103 ------>>>", Log.WARN);
            errorReporter.report(e, TAG, "tryToPostConnect");
        }

        // body is always empty here, because every path that fills it returns earlier.
        Logger.debugAt(body, Log.INFO);
        return null;
    }


    /**
     * Reads the stream line by line and appends '\n' after each line. So "a\r\nb" comes back as
     * "a\nb\n", and an empty stream gives "". An IOException is reported and the text read so far
     * is returned. The finally block closes the stream in every case.
     */
    private static String readStream(ErrorReporter errorReporter, InputStream response) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(response, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            errorReporter.report(e, TAG, "convertStreamToString");
            e.printStackTrace();
        } finally {
            try {
                response.close();
            } catch (IOException e) {
                errorReporter.report(e, TAG, "convertStreamToString");
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Joins each top-level key and its value's toString as URL-encoded key=value pairs separated
     * by '&'. For {"a":1,"b":"x y"} this gives "a=1&b=x+y", in the object's key order. Nested
     * objects are sent as their JSON text, and an empty object gives "".
     */
    private static String buildQuery(JSONObject jsonObject) throws UnsupportedEncodingException, JSONException {
        StringBuilder query = new StringBuilder();
        boolean start = true;
        for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            Object val = jsonObject.get(key);
            // The flag keeps '&' off the front, so it appears only between pairs.
            if (start) {
                start = false;
            } else {
                query.append("&");
            }
            query.append(URLEncoder.encode(key, "UTF-8"));
            query.append("=");
            query.append(URLEncoder.encode(val.toString(), "UTF-8"));
        }
        Logger.debugAt("items->" + query.toString(), Log.WARN);
        return query.toString();
    }
}
