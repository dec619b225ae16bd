/*
 * Encrypts and decrypts short strings with DES in ECB mode and PKCS5 padding, turning ciphertext
 * into Base64 text and back. The public encode and decode wrap private byte-level versions that
 * rebuild the key and cipher on every call. Encode reports failure as null; decode reports it as
 * an empty string.
 */
package com.miletro.poetry.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 加密算法
 */

public class SimpleDES {


	public static final String ALGORITHM_DES = "DES/ECB/PKCS5Padding";

	/**
	 * 加密字符串
	 *
	 * @param key
	 *            加密键
	 * @param password
	 *            待加密的字符串
	 * @return Base64编码的密文,失败时返回null
	 */
	public static String encode(String key, String password) {
		return encode(key, password.getBytes());
	}
	/**
	 * 根据键值进行加密
	 *
	 * @param key
	 *            加密键
	 * @param data
	 *            待加密的byte数组
	 * @return Base64编码的密文,失败时返回null
	 */
	private static String encode(String key, byte[] data) {
		try {
			// DESKeySpec uses only the first 8 bytes of the key and throws if fewer are given,
			// which the catch below turns into a null result.
			DESKeySpec dks = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			// Padding rounds the data up to a multiple of 8 bytes, so a 10-byte input gives 16
			// cipher bytes and 24 Base64 characters, plus the line terminators that DEFAULT adds.
			return android.util.Base64.encodeToString( cipher.doFinal(data), android.util.Base64.DEFAULT);
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 根据键值进行解密
	 *
	 * @param key
	 *            解密键
	 * @param data
	 *            待解密的byte数组
	 * @return 解密后的byte数组
	 * @throws Exception
	 */
	private static byte[] decode(String key, byte[] data) throws Exception {
		try {
			DESKeySpec dks = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			return cipher.doFinal(data);
		} catch (Exception e) {
			// Wraps any cipher error so the public decode can catch it in one place.
			throw new Exception(e);
		}
	}
	/**
	 * 根据键值进行解密
	 *
	 * @param key
	 *            解密键
	 * @param password
	 *            Base64编码的密文
	 * @return 解密后的字符串,失败时返回空字符串
	 */
	public static String decode(String key, String password) {
		String decodePass = "";
		try {
			byte[] buf;
			if (null!=System.getProperty("os.name")&&
					((System.getProperty("os.name").equalsIgnoreCase("sunos")) ||
							(System.getProperty("os.name").equalsIgnoreCase("linux")))) {
				buf = android.util.Base64.decode(password, android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
			} else {
				buf = android.util.Base64.decode(password, android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
			}
			// The bytes become a String in the platform default charset, matching the getBytes
			// call in encode.
			decodePass = new String(decode(key, buf));
		} catch (Exception e) {

		}
		return decodePass;
	}
}
