package zenvedex.boundaryValue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * The bounds of the settings the panels edit, by setting name: a BoundaryDate for a date-time
 * setting, a BoundaryInterval for an interval. Names are matched without regard to case.
 */
public class BoundaryManager {

    private static BoundaryManager instance = null;

    /**
     * Keys are stored in upper case; values are BoundaryDate or BoundaryInterval, so callers cast.
     */
    private Hashtable boundaries = new Hashtable();

    private BoundaryManager() {
        // The default date is the day the single instance is made; a long session keeps that date.
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        // restore time
        boundaries.put("BKRTIM", new BoundaryDate("2037/12/31", "1970/01/01", today,
                                                  "23:59:59", "00:00:00", "00:00:00"));
        // start time of the full backup, of the incremental backup
        boundaries.put("DB_FBKTM", new BoundaryDate("2037/12/31", "1970/01/01", today,
                                                    "23:59:59", "00:00:00", "00:00:00"));
        boundaries.put("DB_BKTIM", new BoundaryDate("2037/12/31", "1970/01/01", today,
                                                    "23:59:59", "00:00:00", "00:00:00"));
        // intervals of the full, differential and incremental backups
        boundaries.put("DB_FBKTV", new BoundaryInterval("365", "0", "7", "00:00:00"));
        boundaries.put("DB_DBKTV", new BoundaryInterval("365", "0", "1", "00:00:00"));
        // The incremental interval defaults to 0 days and 01:00:00.
        boundaries.put("DB_BKITV", new BoundaryInterval("365", "0", "0", "01:00:00"));
    }

    /**
     * Synchronized so two threads cannot each make an instance.
     */
    public static synchronized BoundaryManager getInstance() {
        if (instance == null) {
            instance = new BoundaryManager();
        }
        return instance;
    }

    /**
     * @return the bounds of the setting name, null when there are none
     */
    public Object get(String name) {
        // name must not be null; upper-casing it matches the stored keys.
        return boundaries.get(name.toUpperCase());
    }
}
