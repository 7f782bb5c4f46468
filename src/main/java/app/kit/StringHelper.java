/*
 * Null-tolerant string helpers: containment and equality of char sequences, hex encoding and
 * decoding, and conversion of any value to a string.
 */
package app.kit;

public class StringHelper extends KitBase {
    public boolean containsSequence(String text, CharSequence sequence) {
        // False when either side is null or empty, so an empty sequence never counts as contained.
        return  isNotEmpty(text) && isNotEmpty(sequence) && text.contains(sequence);
    }

    public boolean equalsSequence(CharSequence cs1, CharSequence cs2) {
        // The same reference, including both null, is equal; then lengths are compared before
        // Strings use equals and other sequences are compared char by char.
        if (cs1 == cs2) {
            return true;
        }
        if (cs1 == null || cs2 == null) {
            return false;
        }
        int length;
        if ((length = cs1.length()) != cs2.length()) {
            return false;
        }
        if (cs1 instanceof String && cs2 instanceof String) {
            return cs1.equals(cs2);
        }

        for (int i = 0; i < length; i++) {
            if (cs1.charAt(i) != cs2.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static final String HEX = "0123456789ABCDEF";

    public byte[] hexToBytes(String hex) {
        if (isNotEmpty(hex)) {
            hex = hex.toUpperCase();
            // Two hex digits make one byte, and a trailing odd digit is ignored: "1aF" is
            // uppercased and gives one byte, 1<<4 | 10 = 26 (0x1A).
            final int len = hex.length() / 2;
            final char[] hexChars = hex.toCharArray();
            final byte[] bytes = new byte[len];
            for (int i = 0; i < len; i++) {
                final int pos = i * 2;
                bytes[i] = (byte) (HEX.indexOf(hexChars[pos]) << 4 | HEX.indexOf(hexChars[pos + 1]));
            }
            return bytes;
        }
        return null;
    }

    public String bytesToHex(byte[] bytes) {
        if (isNotNull(bytes)) {
            final StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking before the shift avoids sign extension: byte -1 gives (0xF0)>>4 = 15 and
                // 0x0F = 15, written "FF".
                sb.append(HEX.charAt((b & 0xF0) >> 4)).append(HEX.charAt((b & 0x0F)));
            }
            return sb.toString();
        }
        return null;
    }

    public String toSafeString(Object value) {
        String string = toStringOrNull(value);
        // null, empty and the text "null" in any letter case all become "".
        if (isEmpty(string) || "null".equalsIgnoreCase(string))
            string = "";
        return string;
    }

    public String toStringOrNull(Object value) {
        if (value instanceof String)
            return (String) value;
        // A byte[] is decoded with the platform default charset; other non-null values go through
        // String.valueOf.
        if (value instanceof byte[])
            return new String((byte[]) value);
        return (value != null)
                ? String.valueOf(value)
                : null;
    }

    //---------------< Names the callers use for the members above >--------------------------------
    public String toNonNullString(Object value) {
        return toSafeString(value);
    }

    public boolean contains(String text, CharSequence sequence) {
        return containsSequence(text, sequence);
    }
}
