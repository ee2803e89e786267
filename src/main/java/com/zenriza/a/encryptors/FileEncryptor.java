/*
 * Supplies file and byte-array encryption and decryption on top of two abstract stream methods
 * that subclasses implement. File variants open both files, delegate to encryptStream or
 * decryptStream and close them. Byte-array variants wrap the input in memory and return whatever
 * the stream method wrote. The block cipher mode string is only stored here for subclasses to use.
 */
package com.zenriza.a.encryptors;

import com.drarara.xdi.engine.common.exceptions.OtherExceptionI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileEncryptor extends CipherEncryptor {

	/**
	 * Null until setBlockCipherModeOperation is called.
	 */
	public String blockCipherModeOperation = null;


	public void setBlockCipherModeOperation(final String blockCipherModeOperation) {
		this.blockCipherModeOperation = blockCipherModeOperation;
	}

	public void encryptFile(final File input, final File output) throws OtherExceptionI {
		// Input is opened first, so a missing input file fails before the output is created.
		// Opening the output truncates it, so a failed run can leave a partial file. Both files
		// are closed even if encryption throws.
		try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(output)) {
			this.encryptStream(in, out);
		} catch (IOException e) {
			// Only IOException is wrapped here; OtherExceptionI from encryptStream passes through
			// unchanged.
			throw new OtherExceptionI(e.getMessage());
		}
	}

	public void encryptFile(final String inputFileName, final String outputFileName) throws OtherExceptionI {
		this.encryptFile(new File(inputFileName), new File(outputFileName));
	}

	/**
	 * Both streams live in memory and need no closing; the result is exactly the bytes
	 * encryptStream wrote.
	 */
	public byte[] encryptBytes(final byte[] inbytes) throws OtherExceptionI {
		InputStream in = new ByteArrayInputStream(inbytes);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		this.encryptStream(in, out);
		return out.toByteArray();
	}

	public void decryptFile(final File input, final File output) throws OtherExceptionI {
		try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(output)) {
			this.decryptStream(in, out);
		} catch (IOException e) {
			throw new OtherExceptionI(e.getMessage());
		}
	}

	public void decryptFile(final String inputFileName, final String outputFileName) throws OtherExceptionI {
		this.decryptFile(new File(inputFileName), new File(outputFileName));
	}

	public byte[] decryptBytes(final byte[] ciphered) throws OtherExceptionI {
		InputStream in = new ByteArrayInputStream(ciphered);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		this.decryptStream(in, out);
		return out.toByteArray();
	}

	/**
	 * Implementations read the input to its end and write the full result to the output; the
	 * caller owns and closes both streams.
	 */
	public abstract void encryptStream(InputStream in, OutputStream out) throws OtherExceptionI;

	public abstract void decryptStream(InputStream in, OutputStream out) throws OtherExceptionI;

	public abstract void decryptStreamNC(InputStream in, OutputStream out) throws OtherExceptionI;

	public abstract void encryptStreamNC(InputStream in, OutputStream out) throws OtherExceptionI;

}
