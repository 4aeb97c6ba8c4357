/*
 * Encodes bytes to standard Base64 characters with '=' padding and decodes them back. The static
 * block builds codes, a 256-entry table mapping each of the 64 alphabet characters to its 6-bit
 * value and every other character to -1, which decode skips.
 */
package com.zenratix.dwzs2.UtilAll;

public class BASE64 {
    /**
     * Index 64 is the '=' pad that encode uses for missing bytes.
     */
    private static char[] alphabet =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
    private static byte[] codes = new byte[256];
    static {
        for (int i =0;i<256;i++) BASE64.codes[i] = -1;
        for (int i = 65;i<=90;i++) BASE64.codes[i] = (byte)(i-65);
        for (int i = 97;i<=122;i++) BASE64.codes[i] = (byte)(i+26-97);
        for (int i = 48;i<=57;i++) BASE64.codes[i] = (byte)(i+52-48);
        BASE64.codes[43] = 62;
        BASE64.codes[47] = 63;
    }
    //编码// Encode
    public static char[] encode(byte[] data) {
        // Each group of up to three bytes becomes four characters; e.g. 4 bytes give ((4+2)/3)*4 =
        // 8 characters.
        char[] out = new char[((data.length + 2) / 3) * 4];
        for(int i = 0, index = 0; i < data.length; i += 3, index += 4) {
            boolean quad = false;
            boolean trip = false;
            // Bytes are masked with 0xFF so negatives do not sign-extend; both 8-bit shifts run
            // even when a byte is absent, keeping the 24 bits aligned.
            int val =      (0xFF & (int) data[i]);
            val <<= 8;
            if ((i + 1) < data.length) {
                val |= (0xFF & (int) data[i + 1]);
                trip = true;
            }
            val <<= 8;
            if ((i + 2) < data.length) {
                val |= (0xFF & (int) data[i + 2]);
                quad = true;
            }
            // trip marks a second byte and quad a third; with one byte left, both last characters
            // become '='.
            out[index + 3] = BASE64.alphabet[(quad ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 2] = BASE64.alphabet[(trip ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 1] = BASE64.alphabet[val & 0x3F];
            val >>= 6;
            out[index + 0] = BASE64.alphabet[val & 0x3F];
        }
        return out;
    }
    //解码// Decode
    public static byte[] decode(char[] data) {
        // Three bytes per four characters, minus one per trailing '='; e.g. 8 characters ending
        // "==" give 6 - 2 = 4 bytes.
        int len = ((data.length + 3) / 4) * 3;
        if (data.length > 0 && data[data.length-1] == '=')
            --len;
        if (data.length > 1 && data[data.length-2] == '=')
            --len;
        byte[] out = new byte[len];

        int shift = 0; // # of excess bits stored in accum
        int accum = 0; // excess bits
        int index = 0;
        for (int ix=0; ix<data.length; ix++) {
            int value = BASE64.codes[data[ix] & 0xFF];

            if (value >= 0) {
                accum <<= 6;
                shift += 6;
                accum |= value;
                // Each 6-bit value is appended to accum; once 8 or more bits are held, the top 8
                // form one byte and shift keeps the leftover count.
                if (shift >= 8) {
                    shift -= 8;
                    out[index++] = (byte) ((accum >> shift) & 0xff);
                }
            }
        }
        // Unpadded input breaks the count; e.g. "QQ" expects 3 bytes but yields 1, so this throws.
        if (index != out.length) throw new Error("miscalculated data length!");
        return out;
    }
}
