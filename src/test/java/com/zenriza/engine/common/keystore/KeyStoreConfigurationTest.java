/*
 * Builds, once for the class, a PKCS12 store holding one AES key. It then parses key store
 * definitions that refer to this store, from a file, a stream and a DOM element, and calls init.
 * init checks each key against the store and makes the key name findable through
 * KeyStoreConfiguration.getKeyStore. The error cases are a key name already registered, an alias
 * absent from the store, a wrong key password, and a keyStore element with no password or type.
 */
package com.zenriza.engine.common.keystore;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;

import javax.crypto.KeyGenerator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.drarara.xdi.engine.common.CommonUtils;
import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;
import com.zenriza.engine.common.keystore.KeyStoreConfiguration.KeyStoreDefinition;

class KeyStoreConfigurationTest {

	@TempDir
	static Path dir;
	static Path store;

	@BeforeAll
	static void createKeyStore() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		// The key entry uses the same password as the store, storepw.
		ks.setEntry("aes", new KeyStore.SecretKeyEntry(KeyGenerator.getInstance("AES").generateKey()), new KeyStore.PasswordProtection("storepw".toCharArray()));
		store = dir.resolve("keys.p12");
		try (OutputStream os = Files.newOutputStream(store)) {
			ks.store(os, "storepw".toCharArray());
		}
	}

	static String definition(String name, String alias, String password) {
		// Only the key's name, alias and password vary. The store path, store password and type
		// are fixed.
		return "<keyStore path='" + store + "' password='storepw' type='PKCS12'><key name='" + name + "' alias='" + alias + "' password='"
				+ password + "' blockCipherModeOperation='CBC/PKCS5Padding'/></keyStore>";
	}

	static KeyStoreDefinition parse(String xml) throws Exception {
		return KeyStoreConfiguration.getKeyStoreDefinition(new ByteArrayInputStream(xml.getBytes()));
	}

	@Test
	void initChecksKeysAgainstTheKeyStore() throws Exception {
		Path file = Files.writeString(dir.resolve("ks.xml"), definition("key-file", "aes", "storepw"));
		KeyStoreDefinition[] definitions = { KeyStoreConfiguration.getKeyStoreDefinition(file.toFile()), parse(definition("key-stream", "aes", "storepw")),
				KeyStoreConfiguration.getKeyStoreDefinition(CommonUtils.stringToDOMDocument(definition("key-node", "aes", "storepw"), null).getDocumentElement()) };
		for (KeyStoreDefinition ksd : definitions) {
			ksd.init();
			KeyStoreDefinition.Key key = ksd.getKeys().get(0);
			assertSame(key, ksd.getKey(key.getName()));
			// getKeyStore is static and finds the definition by key name, so registrations last
			// for the rest of the class.
			assertSame(ksd, KeyStoreConfiguration.getKeyStore(key.getName()));
			assertTrue(ksd.initKeyStore().isKeyEntry(key.getAlias()));
		}

		// "key-file" was registered by the loop above, so a new definition reusing that name fails
		// in init. The message is KeyStoreConfiguration.3, the name, then KeyStoreConfiguration.4.
		EngineExceptionI e = assertThrows(EngineExceptionI.class, () -> parse(definition("key-file", "aes", "storepw")).init());
		assertEquals(Messages.getString("KeyStoreConfiguration.3") + "key-file" + Messages.getString("KeyStoreConfiguration.4"), e.getMessage());
		e = assertThrows(EngineExceptionI.class, () -> parse(definition("key-alias", "missing", "storepw")).init());
		assertEquals(Messages.getString("KeyStoreConfiguration.7"), e.getCause().getMessage());
		e = assertThrows(EngineExceptionI.class, () -> parse(definition("key-password", "aes", "wrong")).init());
		// The cause is the store's own UnrecoverableKeyException for the wrong key password.
		assertInstanceOf(UnrecoverableKeyException.class, e.getCause());
		// The keyStore element has no password and no type, and init fails with a cause carrying
		// KeyStoreConfiguration.6.
		e = assertThrows(EngineExceptionI.class, () -> parse("<keyStore path='" + store + "'><key name='key-nopw' alias='aes' password='x'/></keyStore>").init());
		assertInstanceOf(EngineExceptionI.class, e.getCause());
		assertEquals(Messages.getString("KeyStoreConfiguration.6"), e.getCause().getMessage());
	}
}
