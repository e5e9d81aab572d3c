/*
 * Maps a module's priority level to the pay or exit priority number. Only levelOperator gets the
 * operator value.
 */
package cn.norrovia.base;

/**
 * A module's place in the pay and exit dispatch, from its priority level; the values are
 * ULModuleBaseSdk's, as loaded from the config.
 */
public class ModulePriority {
    public static int getPayPriority(ULModuleBaseSdk.PriorityLevel level) {
        // Every other level, null included, gets the channel value.
        return level == ULModuleBaseSdk.PriorityLevel.levelOperator
                ? ULModuleBaseSdk.PAY_PRIORITY_OPERATOR : ULModuleBaseSdk.PAY_PRIORITY_CHANNEL;
    }

    public static int getExitPriority(ULModuleBaseSdk.PriorityLevel level) {
        return level == ULModuleBaseSdk.PriorityLevel.levelOperator
                ? ULModuleBaseSdk.EXIT_PRIORITY_OPERATOR : ULModuleBaseSdk.EXIT_PRIORITY_CHANNEL;
    }
}
