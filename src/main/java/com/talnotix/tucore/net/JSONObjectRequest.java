/*
 * Narrows Volley's JsonObjectRequest to requests that send no JSON body and are answered with a
 * JSONObject.
 */
package com.talnotix.tucore.net;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A Volley JSON request without a body.
 */
public class JSONObjectRequest extends JsonObjectRequest {

    public JSONObjectRequest(int method, String url, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        // The cast selects the superclass constructor that takes a JSONObject body, since a bare
        // null would be ambiguous between constructors.
        super(method, url, (JSONObject) null, listener, errorListener);
    }
}
