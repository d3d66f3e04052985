// Stand-in for the carrier-billing SDK's event-tracking callback.
package com.mob.sdk.interfaces;

import org.json.JSONObject;

public interface EventTrackerListener {
    void onSendEventComplete(JSONObject result);

    void onSendEventError(String error);
}
