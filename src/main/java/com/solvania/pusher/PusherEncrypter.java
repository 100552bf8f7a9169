package com.solvania.pusher;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PusherEncrypter {

    /**
     * パラメータを AES で暗号化してbase64して返す<br />
     * Encrypt with AES.
     *
     * @param target The string for encryption.
     * @param apiKey 暗号化に使用される共通鍵（APIキーと共通）<br />The common key for encryption (You can use api key)
     * @return base64で暗号化された文字列<br />Encoded it to base64.
     */
	public static String encrypt(String target, String apiKey) {
		byte[] input = target.getBytes();
		byte[] key = apiKey.getBytes();
		byte[] iv = createIVFromStr(apiKey);
		return encryptAESWithBase64(key, iv, input);
	}

	private static String encryptAESWithBase64(byte[] key, byte[] iv, byte[] input) {
		byte[] encrypted =  encryptAES(key, iv, input);
		return Base64.encodeToString(encrypted, Base64.NO_WRAP | Base64.URL_SAFE);
	}
	private static byte[] encryptAES(byte[] key, byte[] iv, byte[] input) {
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
			IvParameterSpec ivSpec = new IvParameterSpec(iv);

			Cipher encryptCipher;

			encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			encryptCipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
			return encryptCipher.doFinal(input);
		} catch (Exception e) {
			PusherTree.e(e, "Unable to encrypt");
		}
		return null;
	}

	// The IV is the first 16 bytes of the given string
	private static byte[] createIVFromStr(String ivStr) {
		byte[] iv = new byte[16];
		byte[] strByte = ivStr.getBytes();
		for (int i = 0; i < 16; i++) {
			iv[i] = strByte[i];
		}
		return iv;
	}

	private static String base64Encode(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}
}
