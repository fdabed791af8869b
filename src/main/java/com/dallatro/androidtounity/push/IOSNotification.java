package com.dallatro.androidtounity.push;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Base of the iOS push payloads: the request's root JSON object and the app master secret that
 * signs its sending.
 */
public abstract class IOSNotification {
    // Keys that live at the root of the request
    protected static final Set<String> ROOT_KEYS = new HashSet<String>(Arrays.asList(
            "appkey", "type", "device_tokens", "file_id", "filter"));

    protected final JSONObject rootJson = new JSONObject();
    protected String appMasterSecret;

    public void setAppMasterSecret(String secret) {
        appMasterSecret = secret;
    }

    /**
     * Sets a predefined root key. Any other key throws JSONException.
     */
    public boolean setPredefinedKeyValue(String key, Object value) throws JSONException {
        if (!ROOT_KEYS.contains(key)) {
            throw new JSONException("Unknown key: " + key);
        }
        rootJson.put(key, value);
        return true;
    }
}
