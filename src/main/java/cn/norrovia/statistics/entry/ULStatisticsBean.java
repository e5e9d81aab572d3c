/*
 * Immutable pair of a stored row's id and its JSON text, both set once by the constructor.
 */
package cn.norrovia.statistics.entry;

/**
 * A stored row: its id and the built event's JSON.
 */
public class ULStatisticsBean {
    private final long id;
    private final String upData;

    public ULStatisticsBean(long id, String upData) {
        this.id = id;
        this.upData = upData;
    }

    public long getId() {
        return id;
    }

    public String getUpData() {
        return upData;
    }
}
