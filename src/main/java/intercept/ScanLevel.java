/*
 * Two levels, with Intercept as the stronger one.
 */
package intercept;

/** How strongly a scanned bill's labels stop the scan: a reminder, or an intercept that must be held. */
public enum ScanLevel {
    Remind,
    Intercept
}
