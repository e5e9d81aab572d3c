/*
 * Stores the Application and keeps an ordered list of live activities, fed by lifecycle callbacks
 * registered in init. getCurrentActivity reads the newest entry of that list. preInit must run
 * before init so that state left by a previous application object is cleared. Every access to the
 * list is synchronized on the list itself.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's start at the application level, driven by ULApplication: it loads the config and keeps
 * track of the app's activities, the last resumed one on top.
 */
public class NorroVia {
    private static final String TAG = "NorroVia";
    private static Application application;
    /** The app's live activities, the one on top last. */
    private static final List<Activity> activities = new ArrayList<>();

    private static final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Both creation and resume move an activity to the end, so the one the user
                    // last brought forward counts as current.
                    moveToTop(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    moveToTop(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    synchronized (activities) {
                        // Destroy is the only event that drops an activity. A stopped or paused
                        // activity can still be returned as current.
                        activities.remove(activity);
                    }
                }
            };

    private static void moveToTop(Activity activity) {
        synchronized (activities) {
            // Removing before adding keeps each activity in the list only once, whatever the
            // number of resumes.
            activities.remove(activity);
            activities.add(activity);
        }
    }

    /**
     * Runs in the application's constructor: forgets what a former application left.
     */
    public static void preInit() {
        application = null;
        synchronized (activities) {
            activities.clear();
        }
    }

    public static void attachBaseContext(Context base) {
        SdkLogger.info(TAG, "attachBaseContext:" + base.getPackageName());
    }

    public static void init(Application app) {
        application = app;
        // The config is loaded before the callbacks are registered, so it is in place before any
        // activity event arrives.
        ULConfig.loadConfig(app);
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * The activity on top, or null when none is alive.
     */
    public static Activity getCurrentActivity() {
        synchronized (activities) {
            // The last element is the most recently created or resumed activity. An empty list
            // gives null.
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        SdkLogger.info(TAG, "onConfigurationChanged:" + newConfig);
    }

    public static void onLowMemory() {
        SdkLogger.warn(TAG, "onLowMemory");
    }

    public static void onTerminate() {
        if (application != null) {
            // Registration happens only in init, so this is skipped when init never stored an
            // application.
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    public static void onTrimMemory(int level) {
        SdkLogger.warn(TAG, "onTrimMemory:" + level);
    }
}
