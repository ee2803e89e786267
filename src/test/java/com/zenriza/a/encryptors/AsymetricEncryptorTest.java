/*
 * Tests the RSA encryptor with a real key pair. The test runs the keytool of the running JDK to
 * write a PKCS12 key store, loads the certificate and private key under alias rsa, and checks that
 * a byte array round-trips. It then checks that both stream methods without close are refused with
 * an error.
 */
package com.zenriza.a.encryptors;

import static org.junit.jupiter.api.Assertions.*;

import com.drarara.xdi.engine.common.exceptions.OtherExceptionI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AsymetricEncryptorTest {

	@Test
	void keyStoreKeyPairRoundTripAndNcRefused(@TempDir File dir) throws Exception {
		File ks = new File(dir, "ks.p12");
		// Uses the keytool in java.home/bin so the key store format matches the JDK running the
		// test. inheritIO lets keytool output appear in the test log.
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "rsa", "-keyalg", "RSA",
				"-keysize", "2048", "-dname", "CN=test", "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "secret", "-keypass", "secret")
				.inheritIO().start();
		// A non-zero exit means no key store was written, so the test stops here and not at the
		// load.
		assertEquals(0, p.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(ks)) {
			store.load(in, "secret".toCharArray());
		}
		AsymetricEncryptor enc = new AsymetricEncryptor(store.getCertificate("rsa"), (PrivateKey) store.getKey("rsa", "secret".toCharArray()));
		byte[] plain = "a secret value".getBytes(StandardCharsets.UTF_8);
		byte[] ciphered = enc.encryptBytes(plain);
		// RSA output is as long as the modulus, so a 2048-bit key gives 2048 / 8 = 256 bytes, even
		// for this 14-byte input.
		assertEquals(256, ciphered.length);
		assertArrayEquals(plain, enc.decryptBytes(ciphered));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Both NC stream methods throw OtherExceptionI with a message naming the method, and they
		// are never passed to the cipher.
		assertEquals("encryptStreamNC is not supported by the asymmetric encryptor",
				assertThrows(OtherExceptionI.class, () -> enc.encryptStreamNC(new ByteArrayInputStream(plain), out)).getMessage());
		assertEquals("decryptStreamNC is not supported by the asymmetric encryptor",
				assertThrows(OtherExceptionI.class, () -> enc.decryptStreamNC(new ByteArrayInputStream(ciphered), out)).getMessage());
	}
}
