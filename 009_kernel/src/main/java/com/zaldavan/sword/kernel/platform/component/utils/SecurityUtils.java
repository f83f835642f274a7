package com.zaldavan.sword.kernel.platform.component.utils;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 安全工具
 */
public class SecurityUtils {

	/**
	 * 用口令解密密文：AES/ECB/PKCS5Padding，密钥为口令(UTF-8)的MD5摘要，密文为Base64文本，明文按UTF-8还原。<br>
	 * 等价于 openssl enc -d -aes-128-ecb -base64 -K $(printf '%s' 口令 | md5sum | cut -c1-32)
	 * 
	 * @param key
	 *            口令
	 * @param cipherText
	 *            Base64编码的密文
	 * @return 明文
	 */
	public static String decryptByPassword(String key, String cipherText) throws SwordBaseCheckedException {
		try {
			// MD5 gives 16 bytes, so this is AES-128. A null key throws inside the try and is
			// wrapped.
			byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
			// The MIME decoder skips line breaks and other non-Base64 characters, so wrapped text
			// is accepted. Bad padding after decryption is wrapped as well.
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(cipherText)), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			throw new SwordBaseCheckedException("解密时发生错误", ex);
		}
	}
}
