/*
 * Loads key store definitions from XML, checks that each named key can be read from its key store
 * and used to create a Cipher, and keeps a JVM-wide map from key name to the definition that owns
 * it. A KeyStoreDefinition comes from one of three getKeyStoreDefinition overloads, and init must
 * then run before getKey. init registers each key in the static ksd map and then validates it.
 * Validation finds the owning definition again through getKeyStore and loads its key store file
 * from disk.
 */
package com.zenriza.engine.common.keystore;

import com.drarara.xdi.engine.common.CommonUtils;
import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;

import jakarta.xml.bind.JAXB;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class KeyStoreConfiguration {
	private static Logger logger = LogManager.getLogger(KeyStoreConfiguration.class);

	public static KeyStoreDefinition getKeyStoreDefinition(final File file) throws ParserConfigurationException, SAXException, IOException, TransformerFactoryConfigurationError, TransformerException {
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			return getKeyStoreDefinition(is);
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	public static KeyStoreDefinition getKeyStoreDefinition(final InputStream is) throws ParserConfigurationException, SAXException, IOException, TransformerFactoryConfigurationError, TransformerException {
		return JAXB.unmarshal(is, KeyStoreDefinition.class);
	}

	/**
	 * Uses the same default-charset round trip as the node readers for the other configurations;
	 * closing the writer flushes its buffered characters before the bytes are read back.
	 */
	public static KeyStoreDefinition getKeyStoreDefinition(final Node node) throws TransformerFactoryConfigurationError, TransformerException, IOException {
		final Transformer transformer = CommonUtils.getSafeTransformer();
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final OutputStreamWriter osw = new OutputStreamWriter(baos, Charset.defaultCharset());
		transformer.transform(new DOMSource(node), new StreamResult(osw));
		osw.close();
		baos.close();
		final ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		final InputStreamReader isr = new InputStreamReader(bais, Charset.defaultCharset());
		return JAXB.unmarshal(isr, KeyStoreDefinition.class);
	}

	/**
	 * Static registry shared by every definition in the JVM, keyed by key name; init fills it and
	 * getKeyStore reads it. Because it is static, key names must be unique across all definitions,
	 * not only within one.
	 */
	@XmlElement(name = "keyStore")
	public static HashMap<String, KeyStoreDefinition> ksd = new HashMap<String, KeyStoreDefinition>();

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class KeyStoreDefinition {
		@XmlAttribute(name = "path", required = true)
		private String path;

		public String getPath() {
			return path;
		}

		public String getPassword() {
			return password;
		}

		public String getType() {
			return type;
		}

		/**
		 * Null until init runs, so calling getKey before init throws a NullPointerException.
		 */
		Map<String, Key> keyMap = null;

		public Key getKey(final String name) {
			return keyMap.get(name);
		}

		/**
		 * Set only after every key has been registered and validated; if any key fails, it stays
		 * false.
		 */
		boolean init = false;

		@XmlAttribute(name = "password", required = false)
		private String password;

		@XmlAttribute(name = "type", required = false)
		private String type;

		@XmlElement(name = "key")
		private List<Key> keys;

		/**
		 * Rejects a key with no name, alias or password, and a key whose name is already in ksd.
		 * For example, a second definition that declares a key with the same name as one already
		 * initialised fails here.
		 */
		public void init() throws EngineExceptionI {
			if (init) {
				return;
			}
			keyMap = new HashMap<>();
			if (keys != null) {
				for (final Key key : keys) {
					if (key.getName() == null) {
						throw new EngineExceptionI(Messages.getString("KeyStoreConfiguration.0")); //$NON-NLS-1$
					}
					if (key.getAlias() == null) {
						throw new EngineExceptionI(Messages.getString("KeyStoreConfiguration.1")); //$NON-NLS-1$
					}
					if (key.getPassword() == null) {
						throw new EngineExceptionI(Messages.getString("KeyStoreConfiguration.2")); //$NON-NLS-1$
					}
					if (ksd.containsKey(key.getName())) {
						throw new EngineExceptionI(Messages.getString("KeyStoreConfiguration.3") + key.getName() + Messages.getString("KeyStoreConfiguration.4")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
					// Registration has to come before validate, because validate looks the
					// definition up by key name through getKeyStore and would get null otherwise.
					keyMap.put(key.getName(), key);
					ksd.put(key.getName(), this);

					try {
						key.validate();
					} catch (final Exception e) {
						// Any failure from validate, including a missing alias or a wrong key
						// password, is rethrown wrapped in EngineExceptionI.
						throw new EngineExceptionI(e);
					}
				}
			}
			init = true;
		}

		public List<Key> getKeys() {
			return keys;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		public static class Key {
			@XmlAttribute(name = "default", required = false)
			private boolean isDefault;
			@XmlAttribute(name = "name", required = true)
			private String name;
			@XmlAttribute(name = "alias", required = true)
			private String alias;
			@XmlAttribute(name = "password", required = false)
			private String password;
			@XmlAttribute(name = "blockCipherModeOperation", required = false)
			private String blockCipherModeOperation;

			public boolean isDefault() {
				return isDefault;
			}

			public String getBlockCipherModeOperation() {
				return blockCipherModeOperation;
			}

			public void setBlockCipherModeOperation(final String blockCipherModeOperation) {
				this.blockCipherModeOperation = blockCipherModeOperation;
			}

			public String getName() {
				return name;
			}

			public void init() {
			}

			/**
			 * Loads the owning key store, checks that the alias names a key entry, recovers the
			 * key with this key's password and asks for a Cipher for its algorithm. With algorithm
			 * AES and mode CBC/PKCS5Padding the transformation is AES/CBC/PKCS5Padding; a null or
			 * empty mode gives just AES. The Cipher is created only to show that the
			 * transformation is available, and it is then dropped.
			 */
			void validate() throws Exception {
				final KeyStoreDefinition definition = KeyStoreConfiguration.getKeyStore(name);

				final KeyStore ks = definition.initKeyStore();
				if (!ks.isKeyEntry(alias)) {
					throw new Exception(Messages.getString("KeyStoreConfiguration.7")); //$NON-NLS-1$
				}
				try {
					final java.security.Key key = ks.getKey(alias, password.toCharArray());
					Cipher.getInstance(key.getAlgorithm() + (blockCipherModeOperation != null && !blockCipherModeOperation.equals("") ? "/" + blockCipherModeOperation : "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

					);
				} catch (final UnrecoverableKeyException e) {
					// A wrong key password is rethrown as UnrecoverableKeyException with the
					// message from Messages, without the original exception as its cause.
					throw new UnrecoverableKeyException(Messages.getString("KeyStoreConfiguration.8")); //$NON-NLS-1$
				}
			}

			public String getPassword() {
				return password;
			}

			public String getAlias() {
				return alias;
			}

		}

		/**
		 * Requires a path and a store password, uses the platform default store type when type is
		 * null, and reads the file again on each call. Try-with-resources closes the stream.
		 */
		public KeyStore initKeyStore()
				throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, EngineExceptionI {
			if (getPath() == null) {
				throw new EngineExceptionI(
						Messages.getString("KeyStoreConfiguration.5")); //$NON-NLS-1$
			}
			if (getPassword() == null) {
				throw new EngineExceptionI(
						Messages.getString("KeyStoreConfiguration.6")); //$NON-NLS-1$
			}
			final KeyStore ks = KeyStore.getInstance(getType() == null ? KeyStore.getDefaultType() : getType());
			try (final InputStream fis = new FileInputStream(getPath())) {
				ks.load(fis, getPassword().toCharArray());
			}
			return ks;
		}

	}

	/**
	 * Returns null for a name that no initialised definition has registered.
	 */
	public static KeyStoreDefinition getKeyStore(final String name) {
		return ksd.get(name);
	}

}
