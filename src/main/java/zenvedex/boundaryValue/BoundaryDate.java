/*
 * Holds the date and time bounds and default of one setting as plain strings, stored as given
 * without parsing; BoundaryManager makes one for each date-time setting and hands it out by name.
 */
package zenvedex.boundaryValue;

/**
 * Bounds and default of a date-time setting. Dates are written "yyyy/MM/dd", times "HH:mm:ss".
 */
public class BoundaryDate {

    private String maxDate;
    private String minDate;
    private String defaultDate;
    private String maxTime;
    private String minTime;
    private String defaultTime;

    /**
     * Arguments come as max, min and default for the date, then the same for the time;
     * BoundaryManager passes "2037/12/31", "1970/01/01", today's date, then "23:59:59",
     * "00:00:00", "00:00:00".
     */
    public BoundaryDate(String maxDate, String minDate, String defaultDate,
                        String maxTime, String minTime, String defaultTime) {
        this.maxDate = maxDate;
        this.minDate = minDate;
        this.defaultDate = defaultDate;
        this.maxTime = maxTime;
        this.minTime = minTime;
        this.defaultTime = defaultTime;
    }

    public String getMaxDate() {
        return maxDate;
    }

    public String getMinDate() {
        return minDate;
    }

    public String getDefaultDate() {
        return defaultDate;
    }

    public String getMaxTime() {
        return maxTime;
    }

    public String getMinTime() {
        return minTime;
    }

    public String getDefaultTime() {
        return defaultTime;
    }
}
