/*
 * Declares the contract through which a module receives pay and exit requests.
 */
package cn.norrovia.base;

import com.eclipsesource.json.JsonValue;

public class PayEvents {
    /**
     * A module that takes pay and exit requests from the bus (see ULModuleBaseSdk).
     */
    public interface PayEventListener {
        void handlePayEvent(JsonValue payParam);

        void handleExitEvent(JsonValue exitParam);
    }
}
