/*
 * Maps a nullable integer status code to the matching PushStatus by comparing it against each code
 * in turn.
 */
package push;

public final class UploadStatusParser {
    public static final PushStatus fromCode(Integer code) {
        if (code != null && code == 0) {
            return PushStatus.UnPush;
        }
        if (code != null && code == 1) {
            return PushStatus.Pushing;
        }
        if (code != null && code == 2) {
            return PushStatus.RePushing;
        }
        if (code != null && code == 3) {
            return PushStatus.Acking;
        }
        if (code != null && code == 4) {
            return PushStatus.ReAcking;
        }
        if (code != null && code == 5) {
            return PushStatus.Pushed;
        }
        // Null and any value outside 0 to 5 (for example 7) yield null, so callers must check the
        // result.
        return null;
    }
}
