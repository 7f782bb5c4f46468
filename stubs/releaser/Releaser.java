/* Stand-in for the BScan library's releaser.Releaser, which no registry here serves: closes what can be closed, else does nothing. */
package releaser;

public final class Releaser {
    private Releaser() {
    }

    public static void release(Object target) {
        if (target instanceof AutoCloseable) {
            try {
                ((AutoCloseable) target).close();
            } catch (Exception ignored) {
                // nothing more to free
            }
        }
    }
}
