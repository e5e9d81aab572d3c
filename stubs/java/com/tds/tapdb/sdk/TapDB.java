// Stands in for the TapDB analytics SDK (com.tds.tapdb.sdk), a data service that is not served here.
package com.tds.tapdb.sdk;

import android.content.Context;

/**
 * TapDB would send the game's events for the player it is told of; nothing is sent or kept here.
 */
public class TapDB {
    public static void init(Context context, String clientId, String channel, String gameVersion, boolean properties) {
    }

    public static void setUser(String userId) {
    }
}
