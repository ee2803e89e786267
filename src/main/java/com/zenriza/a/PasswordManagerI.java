package com.zenriza.a;

import com.zenriza.a.encryptors.AsymetricEncryptor;
import com.zenriza.a.encryptors.FileEncryptor;
import com.zenriza.a.encryptors.SymetricEncryptor;
import com.zenriza.engine.core.objects.data.baseobjects.StringOperations;
import com.zenriza.engine.shared.passwordmanagement.IPasswordManagerDelegate;
import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;
import com.drarara.xdi.engine.common.exceptions.OtherExceptionI;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

import javax.crypto.SecretKey;

/**
 * This is an engine side implementation of the password Manager
 */
public class PasswordManagerI implements IPasswordManagerDelegate {

	FileEncryptor encryptor = null;
	InputStream inputKeyStream = null;

	/**
	 * Loads a symmetric key from a class resource.
	 *
	 * @param keyFileName
	 *            Resource name, hex encoded
	 */
	public PasswordManagerI(String keyFileName) {
		inputKeyStream = getClass().getResourceAsStream(new String(StringOperations.hexStringToArrayByte(keyFileName)));
		try {
			encryptor = new SymetricEncryptor(inputKeyStream);
		} catch (OtherExceptionI e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Uses a key from a key store: a private key selects asymmetric encryption,
	 * a secret key selects symmetric encryption.
	 *
	 * @param ks
	 * @param alias
	 * @param password
	 * @param blockCipherModeOperation
	 * @throws OtherExceptionI
	 * @throws EngineExceptionI
	 */
	public PasswordManagerI(KeyStore ks, String alias, String password, String blockCipherModeOperation) throws OtherExceptionI, EngineExceptionI {
		if (alias == null) {
			throw new EngineExceptionI(Messages.getString("PasswordManagerI.0")); //$NON-NLS-1$
		}
		if (password == null) {
			throw new EngineExceptionI(Messages.getString("PasswordManagerI.1")); //$NON-NLS-1$
		}
		try {
			Key key = ks.getKey(alias, password.toCharArray());

			if (key instanceof PrivateKey) {
				Certificate certificate = ks.getCertificate(alias);
				encryptor = new AsymetricEncryptor(certificate, (PrivateKey) key);
			} else if (key == null) {
				throw new EngineExceptionI(Messages.getString("PasswordManagerI.2")); //$NON-NLS-1$
			} else if (key instanceof SecretKey) {
				encryptor = new SymetricEncryptor((SecretKey) key);
			} else {
				throw new EngineExceptionI(Messages.getString("PasswordManagerI.3")); //$NON-NLS-1$
			}
			if (blockCipherModeOperation != null) {
				encryptor.setBlockCipherModeOperation(blockCipherModeOperation);
			}

		} catch (Exception e) {
			throw new EngineExceptionI(e.getMessage());
		}
	}

	public static PasswordManagerI primaryInstance = new PasswordManagerI("612E6F6C64");
	public static PasswordManagerI secondaryInstance = new PasswordManagerI("622E6F6C64");
	public static PasswordManagerI defaultInstance = primaryInstance;

	/**
	 * Encrypts a payload byte array
	 *
	 * @param in
	 *            Input byte array to be encrypted
	 * @return Encrypted byte array
	 * @throws OtherExceptionI
	 *             Encryption failed
	 */
	public byte[] encryptInputArrayByte(final byte[] in) throws OtherExceptionI {
		return this.encryptor.encryptBytes(in);
	}

	/**
	 * Decrypts a payload byte array
	 *
	 * @param in
	 *            Input byte array to be decrypted
	 * @return Decrypted byte array
	 * @throws OtherExceptionI
	 *             Decryption failed
	 */
	public byte[] decryptInputArrayByte(final byte[] in) throws OtherExceptionI {
		return this.encryptor.decryptBytes(in);
	}

	/**
	 * Encrypts a payload input stream
	 *
	 * @param in
	 *            Input stream
	 * @param out
	 *            Encrypted output stream
	 * @throws OtherExceptionI
	 *             Encryption failed
	 */
	public void encryptInputStream(final InputStream in, final OutputStream out) throws OtherExceptionI {
		this.encryptor.encryptStreamNC(in, out);
	}

	/**
	 * Decrypts a payload input stream
	 *
	 * @param in
	 *            Encrypted Input stream
	 * @param out
	 *            Decrypted output stream
	 * @throws OtherExceptionI
	 *             Decryption failed
	 */
	public void decryptInputStream(final InputStream in, final OutputStream out) throws OtherExceptionI {
		this.encryptor.decryptStreamNC(in, out);
	}

	/**
	 * Encrypts a password with a provided charset.
	 *
	 * @param pass
	 *            Password.
	 * @param charset
	 *            Charset
	 * @return An encrypted password as a String
	 * @throws OtherExceptionI
	 *             Encryption error
	 */
	public String encryptPassword(final String pass, final Charset charset) throws OtherExceptionI {
		byte[] encrypted = this.encryptor.encryptBytes(pass.getBytes(charset));
		return this.encryptor.arrayByteToHexString(encrypted);
	}

	@Override
	/**
	 * Encrypts a password (UTF-8 charset )
	 *
	 * @param pass
	 *            Password.
	 * @return An encrypted password as a String
	 * @throws OtherExceptionI
	 *             Encryption error
	 */
	public String encryptPassword(final String pass) throws OtherExceptionI {
		return this.encryptPassword(pass, StandardCharsets.UTF_8);
	}

	/**
	 * Encrypts a password with a provided charset (provided in string format)
	 *
	 * @param pass
	 *            Password.
	 * @param charset
	 *            Charset (as a String such as "UTF-8", "ISO-8859-1"
	 * @return An encrypted password as a String
	 * @throws OtherExceptionI
	 *             Encryption error
	 */
	public String encryptPassword(final String pass, final String charset) throws OtherExceptionI {
		Charset cset = Charset.forName(charset);
		return this.encryptPassword(pass, cset);
	}


	/**
	 * Decrypts a password with a provided charset.
	 *
	 * @param pass
	 *            Password.
	 * @param charset
	 *            Charset
	 * @return A decrypted password as a String.
	 * @throws OtherExceptionI
	 *             Decryption error
	 */
	public String decryptPassword(final String pass, final Charset charset) throws OtherExceptionI {
		byte[] decrypted = this.encryptor.decryptBytes(this.encryptor.hexStringToArrayByte(pass));
		return new String(decrypted, charset);
	}

	@Override
	/**
	 * Decrypts a password (UTF-8 charset )
	 *
	 * @param pass
	 *            Password.
	 * @return A decrypted password as a String.
	 * @throws OtherExceptionI
	 *             Decryption error
	 */
	public String decryptPassword(final String pass) throws OtherExceptionI {
		return this.decryptPassword(pass, StandardCharsets.UTF_8);
	}

	/**
	 * Decrypts a password with a provided charset (provided in string format)
	 *
	 * @param pass
	 *            Password.
	 * @param charset
	 *            Charset (as a String such as "UTF-8", "ISO-8859-1"
	 * @return A decrypted password as a String.
	 * @throws OtherExceptionI
	 *             Decryption error
	 */
	public String decryptPassword(final String pass, final String charset) throws OtherExceptionI {
		Charset cset = Charset.forName(charset);
		return this.decryptPassword(pass, cset);
	}


}
