/*
 * Immutable holder of an item purchase, set once by the constructor; no field is checked.
 */
package cn.norrovia.statistics.entry;

/**
 * An item bought (type 10), filled by the game.
 */
public class ULStatisticsItemBuyInfo {
    private final String description;
    private final String goodsName;
    private final int amount;
    private final String newUserGuide;

    /**
     * amount may be any int, including zero or negative. description comes before goodsName and
     * both are Strings, so swapping them compiles.
     */
    public ULStatisticsItemBuyInfo(String description, String goodsName, int amount, String newUserGuide) {
        this.description = description;
        this.goodsName = goodsName;
        this.amount = amount;
        this.newUserGuide = newUserGuide;
    }

    public String getDescription() {
        return description;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public int getAmount() {
        return amount;
    }

    public String getNewUserGuide() {
        return newUserGuide;
    }
}
