/*
 * Converts between UTF-8 text and hex RSA ciphertext: encryptString encrypts with a public key,
 * getRSAPrivateKey builds a private key from hex strings, and decryptString reverses encryptString
 * with that key.
 */
package com.zaldavan.sword.common.login.security;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.util.HexFormat;

import javax.crypto.Cipher;

/**
 * RSA加解密：明文为UTF-8字符串，密文为16进制字符串；模和指数也以16进制字符串表示
 */
public class RSAUtils {

    /**
     * Shared by both cipher methods so their output and input match; with a 1024-bit key the UTF-8
     * input may be at most 117 bytes (128 minus 11), and the result is 128 bytes, or 256 hex
     * characters.
     */
    private static final String ALGORITHM = "RSA/ECB/PKCS1Padding";

    /**
     * 用公钥加密字符串，返回16进制密文
     */
    public static String encryptString(RSAPublicKey key, String text) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return HexFormat.of().formatHex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        catch (Exception e) {
            // Any failure here, including an input too long for one block, surfaces unchecked,
            // while the other two methods throw checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 由16进制的模和私钥指数生成私钥
     */
    public static RSAPrivateKey getRSAPrivateKey(String modulus, String exponent) throws Exception {
        // Radix 16 accepts either letter case; a non-hex character throws NumberFormatException
        // before KeyFactory is reached.
        RSAPrivateKeySpec spec = new RSAPrivateKeySpec(new BigInteger(modulus, 16), new BigInteger(exponent, 16));
        return (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(spec);
    }

    /**
     * 用私钥解密16进制密文
     */
    public static String decryptString(RSAPrivateKey key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // parseHex needs an even-length string and throws IllegalArgumentException on odd length
        // or a non-hex character.
        return new String(cipher.doFinal(HexFormat.of().parseHex(text)), StandardCharsets.UTF_8);
    }

}
