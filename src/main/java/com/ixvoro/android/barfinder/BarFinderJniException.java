/*
 * A checked exception whose four constructors pass their arguments straight to Exception.
 */
package com.ixvoro.android.barfinder;

/**
 * BarFinder 异常
 */
public final class BarFinderJniException extends Exception {
    @SuppressWarnings("unused")
    public BarFinderJniException() {
        super();
    }

    @SuppressWarnings("unused")
    public BarFinderJniException(String message) {
        super(message);
    }

    @SuppressWarnings("unused")
    public BarFinderJniException(String message, Throwable cause) {
        super(message, cause);
    }

    @SuppressWarnings("unused")
    public BarFinderJniException(Throwable cause) {
        super(cause);
    }

}
