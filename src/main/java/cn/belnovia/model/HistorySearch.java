/*
 * Holds one saved search term and its timestamp. The empty constructor leaves the term null and
 * the time 0, so both must be filled through the setters.
 */
package cn.belnovia.model;

/**
 * 搜索历史
 */
public class HistorySearch {

    private String hotWorld;
    private long timestamp;

    public HistorySearch() {
    }

    public HistorySearch(String hotWorld, long timestamp) {
        this.hotWorld = hotWorld;
        this.timestamp = timestamp;
    }

    public String getHotWorld() {
        return hotWorld;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setHotWorld(String hotWorld) {
        this.hotWorld = hotWorld;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
