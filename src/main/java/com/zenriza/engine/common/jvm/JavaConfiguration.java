/*
 * Reads a javaProperties XML document through JAXB into a list of name and value pairs and applies
 * them as JVM system properties. Each of the three getJavaConfiguration overloads ends in
 * JAXB.unmarshal. The File form opens a stream and delegates to the stream form, and the DOM Node
 * form serialises the node to bytes first. configure then copies the pairs into the system
 * properties, at most once per instance.
 */
package com.zenriza.engine.common.jvm;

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
import java.util.List;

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

@XmlRootElement(name = "javaProperties")
@XmlAccessorType(XmlAccessType.FIELD)
public class JavaConfiguration {
	private static Logger logger = LogManager.getLogger(JavaConfiguration.class);

	/**
	 * One property element: name is required in the schema and value is optional, and configure
	 * skips any pair that is missing either one.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class JvmProperty {
		@XmlAttribute(name = "name", required = true)
		private String name;
		@XmlAttribute(name = "value", required = false)
		private String value;
	}

	/**
	 * Opens the file and closes the stream in the finally block, whether unmarshalling succeeds or
	 * throws.
	 */
	public static JavaConfiguration getJavaConfiguration(final File file) throws ParserConfigurationException, SAXException, IOException, TransformerFactoryConfigurationError, TransformerException {
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			return getJavaConfiguration(is);
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	public static JavaConfiguration getJavaConfiguration(final InputStream is) throws ParserConfigurationException, SAXException, IOException, TransformerFactoryConfigurationError, TransformerException {
		return JAXB.unmarshal(is, JavaConfiguration.class);
	}

	/**
	 * Serialises the node to bytes in the default charset and reads them back with that same
	 * charset, so both sides of the round trip agree on encoding before JAXB parses it. Closing
	 * the writer flushes its buffered characters into baos before toByteArray; without that step
	 * the bytes could be incomplete.
	 */
	public static JavaConfiguration getJavaConfiguration(final Node node) throws TransformerFactoryConfigurationError, TransformerException, IOException {
		final Transformer transformer = CommonUtils.getSafeTransformer();
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final OutputStreamWriter osw = new OutputStreamWriter(baos, Charset.defaultCharset());
		transformer.transform(new DOMSource(node), new StreamResult(osw));
		osw.close();
		baos.close();
		final ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		final InputStreamReader isr = new InputStreamReader(bais, Charset.defaultCharset());
		return JAXB.unmarshal(isr, JavaConfiguration.class);
	}

	@XmlElement(name = "property")
	private List<JvmProperty> properties;

	/**
	 * Set on the first configure call, so later calls on this instance return at once, even if
	 * properties has changed since.
	 */
	boolean already = false;

	public void configure() {
		if (already) {
			return;
		}
		already = true;
		// A null list sets nothing.
		if (properties != null) {
			for (final JvmProperty prop : properties) {
				if (prop.name != null && prop.value != null) {
					// Replaces any existing system property of the same name, for the whole JVM.
					System.setProperty(prop.name, prop.value);
				}
			}
		}
	}

}
