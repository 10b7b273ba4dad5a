package cn.belnovia.utils.crypto;

import cn.belnovia.utils.security.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The symmetric half of the encrypted request path. The key is a random 128-bit AES key written
 * as Base64 text; the client sends it to the server once, RSA-encrypted, and both sides then use
 * it for the request and response data.
 * Cipher text: Base64 of the 16-byte random IV followed by AES/CBC/PKCS5Padding output.
 */
public class AesCipher {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static String generateKey() throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(128, new SecureRandom());
		return Base64.encode(generator.generateKey().getEncoded());
	}

	public static String encrypt(String data, String key) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(key), "AES"), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
		byte[] out = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		return Base64.encode(out);
	}

	public static String decrypt(String data, String key, String charset) throws Exception {
		byte[] in = Base64.decode(data);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(key), "AES"),
				new IvParameterSpec(in, 0, IV_LENGTH));
		return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), charset);
	}
}
