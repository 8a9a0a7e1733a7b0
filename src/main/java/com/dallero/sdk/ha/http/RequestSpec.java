/*
 * Bundles a request type, HTTP method and config, and resolves the URL once at construction
 * through ApiPaths. A later change to the config's base URL therefore does not reach an existing
 * spec, and an unknown type gives an empty URL.
 */
package com.dallero.sdk.ha.http;

import com.dallero.sdk.ha.ha.hA.ConfigPrefs;

public class RequestSpec {

    private int type;
    private String url;
    private HttpMethod method;
    private ConfigPrefs serverConfig;

    public RequestSpec(int type, HttpMethod method, ConfigPrefs serverConfig) {
        this.type = type;
        this.method = method;
        this.serverConfig = serverConfig;
        this.url = buildUrl(type);
    }

    private String buildUrl(int type) {
        return ApiPaths.resolve(serverConfig, type);
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public int getType() {
        return type;
    }
}
