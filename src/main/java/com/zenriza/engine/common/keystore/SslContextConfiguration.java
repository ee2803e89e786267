/*
 * Holds the truststore and keystore settings of an sslContext XML element, each made up of a path
 * and a plain password read through JAXB. Each getSslContextConfiguration overload ends in
 * JAXB.unmarshal. The File form opens a stream and delegates to the stream form, and the DOM Node
 * form first serialises the node to bytes in the default charset and reads them back with the same
 * charset. The getters only return what was unmarshalled; nothing here opens either store.
 */
package com.zenriza.engine.common.keystore;

import com.drarara.xdi.engine.common.CommonUtils;

import jakarta.xml.bind.JAXB;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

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

@XmlRootElement(name = "sslContext")
@XmlAccessorType(XmlAccessType.FIELD)
public class SslContextConfiguration {
	private static Logger logger = LogManager.getLogger(SslContextConfiguration.class);

	/**
	 * truststore element: path is required in the schema, and getPassword returns the
	 * uncryptedPassword attribute, or null when that attribute is absent.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Truststore {
		@XmlAttribute(name = "path", required = true)
		private String path;
		@XmlAttribute(name = "uncryptedPassword", required = false)
		private String uncryptedPassword;

		public String getPassword() {
			return uncryptedPassword;
		}

		public String getPath() {
			return path;
		}
	}

	/**
	 * keystore element, with the same attributes and getters as Truststore.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Keystore {
		@XmlAttribute(name = "path", required = true)
		private String path;
		@XmlAttribute(name = "uncryptedPassword", required = false)
		private String uncryptedPassword;

		public String getPassword() {
			return uncryptedPassword;
		}

		public String getPath() {
			return path;
		}
	}

	/**
	 * Null when the document has no truststore element; the same holds for keystore.
	 */
	@XmlElement(name = "truststore")
	public Truststore truststore;

	@XmlElement(name = "keystore")
	public Keystore keystore;

	/**
	 * Closing the writer flushes its buffered characters into baos, and the bytes must be complete
	 * before the reader wraps them.
	 */
	public static SslContextConfiguration getSslContextConfiguration(final Node node) throws TransformerFactoryConfigurationError, TransformerException, IOException {
		final Transformer transformer = CommonUtils.getSafeTransformer();
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final OutputStreamWriter osw = new OutputStreamWriter(baos, Charset.defaultCharset());
		transformer.transform(new DOMSource(node), new StreamResult(osw));
		osw.close();
		baos.close();
		final ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		final InputStreamReader isr = new InputStreamReader(bais, Charset.defaultCharset());
		return JAXB.unmarshal(isr, SslContextConfiguration.class);
	}

	boolean init = false;

	/**
	 * The stream is closed in finally, whether unmarshalling succeeds or throws.
	 */
	public static SslContextConfiguration getSslContextConfiguration(final File file) throws ParserConfigurationException, SAXException, IOException, TransformerFactoryConfigurationError, TransformerException {
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			return getSslContextConfiguration(is);
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	public static SslContextConfiguration getSslContextConfiguration(final InputStream is) throws ParserConfigurationException, SAXException, IOException, TransformerFactoryConfigurationError, TransformerException {
		return JAXB.unmarshal(is, SslContextConfiguration.class);
	}
}
