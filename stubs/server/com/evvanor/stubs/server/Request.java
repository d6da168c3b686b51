/*
 * Stand-in for the game company's HTTP server (see StubServer): one request it received, kept so
 * that tests can check what the SDK sent. Test code only, not part of the SDK.
 */
package com.evvanor.stubs.server;

import org.json.JSONObject;

import java.util.Map;

public class Request {
    /** Query parameter ct, null when absent. */
    public final String ct;
    /** Query parameter ac, null when absent. */
    public final String ac;
    /** Query string parameters and form fields, raw (e.g. amount_limt, versionCode). */
    public final Map<String, String> query;
    /** The decrypted p; empty when p was absent or did not decrypt. */
    public final JSONObject params;

    Request(String ct, String ac, Map<String, String> query, JSONObject params) {
        this.ct = ct;
        this.ac = ac;
        this.query = query;
        this.params = params;
    }

    /** A decrypted parameter as text, "" when absent. */
    public String param(String key) {
        return params.optString(key);
    }
}
