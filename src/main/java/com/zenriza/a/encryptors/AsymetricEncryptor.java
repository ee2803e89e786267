/*
 * Encrypts and decrypts whole streams with a key pair: the public key from a certificate encrypts
 * and the matching private key decrypts. Each call reads the entire input into memory, runs a
 * single Cipher.doFinal over it and writes the result. Input must therefore fit what the cipher
 * accepts in one operation, or the call fails with OtherExceptionI. The NC stream variants are
 * refused outright.
 */
package com.zenriza.a.encryptors;

import com.drarara.xdi.engine.common.exceptions.OtherExceptionI;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

import javax.crypto.Cipher;

public class AsymetricEncryptor extends FileEncryptor {
	private PublicKey publicKey;
	private PrivateKey privateKey;
	/**
	 * The public key's algorithm name, such as "RSA", used directly as the Cipher transformation,
	 * so the provider's default mode and padding apply.
	 */
	private String algorithm;

	/**
	 * The caller must pass the private key that pairs with this certificate, or decrypting this
	 * object's output fails.
	 */
	public AsymetricEncryptor(final Certificate certificate, final PrivateKey privateKey) throws OtherExceptionI {
		this.privateKey = privateKey;
		this.publicKey = certificate.getPublicKey();
		this.algorithm = this.publicKey.getAlgorithm();

	}

	@Override
	public void encryptStream(final InputStream in, final OutputStream out) throws OtherExceptionI {
		try {
			// A new Cipher is created for each call, so calls share no cipher state.
			Cipher cipher = Cipher.getInstance(this.algorithm);
			cipher.init(Cipher.ENCRYPT_MODE, this.publicKey);

			byte[] inb = in.readAllBytes();

			byte[] outb = cipher.doFinal(inb);

			out.write(outb);
		} catch (Exception e) {
			// Any I/O or cipher error is rethrown with only its message carried over.
			throw new OtherExceptionI(e.getMessage());
		}
	}

	@Override
	public void decryptStream(final InputStream in, final OutputStream out) throws OtherExceptionI {
		try {
			Cipher cipher = Cipher.getInstance(this.algorithm);
			cipher.init(Cipher.DECRYPT_MODE, this.privateKey);
			byte[] inb = in.readAllBytes();

			byte[] outb = cipher.doFinal(inb);

			out.write(outb);

		} catch (Exception e) {
			throw new OtherExceptionI(e.getMessage());
		}

	}

	@Override
	public void decryptStreamNC(final InputStream in, OutputStream out) throws OtherExceptionI {
		// Always throws; this class supports only encryptStream and decryptStream.
		throw new OtherExceptionI(Messages.getString("AsymetricEncryptor.0")); //$NON-NLS-1$

	}

	@Override
	public void encryptStreamNC(final InputStream in, OutputStream out) throws OtherExceptionI {
		throw new OtherExceptionI(Messages.getString("AsymetricEncryptor.1")); //$NON-NLS-1$
	}

}
