package com.cysario.adlib.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encrypts documents with a random AES session key that is itself encrypted with an RSA public key.
 */
public class DocumentEncryptor extends DocumentCryptCommon
{
	private final java.security.SecureRandom random = new java.security.SecureRandom();
	private final KeyGenerator keyGenerator;
	private final PublicKey publicKey;

	/**
	 * Construct an DocumentEncryptor with a RSA Public Key from the Public Key Modulus and Exponent
	 * @param modulus
	 *            the RSA public key modulus
	 * @param exponent
	 *            the RSA public key exponent
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	public DocumentEncryptor(BigInteger modulus, BigInteger exponent) throws NoSuchAlgorithmException, InvalidKeySpecException
	{
		keyGenerator = KeyGenerator.getInstance(AES_ALGORITHM);
		KeyFactory kf = KeyFactory.getInstance(RSA_ALGORITHM);
		RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, exponent);
		publicKey = kf.generatePublic(publicKeySpec);
	}

	/**
	 * Generate a new AES key
	 * @return the secret key
	 */
	private synchronized SecretKey generateSessionKey()
	{
		// Init and generateKey run together under the lock on the shared generator, so each call
		// yields a fresh 256-bit key.
		keyGenerator.init(AES_KEY_BITS);
		SecretKey aes = keyGenerator.generateKey();
		return aes;
	}

	/**
	 * Generate a random Initialization Vector (as a byte array)
	 * @return the initialization vector
	 */
	private synchronized byte[] generateIv()
	{
		final byte[] iv = new byte[AES_INIT_VECTOR_SIZE];
		// A new random IV per document, so equal documents encrypt to different ciphertexts under
		// CBC.
		random.nextBytes(iv);
		return iv;
	}

	/**
	 * Create an RSA cipher based on the public key of this encryptor
	 * @return the cipher
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 */
	private synchronized Cipher createRsaCipher() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException
	{
		Cipher cipher = Cipher.getInstance(RSA_CIPHER_PADDING);
		cipher.init(Cipher.ENCRYPT_MODE, this.publicKey);
		return cipher;
	}

	/**
	 * Encrypt a document
	 * @param doc
	 *            the document bytes
	 * @return the key length, the RSA encrypted key and IV, followed by the AES encrypted document
	 * @throws IOException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public final byte[] encrypt(byte[] doc) throws IOException,
		InvalidAlgorithmParameterException,
		InvalidKeyException,
		NoSuchAlgorithmException,
		BadPaddingException,
		IllegalBlockSizeException,
		NoSuchPaddingException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final SecretKey sk = generateSessionKey();

		final byte[] iv = generateIv();

		Cipher aes = Cipher.getInstance(AES_CIPHER_PADDING);
		aes.init(Cipher.ENCRYPT_MODE, sk, new IvParameterSpec(iv));

		Cipher rsa = createRsaCipher();

		ByteArrayOutputStream keyStream = new ByteArrayOutputStream();
		// The 32 key bytes and the 16 IV bytes go through one RSA operation. update only buffers
		// and may return null, so the whole 48-byte block is encrypted by doFinal.
		byte[] keyPart1 = rsa.update(sk.getEncoded());
		if (keyPart1 != null)
		{
			keyStream.write(keyPart1);
		}

		// With OAEP and SHA-1 the input may be at most the modulus size minus 42 bytes. The
		// 48-byte input therefore needs a modulus of at least 90 bytes (720 bits).
		byte[] keyPart3 = rsa.doFinal(iv);
		keyStream.write(keyPart3);

		// write the key length to the output.
		int keyLength = (int) keyStream.size();
		// Big-endian 4-byte prefix holding the RSA output length, which equals the modulus size.
		// For example, a 2048-bit key gives 256, written as 00 00 01 00.
		final byte[] keyLengthBytes = ByteBuffer.allocate(4).putInt(keyLength).array();
		baos.write(keyLengthBytes);

		// write the encrypted key to the output
		final byte[] keyBytes = keyStream.toByteArray();
		baos.write(keyBytes);

		// encrypt the document and append it to the output.
		final byte[] bytes = aes.doFinal(doc);
		baos.write(bytes);

		return baos.toByteArray();
	}

}
