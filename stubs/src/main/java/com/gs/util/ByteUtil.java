package com.gs.util;

import java.util.HexFormat;

/**
 * Stand-in for com.gs.util.ByteUtil (the com.gs library is served by no registry): bytes as a
 * hexadecimal string, two digits a byte.
 */
public class ByteUtil {

    public static String bytesToHexString(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }
}
