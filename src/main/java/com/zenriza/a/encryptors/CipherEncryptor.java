package com.zenriza.a.encryptors;

import com.drarara.xdi.engine.common.exceptions.OtherExceptionI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

import javax.crypto.Cipher;

public abstract class CipherEncryptor {

	/**
	 * Streams the input through the cipher to the output; neither stream is closed.
	 */
	public void crypt(final InputStream in, final OutputStream out, final Cipher cipher) throws OtherExceptionI {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				byte[] outb = cipher.update(buffer, 0, len);
				if (outb != null) {
					out.write(outb);
				}
			}
			out.write(cipher.doFinal());
			out.flush();
		} catch (IOException | GeneralSecurityException e) {
			throw new OtherExceptionI(e);
		}
	}

	/**
	 * Cipher text as hex text (the stored form of encrypted passwords).
	 */
	public String arrayByteToHexString(final byte[] bytes) {
		return HexFormat.of().withUpperCase().formatHex(bytes);
	}

	/**
	 * Hex text back to cipher text.
	 */
	public byte[] hexStringToArrayByte(final String hex) throws OtherExceptionI {
		try {
			return HexFormat.of().parseHex(hex);
		} catch (IllegalArgumentException e) {
			throw new OtherExceptionI(e);
		}
	}
}
