// Stands in for FastBle's HexUtil (com.clj.fastble).
package com.clj.fastble.utils;

public class HexUtil {
    /** Lower-case hex, two digits a byte, separated by spaces when addSpace; "" for null. */
    public static String formatHexString(byte[] data, boolean addSpace) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (addSpace && sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
