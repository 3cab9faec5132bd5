package com.alvitia.wonderunse.util;

// 표준 Base64 (RFC 4648) 문자열로 바꾼다.
public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
