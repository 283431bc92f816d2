/*
 * Holds the RSA and AES transformation strings, algorithm names, 256-bit AES key size and 16-byte
 * IV length that subclasses use for document encryption.
 */
package com.cysario.adlib.crypto;

public class DocumentCryptCommon
{
	protected static final String RSA_CIPHER_PADDING = "RSA/ECB/OAEPWithSHA1AndMGF1Padding";
	protected static final String AES_CIPHER_PADDING = "AES/CBC/PKCS5Padding";
	protected static final String RSA_ALGORITHM = "RSA";
	protected static final String AES_ALGORITHM = "AES";
	protected static final int AES_KEY_BITS = 256;
	protected static final int AES_INIT_VECTOR_SIZE = 16;
}
