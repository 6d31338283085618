package cn.brilelix.cloudoa.hf.common.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the replies of NetworkImpl.loadData, tagged with the callback id given there.
 */
public interface NetworkCallback {
    /**
     * A reply body that is not a JSON object.
     */
    void getNetwork(String result, String callbackId);

    /**
     * A reply body that is a JSON object.
     */
    void parseJson(int statusCode, JSONObject json, String callbackId) throws JSONException;
}
