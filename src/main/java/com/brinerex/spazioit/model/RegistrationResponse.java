package com.brinerex.spazioit.model;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server answer to a card sign-up: the new profile in "data".
 */
public class RegistrationResponse {
    /**
     * This is kept as a Gson tree and converted to org.json only when toJson is called.
     */
    private JsonObject data;

    /**
     * The profile as a JSONObject, or null when the answer holds none.
     */
    public JSONObject toJson() {
        if (data == null) {
            return null;
        }
        try {
            // Gson and org.json trees are different types, so the data crosses over as text. A
            // parse failure returns null, the same as no profile.
            return new JSONObject(data.toString());
        } catch (JSONException e) {
            return null;
        }
    }
}
