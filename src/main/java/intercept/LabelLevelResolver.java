/*
 * Static helper that turns a server label code into a ScanLevel.
 */
package intercept;

/** Maps a label code from the scan check answer to its scan level. */
public final class LabelLevelResolver {
    private LabelLevelResolver() {
    }

    /** Code "1" (or "intercept") marks an intercept label; every other code is a reminder. */
    public static ScanLevel resolve(String code) {
        // A null code fails both checks, so it resolves to Remind. "INTERCEPT" in any letter case
        // also matches.
        if ("1".equals(code) || "intercept".equalsIgnoreCase(code)) {
            return ScanLevel.Intercept;
        }
        return ScanLevel.Remind;
    }
}
