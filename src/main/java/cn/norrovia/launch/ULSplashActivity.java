package cn.norrovia.launch;

/**
 * The splash screen's ad placement. Only its ad id is part of this build: the debug panel refuses
 * it and AdTimeoutManager starts no timeout for it.
 */
public class ULSplashActivity {
    public static final String splashAdvId = "sdk_splash";
}
