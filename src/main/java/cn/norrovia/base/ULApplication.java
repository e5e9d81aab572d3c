package cn.norrovia.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Application entry point. It forwards each lifecycle callback to NorroVia after the framework's own
 * handling.
 */
public final class ULApplication extends SdkApplication {

    private static final String TAG = "ULApplication";

    public ULApplication() {
        // Runs in the constructor, so it happens before attachBaseContext() and onCreate().
        NorroVia.preInit();
    }

    /**
     * 获取{@link android.app.Activity}上下文
     *
     * @return 上下文对象
     */
    public static Activity getTopActivity() {
        return NorroVia.getCurrentActivity();
    }

    /**
     * 获取{@link android.app.Application}上下文
     *
     * @return 上下文对象
     */
    public static Application getAppInstance() {
        return NorroVia.getApplication();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        SdkLogger.info(TAG, "attachBaseContext");
        // super is called first so the base context is attached before NorroVia receives it.
        NorroVia.attachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NorroVia.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NorroVia.init(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        NorroVia.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        NorroVia.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        NorroVia.onTrimMemory(level);
    }
}
