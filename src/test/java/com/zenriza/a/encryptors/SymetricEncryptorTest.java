/*
 * Tests the AES encryptor with a key saved to a file, with a block cipher mode and IV, and with a
 * mismatched key. Byte arrays, files and streams are each encrypted and then decrypted back to the
 * same 14-byte plaintext.
 */
package com.zenriza.a.encryptors;

import static org.junit.jupiter.api.Assertions.*;

import com.drarara.xdi.engine.common.exceptions.OtherExceptionI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SymetricEncryptorTest {

	static final byte[] PLAIN = "a secret value".getBytes(StandardCharsets.UTF_8);

	@Test
	void savedKeyEncryptsAndDecryptsBytesFilesAndStreams(@TempDir File dir) throws Exception {
		File keyFile = new File(dir, "key.bin");
		// The key is generated and written to key.bin first; the constructor then reads it back
		// from that file.
		SymetricEncryptor.generateAndSaveKey(SymetricEncryptor.AES, keyFile);
		SymetricEncryptor enc = new SymetricEncryptor(keyFile);
		byte[] ciphered = enc.encryptBytes(PLAIN);
		assertFalse(Arrays.equals(PLAIN, ciphered));
		assertArrayEquals(PLAIN, enc.decryptBytes(ciphered));

		File plain = new File(dir, "plain.txt"), crypted = new File(dir, "crypted"), back = new File(dir, "back.txt");
		Files.write(plain.toPath(), PLAIN);
		enc.encryptFile(plain, crypted);
		// decryptFile is called with path strings while encryptFile takes File objects, so both
		// overloads are used.
		enc.decryptFile(crypted.getPath(), back.getPath());
		assertArrayEquals(PLAIN, Files.readAllBytes(back.toPath()));
	}

	@Test
	void blockCipherModeWritesTheIvFirstAndNcVariantsIgnoreItAndLeaveStreamsOpen() throws Exception {
		SymetricEncryptor enc = SymetricEncryptor.getInstance(SymetricEncryptor.AES);
		enc.setBlockCipherModeOperation("CBC/PKCS5Padding");
		byte[] first = enc.encryptBytes(PLAIN), second = enc.encryptBytes(PLAIN);
		// CBC with PKCS5 padding turns the 14-byte plaintext into one 16-byte block. The 16-byte
		// IV is written in front of it, giving 32 bytes.
		assertEquals(32, first.length);
		// Each call picks a new IV, so the same plaintext gives different ciphertexts, and either
		// one still decrypts.
		assertFalse(Arrays.equals(first, second));
		assertArrayEquals(PLAIN, enc.decryptBytes(second));

		boolean[] closed = { false };
		// The overridden close only records the call, so the test can show that the NC variant
		// leaves the stream it was given open.
		ByteArrayOutputStream out = new ByteArrayOutputStream() {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		enc.encryptStreamNC(new ByteArrayInputStream(PLAIN), out);
		// The NC output is only the one padded 16-byte block, with no IV in front of it.
		assertEquals(16, out.size());
		assertFalse(closed[0]);
		ByteArrayOutputStream back = new ByteArrayOutputStream();
		enc.decryptStreamNC(new ByteArrayInputStream(out.toByteArray()), back);
		assertArrayEquals(PLAIN, back.toByteArray());
	}

	@Test
	void decryptingWithAnotherKeyFails() throws Exception {
		byte[] k1 = new byte[16], k2 = new byte[16];
		Arrays.fill(k1, (byte) 1);
		Arrays.fill(k2, (byte) 2);
		// The two keys are built from the byte values 1 and 2, so they are sure to differ.
		byte[] ciphered = new SymetricEncryptor(new SecretKeySpec(k1, "AES")).encryptBytes(PLAIN);
		SymetricEncryptor other = new SymetricEncryptor(new SecretKeySpec(k2, "AES"));
		// Decrypting under the other key raises OtherExceptionI and returns no wrong plaintext.
		assertThrows(OtherExceptionI.class, () -> other.decryptBytes(ciphered));
	}
}
