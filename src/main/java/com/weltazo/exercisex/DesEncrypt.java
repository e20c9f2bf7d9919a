package com.weltazo.exercisex;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encoding of subject titles, the question bank's stored form (dbinfo 'encrypt' = 1).
 * The key is the first 8 bytes of the MD5 of the key text, so every run derives the same key.
 */
public class DesEncrypt {
	private static final String CHARSET = "UTF-8";
	private Key key;

	public void getKey(String strKey) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(strKey.getBytes(CHARSET));
			key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(digest));
		} catch (Exception e) {
			throw new IllegalStateException("DES key", e);
		}
	}

	/**
	 * Encrypts the UTF-8 bytes of the text and returns them as Base64 text.
	 */
	public String getEncString(String strMing) {
		try {
			return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, strMing.getBytes(CHARSET)), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getDesString(String strMi) {
		try {
			return new String(run(Cipher.DECRYPT_MODE, Base64.decode(strMi, Base64.NO_WRAP)), CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private byte[] run(int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, key);
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("DES", e);
		}
	}
}
