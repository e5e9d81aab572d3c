// Stands in for the TapDB analytics SDK (com.tds.tapdb.sdk), a data service that is not served here.
package com.tds.tapdb.sdk;

import android.content.Context;

/**
 * TapDB keeps whom the game's events belong to; no events are sent from here.
 */
public class TapDB {
    private static String clientId;
    private static String channel;
    private static String gameVersion;
    private static String userId;

    public static void init(Context context, String clientId, String channel, String gameVersion, boolean properties) {
        TapDB.clientId = clientId;
        TapDB.channel = channel;
        TapDB.gameVersion = gameVersion;
    }

    public static void setUser(String userId) {
        TapDB.userId = userId;
    }
}
