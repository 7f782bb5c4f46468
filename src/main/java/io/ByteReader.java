/*
 * Pull-style byte source that fills outputBuffer from offset, with failures raised as
 * CompressException.
 */
package io;

import compress.CompressException;

public interface ByteReader {
    int read(byte[] outputBuffer, int offset, int len) throws CompressException;
}
