// Stand-in for the carrier-billing SDK's event tracker; reports completion at once with the
// event's id and tag.
package com.mob.sdk.objects;

import android.content.Context;

import com.mob.sdk.interfaces.EventTrackerListener;

import org.json.JSONException;
import org.json.JSONObject;

public class EventHandler {

    public static void sendEvent(String id, String tag, EventTrackerListener listener, Context context) {
        if (listener == null) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("id", id);
            result.put("tag", tag);
        } catch (JSONException e) {
            listener.onSendEventError(e.toString());
            return;
        }
        listener.onSendEventComplete(result);
    }
}
