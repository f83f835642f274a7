/*
 * Unit tests for the static key-pair, signing, verification, encryption and key-decoding helpers.
 * Each test builds a key map with initPairKey and pulls the public or private key out of it by the
 * same constant names. It then checks a round trip: sign then verify, or encrypt then decrypt.
 */
package com.zaldavan.sword.utils;

import static com.zaldavan.sword.utils.SwordAdvancedSecurityUtils.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.security.Key;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SwordAdvancedSecurityUtilsTest {
	private static final byte[] DATA = "sword data".getBytes(UTF_8);

	@Test
	void rsaSignatureVerifiesOnlyTheSignedData() throws Exception {
		Map<String, Key> keys = initPairKey(RSA_ALGORITHM, RSA_PUBLIC_KEY, RSA_PRIVATE_KEY, null);
		byte[] publicKey = getPublicKey(RSA_PUBLIC_KEY, keys);
		byte[] sign = signByPrivateKey(RSA_ALGORITHM, DATA, getPrivateKey(RSA_PRIVATE_KEY, keys));
		assertTrue(verifyByPublicKey(RSA_ALGORITHM, DATA, publicKey, sign));
		// The same signature and public key must fail on different data.
		assertFalse(verifyByPublicKey(RSA_ALGORITHM, "other".getBytes(UTF_8), publicKey, sign));
	}

	@Test
	void dsaKeysFromSeedSignAndVerify() throws Exception {
		Map<String, Key> keys = initPairKey(DSA_ALGORITHM, DSA_PUBLIC_KEY, DSA_PRIVATE_KEY,
				"0ffaa2734eb787b6d167b035007338a4".getBytes(UTF_8));
		byte[] sign = signByPrivateKey(DSA_ALGORITHM, DATA, getPrivateKey(DSA_PRIVATE_KEY, keys));
		assertTrue(verifyByPublicKey(DSA_ALGORITHM, DATA, getPublicKey(DSA_PUBLIC_KEY, keys), sign));
	}

	@Test
	void rsaEncryptedDataDecryptsWithPrivateKey() throws Exception {
		Map<String, Key> keys = initPairKey(RSA_ALGORITHM, RSA_PUBLIC_KEY, RSA_PRIVATE_KEY, null);
		byte[] encrypted = encrypt(RSA_ALGORITHM, getPublicKey(RSA_PUBLIC_KEY, keys), DATA);
		assertArrayEquals(DATA, decrypt(RSA_ALGORITHM, getPrivateKey(RSA_PRIVATE_KEY, keys), encrypted));
	}

	@Test
	void rsaEncryptedDataLongerThanOneBlockDecrypts() throws Exception {
		Map<String, Key> keys = initPairKey(RSA_ALGORITHM, RSA_PUBLIC_KEY, RSA_PRIVATE_KEY, null);
		// The repeated text is 38 ASCII bytes times 20, 760 bytes in all, longer than one RSA
		// block. encrypt and decrypt must therefore split the data and join it back together.
		byte[] data = "sword data, a few hundred bytes long. ".repeat(20).getBytes(UTF_8);
		byte[] encrypted = encrypt(RSA_ALGORITHM, getPublicKey(RSA_PUBLIC_KEY, keys), data);
		assertArrayEquals(data, decrypt(RSA_ALGORITHM, getPrivateKey(RSA_PRIVATE_KEY, keys), encrypted));
	}

	@Test
	void malformedKeyIsReported() {
		// Bytes that are not a valid encoded key must give a SwordBaseCheckedException whose code
		// starts with UT-08002.
		SwordBaseCheckedException ex = assertThrows(SwordBaseCheckedException.class,
				() -> generatePublicKey(RSA_ALGORITHM, "AAAA".getBytes(UTF_8)));
		assertTrue(ex.getCode().startsWith("UT-08002"));
	}
}
