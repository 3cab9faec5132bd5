/*
 * Encrypts text with AES/CBC/PKCS5, using the UTF-8 bytes of the given key and IV, and returns the
 * result as Base64 text.
 */
package com.alvitia.wonderunse.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// 서버로 보내는 값을 AES(CBC, PKCS5) 로 암호화해서 Base64 문자열로 만든다.
public class StringEncrypter {
    private final Cipher cipher;

    public StringEncrypter(String key, String iv) throws Exception {
        // The cipher is set up once, so every encrypt call reuses this IV and equal inputs give
        // equal output. The key must be 16, 24 or 32 bytes and the IV 16 bytes, or init throws.
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
    }

    public String encrypt(String text) throws Exception {
        return Base64.encode(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
