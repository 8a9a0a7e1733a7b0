/*
 * The two HTTP request methods, as named by the HTTP standard.
 */
package com.dallero.sdk.ha.http;

public enum HttpMethod {
    GET, POST
}
