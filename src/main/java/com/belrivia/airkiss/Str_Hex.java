package com.belrivia.airkiss;

import com.belrivia.bt.ConvertData;

/**
 * Hex helper for this package that passes the work to ConvertData.
 */
public class Str_Hex {
    /** Upper-case hex of the bytes, without separators. */
    public static String byte2hex(byte[] bytes) {
        return ConvertData.bytesToHexString(bytes, false);
    }
}
