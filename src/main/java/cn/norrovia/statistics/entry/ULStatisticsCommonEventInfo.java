/*
 * Immutable holder of a common event, set once by the constructor and read through getters.
 */
package cn.norrovia.statistics.entry;

/**
 * A common event (type 7), filled by the game; eventId is one of ULStatisticsEventId.
 */
public class ULStatisticsCommonEventInfo {
    private final String eventId;
    private final String param1;
    private final String param2;
    private final String newUserGuide;

    /**
     * eventId is stored as given, with no check against ULStatisticsEventId. All four are Strings,
     * so swapped arguments compile.
     */
    public ULStatisticsCommonEventInfo(String eventId, String param1, String param2, String newUserGuide) {
        this.eventId = eventId;
        this.param1 = param1;
        this.param2 = param2;
        this.newUserGuide = newUserGuide;
    }

    public String getEventId() {
        return eventId;
    }

    public String getParam1() {
        return param1;
    }

    public String getParam2() {
        return param2;
    }

    public String getNewUserGuide() {
        return newUserGuide;
    }
}
