/*
 * Public int code, 0 by default, and string data, null until set.
 */
package com.ixvoro.android.bslog.core.model;

/**
 * The STS service's answer: code 200 means data holds the credentials' JSON, read again as
 * {@link StsCredentials}.
 */
public class StsResponse {
    public int code;
    public String data;
}
