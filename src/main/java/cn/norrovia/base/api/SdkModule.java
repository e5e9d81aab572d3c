package cn.norrovia.base.api;

import com.eclipsesource.json.JsonObject;

/**
 * What a module writes; BaseModule calls it.
 */
public interface SdkModule {
    /**
     * Called once, from the module's constructor, before its listeners are registered.
     */
    void onInitModule();

    /**
     * Called on eventDisposeModule, when the game exits.
     */
    void onDestroyModule();

    /**
     * A command that NorroViaManager does not handle, as the raw JSON string (eventOnJsonAPI).
     */
    String onCommand(String params);

    JsonObject onJsonRpcCall(JsonObject params);

    String onGetValue(String cmd);
}
