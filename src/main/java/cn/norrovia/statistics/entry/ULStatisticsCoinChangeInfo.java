/*
 * Immutable holder of a coin change, set once by the constructor. Nothing is checked, so any
 * String may be null.
 */
package cn.norrovia.statistics.entry;

/**
 * A coin change (type 5), filled by the game.
 */
public class ULStatisticsCoinChangeInfo {
    private final String coinType;
    private final String changeType;
    private final int amount;
    private final String description;
    private final String newUserGuide;

    /**
     * amount is kept as given, including zero or negative values. coinType, changeType and
     * description are all Strings, so the compiler cannot catch a wrong argument order.
     */
    public ULStatisticsCoinChangeInfo(String coinType, String changeType, int amount, String description, String newUserGuide) {
        this.coinType = coinType;
        this.changeType = changeType;
        this.amount = amount;
        this.description = description;
        this.newUserGuide = newUserGuide;
    }

    public String getCoinType() {
        return coinType;
    }

    public String getChangeType() {
        return changeType;
    }

    public int getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getNewUserGuide() {
        return newUserGuide;
    }
}
