/*
 * Immutable holder of four strings, set by the constructor and read through getters. None is
 * checked, so null or empty values pass through as given.
 */
package cn.norrovia.statistics.entry;

/**
 * A buy action (type 11), filled by the game.
 */
public class ULStatisticsBuyActionInfo {
    private final String description;
    private final String goodsName;
    private final String result;
    private final String newUserGuide;

    /**
     * All four arguments are Strings in field order, so swapped arguments still compile.
     */
    public ULStatisticsBuyActionInfo(String description, String goodsName, String result, String newUserGuide) {
        this.description = description;
        this.goodsName = goodsName;
        this.result = result;
        this.newUserGuide = newUserGuide;
    }

    public String getDescription() {
        return description;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getResult() {
        return result;
    }

    public String getNewUserGuide() {
        return newUserGuide;
    }
}
