/*
 * Holder of a finished level's fields, set once by the constructor and read through getters;
 * nothing is checked.
 */
package cn.norrovia.statistics.entry;

import java.util.Map;

/**
 * A level completed (type 9), filled by the game; extendParams holds the numbers 1 to 5.
 */
public class ULStatisticsLevelCompleteInfo {
    private final String levelName;
    private final String result;
    private final String description;
    private final Map<Integer, String> extendParams;
    private final String newUserGuide;

    public ULStatisticsLevelCompleteInfo(String levelName, String result, String description, Map<Integer, String> extendParams, String newUserGuide) {
        this.levelName = levelName;
        this.result = result;
        this.description = description;
        // The map is stored by reference, not copied, so later changes by the caller show through
        // getExtendParams(). Its keys are not checked.
        this.extendParams = extendParams;
        this.newUserGuide = newUserGuide;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getResult() {
        return result;
    }

    public String getDescription() {
        return description;
    }

    public Map<Integer, String> getExtendParams() {
        return extendParams;
    }

    public String getNewUserGuide() {
        return newUserGuide;
    }
}
