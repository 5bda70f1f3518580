package zenvedex.boundaryValue;

/**
 * Bounds and default of a time-interval setting: a number of days (as text) plus a time of day
 * written "HH:mm:ss".
 */
public class BoundaryInterval {

    /**
     * Only the day count has bounds; the time part has just a default.
     */
    private String maxDay;
    private String minDay;
    private String defaultDay;
    private String defaultTime;

    /**
     * Maximum comes before minimum in the argument list.
     */
    public BoundaryInterval(String maxDay, String minDay, String defaultDay, String defaultTime) {
        this.maxDay = maxDay;
        this.minDay = minDay;
        this.defaultDay = defaultDay;
        this.defaultTime = defaultTime;
    }

    public String getMaxDay() {
        return maxDay;
    }

    public String getMinDay() {
        return minDay;
    }

    public String getDefaultDay() {
        return defaultDay;
    }

    public String getDefaultTime() {
        return defaultTime;
    }
}
