/*
 * Builds two lookup tables indexed by character code 0 to 92 for escaping characters in JSON
 * strings: escapeTable holds the escape text, and escapeFlags is nonzero wherever an escape is
 * needed.
 */
package json;

public abstract class JsonEscapes {
    private static final byte[] escapeFlags;
    private static final String[] escapeTable;

    static {
        String[] strArr = new String[93];
        // Every control character 0 to 31 starts as a backslash-u escape with four lowercase hex
        // digits, so 31 gives u001f after the backslash; the named escapes below then overwrite
        // five of them.
        for (int i = 0; i < 32; i++) {
            strArr[i] = "\\u" + toHexDigit(i >> 12) + toHexDigit(i >> 8) + toHexDigit(i >> 4) + toHexDigit(i);
        }
        String str = "\\\"";
        strArr[34] = str;
        String str2 = "\\\\";
        strArr[92] = str2;
        String str3 = "\\t";
        strArr[9] = str3;
        String str4 = "\\b";
        strArr[8] = str4;
        String str5 = "\\n";
        strArr[10] = str5;
        String str6 = "\\r";
        strArr[13] = str6;
        String str7 = "\\f";
        strArr[12] = str7;
        escapeTable = strArr;
        byte[] bArr = new byte[93];
        // Control characters get 1, the seven characters with a named escape get their own nonzero
        // value, and every other entry stays 0.
        for (int i2 = 0; i2 < 32; i2++) {
            bArr[i2] = (byte) 1;
        }
        int i3 = 34;
        bArr[i3] = (byte) 34;
        int i4 = 92;
        bArr[i4] = (byte) 92;
        int i5 = 9;
        bArr[i5] = (byte) 116;
        int i6 = 8;
        bArr[i6] = (byte) 98;
        int i7 = 10;
        bArr[i7] = (byte) 110;
        int i8 = 13;
        bArr[i8] = (byte) 114;
        int i9 = 12;
        bArr[i9] = (byte) 102;
        escapeFlags = bArr;
    }

    /**
     * Returns the internal array, not a copy, so a change by any caller is seen by all.
     */
    public static final String[] getEscapeTable() {
        return escapeTable;
    }

    public static final byte[] getEscapeFlags() {
        return escapeFlags;
    }

    /**
     * Low four bits as a lowercase hex digit: 9 gives 9, 10 gives a, 15 gives f.
     */
    private static char toHexDigit(int i) {
        int digit = i & 15;
        return (char) (digit < 10 ? digit + 48 : digit + 87);
    }
}
