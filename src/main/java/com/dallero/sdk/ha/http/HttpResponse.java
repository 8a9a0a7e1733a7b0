/*
 * Holds an HTTP status code and body text, exposed through getters only. The no-argument
 * constructor leaves code at 0 and body null.
 */
package com.dallero.sdk.ha.http;

public class HttpResponse {
    private int code;
    private String body;

    public HttpResponse() {
    }

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "Response{" +
                "code=" + code +
                ", response='" + body + '\'' +
                '}';
    }
}
