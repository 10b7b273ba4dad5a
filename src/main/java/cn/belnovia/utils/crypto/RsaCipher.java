package cn.belnovia.utils.crypto;

import cn.belnovia.utils.security.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * The public-key half of the encrypted request path: the server hands out its RSA public key as
 * Base64 text of the X.509 (SubjectPublicKeyInfo) encoding. Text longer than one RSA block is
 * encrypted block by block (RSA/ECB/PKCS1Padding, key size / 8 - 11 bytes of text per block) and
 * the blocks are joined; the result is Base64 text.
 */
public class RsaCipher {

	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	public static String encrypt(String data, String publicKey) throws Exception {
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey)));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		int blockSize = ((RSAPublicKey) key).getModulus().bitLength() / 8 - 11;
		byte[] plain = data.getBytes("UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < plain.length; offset += blockSize) {
			out.write(cipher.doFinal(plain, offset, Math.min(blockSize, plain.length - offset)));
		}
		return Base64.encode(out.toByteArray());
	}
}
