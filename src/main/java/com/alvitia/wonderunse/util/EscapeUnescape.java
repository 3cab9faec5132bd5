/*
 * Converts text to and from JavaScript's escape/unescape form: escape works on each UTF-16 unit,
 * and unescape decodes %XX and %uXXXX while leaving malformed sequences as text.
 */
package com.alvitia.wonderunse.util;

// 자바스크립트 escape()/unescape() 와 같은 형식 (%XX, %uXXXX)
public class EscapeUnescape {
    private static final String SAFE = "@*_+-./";

    public String escape(String src) {
        StringBuilder sb = new StringBuilder();
        for (char c : src.toCharArray()) {
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || SAFE.indexOf(c) >= 0) {
                sb.append(c);
            } else if (c < 256) {
                // Units below 256 take two hex digits, so a space becomes %20. Larger units take
                // %u and four digits, so a character outside the BMP becomes two %u escapes.
                sb.append(String.format("%%%02X", (int) c));
            } else {
                sb.append(String.format("%%u%04X", (int) c));
            }
        }
        return sb.toString();
    }

    public String unescape(String src) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < src.length()) {
            // For "%uC548" the start skips two characters and the end is i+6, giving C548. A "%"
            // too near the end fails the length check and is copied as it is.
            int start = src.startsWith("%u", i) ? i + 2 : i + 1;
            int end = start == i + 2 ? i + 6 : i + 3;
            if (src.charAt(i) == '%' && end <= src.length()) {
                try {
                    sb.append((char) Integer.parseInt(src.substring(start, end), 16));
                    i = end;
                    continue;
                } catch (NumberFormatException e) {
                    // 형식에 맞지 않으면 그대로 둔다.
                }
            }
            sb.append(src.charAt(i++));
        }
        return sb.toString();
    }
}
