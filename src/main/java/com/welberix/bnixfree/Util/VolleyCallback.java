/*
 * Callback interface with one method that receives an API answer as JSON.
 */
package com.welberix.bnixfree.Util;

import org.json.JSONObject;

/**
 * Answer of Utils.api_call in its JSON form: the parsed body, or null when the request failed or
 * the body isn't JSON.
 */
public interface VolleyCallback {
    void onSuccess(JSONObject result);
}
