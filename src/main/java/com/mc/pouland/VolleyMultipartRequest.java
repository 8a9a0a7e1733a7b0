/*
 * Volley request that encodes getParams() as multipart/form-data text parts and delivers the raw
 * NetworkResponse, status, headers and bytes, to the listener without parsing it.
 */
package com.mc.pouland;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts getParams() as multipart/form-data fields (with the headers of getHeaders()) and hands the
 * raw NetworkResponse to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * Made once per request from the current millisecond, so the header from getBodyContentType
     * and the delimiters in getBody always agree.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        // The server splits the body on this boundary, so it must be the same string used in
        // getBody.
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Volley's default getParams returns null; a caller gets fields into the body by
        // overriding it.
        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // For boundary volley-1000 and the entry phone=123, this builds
                // "--volley-1000\r\nContent-Disposition: form-data;
                // name=\"phone\"\r\n\r\n123\r\n".
                String part = "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                        + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n";
                bos.write(part.getBytes(StandardCharsets.UTF_8), 0, part.getBytes(StandardCharsets.UTF_8).length);
            }
        }
        // Closing delimiter with its trailing "--". With null or empty params, the body is only
        // this line.
        byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        bos.write(end, 0, end.length);
        return bos.toByteArray();
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Passes the whole response through and derives the cache entry from its headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // Runs on Volley's delivery thread, which is the main thread by default.
        mListener.onResponse(response);
    }
}
