/*
 * Decrypts Base64 AES/CBC ciphertext into a UTF-8 string, using the same 16 bytes from the content
 * key as both key and IV.
 */
package lorroza.listenbooks.android.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 章节音频地址解密
 */
public class EncryptUtils {

    /**
     * AES/CBC/PKCS5Padding 解密 Base64 密文。密钥和 IV 都是 content_key 的 UTF-8 字节的前 16 个字节
     * （不足 16 字节时补 0）。失败时返回原文。
     */
    public static String decrypt(String content, String contentKey) {
        try {
            // Arrays.copyOf truncates or zero-pads to 16 bytes. A 20-byte key keeps its first 16
            // bytes, and a 10-byte key gets 6 zero bytes appended.
            byte[] key = Arrays.copyOf(contentKey.getBytes(StandardCharsets.UTF_8), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            byte[] plain = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns the input unchanged, including bad Base64, a wrong key or a null
            // key. Callers then receive the ciphertext back instead of an exception.
            return content;
        }
    }
}
