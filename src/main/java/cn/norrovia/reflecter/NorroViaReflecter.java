/*
 * Forwards an Android activity's lifecycle callbacks, key events and string requests to static
 * methods of an SDK class that is looked up by name at runtime. onCreate resolves every needed
 * method once into a shared name-to-Method map, then calls the SDK's init. Each other public
 * method just names its map entry and invokes it with no receiver. Until onCreate has succeeded
 * the map is empty, so every forwarded call does nothing beyond a log call that DEBUG keeps
 * silent.
 */
package cn.norrovia.reflecter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 主要工作是把外部的接口 转发到SDK初始化完成后的反射处理中
 */
public class NorroViaReflecter {

    private static final String LOG_TAG = "NorroViaReflecter";
    private static final boolean DEBUG = false;

    /**
     * Created on the first getInstance call; the resolved methods live in the static methodMap, so
     * every instance forwards to the same SDK methods.
     */
    private static NorroViaReflecter instance;

    private static final String SDK_CLASS_NAME = "cn.norrovia.base.NorroViaManager";

    private static final String METHOD_JSONAPI = "JsonAPI";
    private static final String METHOD_INIT = "init";
    private static final String METHOD_DESTROY = "onDestroy";
    private static final String METHOD_START = "onStart";
    private static final String METHOD_RESTART = "onRestart";
    private static final String METHOD_PAUSE = "onPause";
    private static final String METHOD_STOP = "onStop";
    private static final String METHOD_RESUME = "onResume";
    private static final String METHOD_ACTIVITYRESULT = "onActivityResult";
    private static final String METHOD_ONNEWINTENT = "onNewIntent";
    private static final String METHOD_CONFIGURATIONCHANGED = "onConfigurationChanged";
    private static final String METHOD_ONATTACHEDTOWINDOW = "onAttachedToWindow";
    private static final String METHOD_ONWINDOWFOCUSCHANGED = "onWindowFocusChanged";
    private static final String METHOD_ONBACKPRESSED = "onBackPressed";
    private static final String METHOD_DISPATCHKEYEVENT = "dispatchKeyEvent";

    private static final String METHOD_DEBUG = "setDebug";

    private static final String METHOD_INITVIEW = "initView";

    /**
     * Filled only by init; holding entries means the class was found and every method resolved,
     * because any lookup failure clears it again.
     */
    private static HashMap<String, Method> methodMap = new HashMap<String, Method>();

    public static NorroViaReflecter getInstance() {
        if (instance == null) {
            instance = new NorroViaReflecter();
        }
        return instance;
    }

    /**
     * Returns true only when this call did the lookup and it fully succeeded. It returns false
     * both when an earlier call already filled the map and when a lookup failed, which keeps
     * onCreate from invoking the SDK's init twice.
     */
    private boolean init() {

        try {
            if (methodMap.size() > 0) {
                return false;
            }
            Class<?> classType = Class.forName(SDK_CLASS_NAME);
            methodMap.put(METHOD_INIT,
                    classType.getMethod(METHOD_INIT, new Class[]{Activity.class, NorroViaListener.class}));
            methodMap.put(METHOD_DESTROY, classType.getMethod(METHOD_DESTROY));
            methodMap.put(METHOD_START, classType.getMethod(METHOD_START));
            methodMap.put(METHOD_RESTART, classType.getMethod(METHOD_RESTART));
            methodMap.put(METHOD_PAUSE, classType.getMethod(METHOD_PAUSE));
            methodMap.put(METHOD_STOP, classType.getMethod(METHOD_STOP));
            methodMap.put(METHOD_RESUME, classType.getMethod(METHOD_RESUME));
            methodMap.put(METHOD_ACTIVITYRESULT,
                    classType.getMethod(METHOD_ACTIVITYRESULT, new Class[]{int.class, int.class, Intent.class}));
            methodMap.put(METHOD_ONNEWINTENT, classType.getMethod(METHOD_ONNEWINTENT, new Class[]{Intent.class}));
            methodMap.put(METHOD_CONFIGURATIONCHANGED,
                    classType.getMethod(METHOD_CONFIGURATIONCHANGED, new Class[]{Configuration.class}));
            methodMap.put(METHOD_ONATTACHEDTOWINDOW, classType.getMethod(METHOD_ONATTACHEDTOWINDOW));
            methodMap.put(METHOD_ONBACKPRESSED, classType.getMethod(METHOD_ONBACKPRESSED));
            methodMap.put(METHOD_JSONAPI, classType.getMethod(METHOD_JSONAPI, new Class[]{String.class}));
            methodMap.put(METHOD_INITVIEW, classType.getMethod(METHOD_INITVIEW, new Class[]{Object[].class}));
            methodMap.put(METHOD_DISPATCHKEYEVENT, classType.getMethod(METHOD_DISPATCHKEYEVENT, new Class[]{KeyEvent.class}));
            // Declared with the boxed Boolean type, as is setDebug below; the primitive boolean
            // passed in by the forwarding methods is autoboxed before Method.invoke matches it.
            methodMap.put(METHOD_ONWINDOWFOCUSCHANGED,
                    classType.getMethod(METHOD_ONWINDOWFOCUSCHANGED, new Class[]{Boolean.class}));
            methodMap.put(METHOD_DEBUG, classType.getMethod(METHOD_DEBUG, new Class[]{Boolean.class}));
        } catch (Exception e) {
            // Undoes entries added before the failing lookup, so the map is either complete or
            // empty and a later onCreate can retry.
            methodMap.clear();
            logError("Reflect err:" + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Looks up the resolved method by its name constant. An absent entry (init not run or failed)
     * is only logged, and the three reflection exceptions are printed rather than rethrown, so
     * they do not reach the lifecycle caller.
     */
    private static void invoke(final String methodName, Object... args) {
        Method method = methodMap.get(methodName);
        if (method != null) {
            try {
                // A null receiver calls the SDK methods as static methods; primitive arguments
                // such as onActivityResult's ints arrive boxed in args and Method.invoke unboxes
                // them. Any return value is discarded.
                method.invoke(null, args);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            logError("can't find method by name: " + methodName);
        }
    }

    /**
     * Finds a method declared directly on the named class, of any visibility, and calls it on
     * context (null for a static method). Returns the result, boxed for primitives and null for
     * void, or null after any caught failure, so null alone does not tell success from failure.
     */
    public static Object invokeMethod(final String className, final String methodName, final Object context, final Class[] paramTypes, final Object[] argsObjects) {
        try {
            Class<?> classType = Class.forName(className);
            Method method = classType.getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);
            return method.invoke(context, argsObjects);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // Prints the exception thrown inside the called method instead of the reflection
            // wrapper around it.
            e.getCause().printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both log helpers check the compile-time DEBUG flag, which is false, so they write nothing.
     */
    protected static void logDebug(final String logText) {
        if (DEBUG) {
            Log.d(LOG_TAG, logText);
        }
    }

    protected static void logError(String logText) {
        if (DEBUG) {
            Log.e(LOG_TAG, "APPSERVICE>>>" + logText);
        }
    }

    public void dispatchKeyEvent(KeyEvent event) {
        invoke(METHOD_DISPATCHKEYEVENT, event);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        invoke(METHOD_ACTIVITYRESULT, requestCode, resultCode, data);
    }

    public void onAttachedToWindow() {
        invoke(METHOD_ONATTACHEDTOWINDOW);
    }

    public void onBackPressed() {
        invoke(METHOD_ONBACKPRESSED);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        invoke(METHOD_CONFIGURATIONCHANGED, newConfig);
    }

    /**
     * Must run before the other forwarding methods; only the first successful call reaches the
     * SDK's init, since later calls find the map filled.
     */
    public void onCreate(Activity context, NorroViaListener listener) {
        if (init()) {
            invoke(METHOD_INIT, context, listener);
            logDebug("SdkReflecter init ok");
        }
    }

    public void onCreate(Activity unityPlayerActivity, NorroViaListener unitySdkListener, Object... args) {
        if (init()) {
            invoke(METHOD_INIT, unityPlayerActivity, unitySdkListener);

            // args is wrapped so the SDK's single Object[] parameter receives the whole array:
            // with args {a, b}, passing args directly would spread into two arguments for a
            // one-parameter method, while new Object[]{args} gives one argument {a, b}.
            invoke(METHOD_INITVIEW, new Object[]{args});
            logDebug("SdkReflecter init ok");
        }
    }

    public void onDestroy() {
        invoke(METHOD_DESTROY);
    }

    public void onNewIntent(Intent intent) {
        invoke(METHOD_ONNEWINTENT, intent);
    }

    public void onPause() {
        invoke(METHOD_PAUSE);

    }

    public void onRestart() {
        invoke(METHOD_RESTART);
    }

    public void onResume() {
        invoke(METHOD_RESUME);
    }

    public void onStart() {
        invoke(METHOD_START);
    }

    public void onStop() {
        invoke(METHOD_STOP);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        invoke(METHOD_ONWINDOWFOCUSCHANGED, hasFocus);
    }

    public void request(final String message) {
        invoke(METHOD_JSONAPI, message);
    }

    public void setDebug(boolean isdebug) {
        invoke(METHOD_DEBUG, isdebug);
    }
}
