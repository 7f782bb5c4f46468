/*
 * Applies its filters in order to a stack trace longer than maxDepth and stops as soon as the
 * result fits. Anything still too long goes to a StackTraceTrimmer built with the same depth.
 */
package app.stacktrace;

public class ChainedStackTraceFilter implements StackTraceFilter {

    public final int maxDepth;
    public final StackTraceFilter[] filters;
    public final StackTraceTrimmer trimmer;

    public ChainedStackTraceFilter(int depth, StackTraceFilter... filters) {
        this.maxDepth = depth;
        this.filters = filters;
        this.trimmer = new StackTraceTrimmer(depth);
    }

    @Override
    public StackTraceElement[] filter(StackTraceElement[] trace) {
        if (trace.length <= maxDepth) {
            return trace;
        }

        StackTraceElement[] result = trace;
        // For example, with maxDepth 10, a 30-frame trace cut to 12 and then to 8 stops before any
        // third filter.
        for (StackTraceFilter filter : filters) {
            if (result.length > maxDepth) {
                result = filter.filter(result);
            } else {
                break;
            }
        }

        if (result.length > maxDepth) {  // chain filter do not work
            result = trimmer.filter(result);
        }
        return result;
    }

}
