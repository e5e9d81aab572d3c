// Stands in for the TapTap anti-addiction SDK (com.tapsdk.antiaddictionui), a real-name and
// play-time service that is not served here.
package com.tapsdk.antiaddictionui;

import java.util.Map;

/**
 * Gets the anti-addiction results: 500 signed in, 1000 signed out, 1001 switch account, 1030 a
 * minor may not play now, 1050 play time used up, 9002 real-name window closed.
 */
public interface AntiAddictionUICallback {
    void onCallback(int code, Map<String, Object> extras);
}
