/*
 * Converts between a drawn pattern and its digit string, which stringToPattern reads back cell for
 * cell, and hashes that string.
 */
package com.syreza.dog.pattern.lockscreen.locker.free;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts patterns to the string stored under "city" and back. Each cell is one digit,
 * row * 3 + column, so the top row reads "012".
 */
public class LockPatternUtils {

    public static List<LockPatternView.Cell> stringToPattern(String string) {
        List<LockPatternView.Cell> result = new ArrayList<>();
        for (int i = 0; i < string.length(); i++) {
            // Each character must be a digit 0 to 8: '5' gives index 5, so row 5 / 3 = 1 and
            // column 5 % 3 = 2.
            int index = string.charAt(i) - '0';
            result.add(LockPatternView.Cell.of(index / 3, index % 3));
        }
        return result;
    }

    public static String patternToString(List<LockPatternView.Cell> pattern) {
        StringBuilder builder = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            // Appends the int as one digit per cell, since the index is at most 8: top-left,
            // centre and bottom-right give "048".
            builder.append(cell.row * 3 + cell.column);
        }
        return builder.toString();
    }

    /** Hex SHA-1 of the pattern's string form. */
    public static String patternToSha1(List<LockPatternView.Cell> pattern) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(patternToString(pattern).getBytes(StandardCharsets.US_ASCII));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Each of the 20 digest bytes becomes two lowercase hex digits, giving 40
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
