/*
 * Base class for SDK modules that wires each new instance to the global EventBus. The constructor
 * runs onInitModule, then registers listeners, then lets the module add keys to the shared
 * NorroViaManager.baseChannelInfo. Every module listens for dispose, JSON-RPC and JSON API events;
 * modules that also implement FloatCallback get the Activity lifecycle events forwarded as well.
 * All listeners are registered with the priority value current at construction.
 */
package cn.norrovia.base;

import android.content.Intent;
import android.content.res.Configuration;

import cn.norrovia.base.api.FloatCallback;
import cn.norrovia.base.api.SdkModule;
import cn.norrovia.module.sdk.ULAccountTask;

import com.eclipsesource.json.JsonObject;

import sdk.event.bus.EventBus;
import sdk.event.bus.EventData;

public abstract class BaseModule implements SdkModule {
    /**
     * Initial value of both StatusPair fields, meaning the status has not been set yet.
     */
    public final static int INVALID = -2;
    /**
     * Default priority for a module that never sets one.
     */
    public final static int NONE = -1;
    /**
     * Read only when listeners are registered during the base constructor, so a value set later
     * has no effect on those listeners.
     */
    int priority= NONE;
    /**
     * 状态值，初始化为INVALID
     */
    public StatusPair status = new StatusPair();

    public BaseModule() {
        // Runs from the base constructor before subclass field initialisers and constructor
        // bodies, so subclass fields still hold default values here; it is the only point where
        // setPriority still affects listener registration.
        onInitModule();
        // 注册事件监听器
        registerEventListeners();
        applyChannelInfo(NorroViaManager.baseChannelInfo);
    }



    /**
     * Wraps the status under "realNameStatus" and dispatches it as eventOnCheckRealNameResult to
     * any listener.
     */
    public static void notifyRealNameStatus(String realNameStatus) {
        JsonObject data = new JsonObject();
        data.set("realNameStatus", realNameStatus);
        EventBus.getInstance().dispatch("eventOnCheckRealNameResult", data);
    }


    private void registerEventListeners() {
        //注册生命周期事件
        if (this instanceof FloatCallback) {
            registerLifecycleEvents();
        }
        // The dispose listener is left registered after onDestroyModule runs.
        EventBus.getInstance().addListener("eventDisposeModule", priority, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                onDestroyModule();
            }
        });

        //注册jsonRPC事件
        EventBus.getInstance().addListener("eventOnJsonRpcCall", priority, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                // The event data must be a String holding a JSON object; it is parsed before
                // onJsonRpcCall, whereas the JSON API path below passes the raw string on.
                String json = (String) event.data;
                onJsonRpcCall(JsonObject.readFrom(json));
            }
        });
        //注册jsonAPI事件
        EventBus.getInstance().addListener("eventOnJsonAPI", priority, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                String json = (String) event.data;
                onCommand(json);
            }
        });

    }

    /**
     * Turns account tasks on globally through ULAccountTask, not just for one module.
     */
    public static void enableAccountTask(){
        ULAccountTask.setEnabled(true);
    }

    public int getPriority(){
        return priority;
    }

    /**
     * Each lifecycle event is mapped to the FloatCallback method of the same name; the cast holds
     * because the caller checks instanceof first.
     */
    void registerLifecycleEvents() {
        final FloatCallback callback = (FloatCallback) this;

        EventBus.getInstance().addListener("eventOnStart", priority, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                callback.onStart();
            }
        });
        EventBus.getInstance().addListener("eventOnResume", priority, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                callback.onResume();
            }
        });
        EventBus.getInstance().addListener("eventOnPause", priority, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                callback.onPause();
            }
        });
        EventBus.getInstance().addListener("eventOnStop", priority, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                callback.onStop();
            }
        });
        EventBus.getInstance().addListener("eventOnRestart", priority, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                callback.onRestart();
            }
        });
        EventBus.getInstance().addListener("eventOnDestroy", priority, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                callback.onDestroy();
            }
        });
        EventBus.getInstance().addListener("eventOnActivityResult", priority, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                // Expects an Object[] of {requestCode, resultCode, Intent}, in that order.
                Object[] values = (Object[]) event.data;
                callback.onActivityResult((Integer) values[0], (Integer) values[1], (Intent) values[2]);
            }
        });
        EventBus.getInstance().addListener("eventOnBackPressed", priority, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                callback.onBackPressed();
            }
        });
        EventBus.getInstance().addListener("eventOnConfigurationChanged", priority, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                callback.onConfigurationChanged((Configuration) event.data);
            }
        });
        EventBus.getInstance().addListener("eventOnAttachedToWindow", priority, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                callback.onAttachedToWindow();
            }
        });
        EventBus.getInstance().addListener("eventOnNewIntent", priority, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                callback.onNewIntent((Intent) event.data);
            }
        });

        // This event name lacks the "eventOn" prefix used by the others, and its data must be a
        // Boolean.
        EventBus.getInstance().addListener("onWindowFocusChanged", priority, new EventData.EventListener() {
            @Override
            public void onEvent(EventData event) {
                callback.onWindowFocusChanged((Boolean) event.data);
            }
        });
    }

    /**
     * Adds what this module tells the game to NorroViaManager.baseChannelInfo (the keys it reads,
     * such as isThirdExit); a module without such keys adds none.
     */
    protected void applyChannelInfo(JsonObject baseChannelInfo) {
    }

    /**
     * Changing the priority after construction does not move listeners that are already
     * registered.
     */
    public void setPriority(int priority){
        this.priority =priority;
    }
}
