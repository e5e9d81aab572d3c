/*
 * Immutable holder of an ad point's id, status and guide string, set once by the constructor.
 * Status is any String and is not checked against a set of values.
 */
package cn.norrovia.statistics.entry;

/**
 * A video ad point (type 12), filled by the game.
 */
public class ULStatisticsVideoPointEventInfo {
    private final String advId;
    private final String status;
    private final String newUserGuide;

    public ULStatisticsVideoPointEventInfo(String advId, String status, String newUserGuide) {
        this.advId = advId;
        this.status = status;
        this.newUserGuide = newUserGuide;
    }

    public String getAdvId() {
        return advId;
    }

    public String getStatus() {
        return status;
    }

    public String getNewUserGuide() {
        return newUserGuide;
    }
}
