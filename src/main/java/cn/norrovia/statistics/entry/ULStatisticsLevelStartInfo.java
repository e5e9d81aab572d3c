/*
 * Immutable holder of a level start's three strings, set once by the constructor; none is checked,
 * so null passes through.
 */
package cn.norrovia.statistics.entry;

/**
 * A level started (type 8), filled by the game.
 */
public class ULStatisticsLevelStartInfo {
    private final String levelName;
    private final String description;
    private final String newUserGuide;

    /**
     * All three are Strings in field order, so swapped arguments still compile.
     */
    public ULStatisticsLevelStartInfo(String levelName, String description, String newUserGuide) {
        this.levelName = levelName;
        this.description = description;
        this.newUserGuide = newUserGuide;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getDescription() {
        return description;
    }

    public String getNewUserGuide() {
        return newUserGuide;
    }
}
