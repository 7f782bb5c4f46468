/*
 * Checked exception for failures in the native layer; it offers the four usual Exception
 * constructors and adds no fields.
 */
package com.ixvoro.android.telfinder;

public class TelFinderJniException extends Exception {

    public TelFinderJniException() {
    }

    public TelFinderJniException(String detailMessage) {
        super(detailMessage);
    }

    public TelFinderJniException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public TelFinderJniException(Throwable throwable) {
        super(throwable);
    }

}
