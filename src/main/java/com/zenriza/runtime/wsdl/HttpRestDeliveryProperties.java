/*
 * Holds the JAXB-bound settings that tie an HTTP REST request to a delivery: path template,
 * accepted methods, content type, and header, body and response-code mappers. The static factory
 * turns a DOM node into text, unmarshals it, and falls back to the delivery name when no path is
 * given. It then splits the path template into slash-separated segments. Literal segments go into
 * staticParts and brace segments become ParameterReplacement entries, both keyed by segment index.
 * testRequest, testMethod and testRequestContentType later check an incoming request against that
 * state, so they rely on the factory having run first.
 */
package com.zenriza.runtime.wsdl;

import com.drarara.xdi.engine.common.CommonUtils;

import jakarta.xml.bind.JAXB;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Node;

@XmlRootElement(name = "httpRestWebServiceProperties")
@XmlAccessorType(XmlAccessType.FIELD)
public class HttpRestDeliveryProperties {
	private static Logger logger = LogManager.getLogger(HttpRestDeliveryProperties.class);

	/**
	 * Builds a fully parsed instance from a configuration node and throws TransformerException
	 * when the node sets both a path and urlPartMapper entries.
	 */
	public static HttpRestDeliveryProperties getHttpRestDeliveryProperties(Node node, String deliveryName)
			throws TransformerFactoryConfigurationError, TransformerException, IOException {
		Transformer transformer = CommonUtils.getSafeTransformer();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The platform default charset is used both to write and to read the bytes, so the text
		// decodes back to the same characters.
		OutputStreamWriter osw = new OutputStreamWriter(baos, Charset.defaultCharset());
		transformer.transform(new DOMSource(node), new StreamResult(osw));
		// Closing the writer flushes its buffered characters into baos; without it toByteArray
		// could return truncated XML.
		osw.close();
		baos.close();
		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		InputStreamReader isr = new InputStreamReader(bais, Charset.defaultCharset());

		HttpRestDeliveryProperties hrdp = JAXB.unmarshal(isr, HttpRestDeliveryProperties.class);
		// With no path attribute, the delivery name serves as the template and the flag records
		// that it was defaulted.
		if (hrdp.urlPathTemplate == null) {
			hrdp.urlPathTemplate = deliveryName;
			hrdp.urlPathTemplateNotSet = true;
		}
		// Explicit urlPartMapper entries are accepted only when the path was defaulted; with an
		// explicit path, positions come from the braces alone.
		if (!hrdp.urlPathTemplateNotSet && hrdp.parameterReplacements != null && !hrdp.parameterReplacements.isEmpty()) {
			throw new TransformerException(com.zenriza.runtime.wsdl.Messages.getString("HttpRestDeliveryProperties.0") + deliveryName //$NON-NLS-1$
					+ com.zenriza.runtime.wsdl.Messages.getString("HttpRestDeliveryProperties.1")); //$NON-NLS-1$
		}

		Map<Integer, String> params = new HashMap<>();
		// For example "/orders/{id}" splits into "", "orders", "{id}", giving static parts 0 to ""
		// and 1 to "orders" and a parameter at position 2. String.split drops trailing empty
		// strings, so a trailing slash adds no segment.
		List<String> list = Arrays.asList(hrdp.urlPathTemplate.split("/")); //$NON-NLS-1$
		int position = -1;
		for (String part : list) {
			position++;
			if (part.startsWith("{") && part.endsWith("}")) { //$NON-NLS-1$ //$NON-NLS-2$
				String current = part.substring(1, part.length() - 1);
				// extra braces mark the segment as literal text rather than a parameter
				if (current.startsWith("{") || current.endsWith("}")) { //$NON-NLS-1$ //$NON-NLS-2$
					// For "{{x}}" the stored literal is "{x}", keeping one pair of braces.
					hrdp.staticParts.put(position, current);
				} else {
					params.put(position, current);
					// A mapper already configured for this position keeps its name and default
					// value; only uncovered positions get a new mapper named after the brace
					// content.
					ParameterReplacement pr = hrdp.getParameterReplacementName(position);
					if (pr == null) {
						pr = new ParameterReplacement();
						pr.name = current;
						pr.position = position;
						if (hrdp.parameterReplacements == null) {
							hrdp.parameterReplacements = new ArrayList<>();
						}
						hrdp.parameterReplacements.add(pr);
					}

				}
			} else {
				hrdp.staticParts.put(position, part);
			}
		}
		return hrdp;
	}

	/**
	 * The segment count must equal static parts plus mappers. Each segment then needs either an
	 * equal literal at its index or a mapper at that index. With the "/orders/{id}" template, "",
	 * "orders", "42" passes (3 = 2 + 1), while "", "users", "42" fails at index 1.
	 */
	public boolean testRequest(List<String> parts) {
		if (parts.size() != staticParts.size() + getParameterReplacementsSize()) {
			return false;
		}
		int position = -1;
		for (String part : parts) {
			position++;
			String staticPart = staticParts.get(position);
			if (staticPart != null && staticPart.equals(part)) {
				continue;
			}
			ParameterReplacement pr = getParameterReplacementName(position);
			if (pr == null) {
				return false;
			}

		}
		return true;
	}

	/**
	 * A null configured type accepts any request. Otherwise the match is whole-string and
	 * case-insensitive, so "application/json; charset=UTF-8" does not match "application/json".
	 */
	public boolean testRequestContentType(String contentType) {
		if (requestContentType == null) {
			return true;
		}
		if (contentType == null) {
			return false;
		}
		return contentType.equalsIgnoreCase(requestContentType);
	}

	/**
	 * A null or empty list accepts every method. Otherwise the method is lowercased before lookup,
	 * so configured entries match only if written in lowercase, and a null method fails here.
	 */
	public boolean testMethod(String method) {
		if (this.methods == null) {
			return true;
		}
		if (this.methods.isEmpty()) {
			return true;
		}
		return this.methods.contains(method.toLowerCase());
	}

	/**
	 * Linear scan that returns the first mapper whose position matches, or null.
	 */
	public ParameterReplacement getParameterReplacementName(int position) {
		if (parameterReplacements != null) {
			for (ParameterReplacement pr : parameterReplacements) {
				if (pr.position == position) {
					return pr;
				}
			}
		}
		return null;
	}

	/**
	 * Bound from urlPartMapper elements and extended by the factory with one entry per brace
	 * segment not already covered.
	 */
	@XmlElement(name = "urlPartMapper")
	private List<ParameterReplacement> parameterReplacements;

	public List<ParameterReplacement> getParameterReplacement() {
		return this.parameterReplacements;
	}

	/**
	 * Matches by exact parameter name and returns the first hit; null when none or no mappers.
	 */
	public ParameterReplacement getParameterReplacement(String name) {
		if (this.parameterReplacements == null) {
			return null;
		}
		for (ParameterReplacement pr : this.parameterReplacements) {
			if (pr.name != null && pr.name.equals(name)) {
				return pr;
			}
		}
		return null;
	}

	/**
	 * Counts the mappers for testRequest and treats a missing list as zero.
	 */
	int getParameterReplacementsSize() {
		return this.parameterReplacements == null ? 0 : this.parameterReplacements.size();
	}

	/**
	 * Maps segment index to literal text; filled only by the factory.
	 */
	Map<Integer, String> staticParts = new HashMap<>();

	@XmlAccessorType(XmlAccessType.FIELD)

	public static class ParameterReplacement {

		@XmlAttribute(name = "parameterName", required = true)
		private String name;
		@XmlAttribute(name = "urlPartPosition", required = true)
		private int position;
		@XmlAttribute(name = "defaultValue", required = false)
		private String value;

		/**
		 * @return the position
		 */
		public int getPosition() {
			return position;
		}

		/**
		 * @return the value
		 */
		public String getValue() {
			return value;
		}

		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}

	}

	@XmlElement(name = "requestBodyMapper", required = false)
	private BodyMapper requestBodyMapper;
	@XmlElement(name = "responseBodyMapper", required = false)
	private BodyMapper responseBodyMapper;

	public BodyMapper getRequestBodyMapper() {
		return this.requestBodyMapper;
	}

	public BodyMapper getResponseBodyMapper() {
		return this.responseBodyMapper;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class BodyMapper {
		@XmlAttribute(name = "parameterName", required = false)
		private String parameterName;

		@XmlAttribute(name = "defaultValue", required = false)
		private String value;

		@XmlAttribute(name = "charset", required = false)
		private String charset;

		public String getValue() {
			return this.value;
		}

		public String getParameterName() {
			return this.parameterName;
		}

		public String getCharset() {
			return this.charset;
		}

		/**
		 * Encodes with the named charset when set, otherwise the platform default. An unknown
		 * charset name throws UnsupportedEncodingException, and a null value yields null.
		 */
		public byte[] getValueBytes() throws UnsupportedEncodingException {
			if (this.value != null) {
				if (this.charset != null) {
					return this.value.getBytes(this.charset);
				} else {
					return this.value.getBytes();
				}
			}
			return null;
		}
	}

	@XmlElement(name = "responseHeaderMapper")
	private List<ResponseParameterHeader> outputHeaderMapper;

	@XmlElement(name = "requestHeaderMapper")
	private List<RequestParameterHeader> inputHeaderMapper;

	@XmlElement(name = "responseCodeMapper", required = false)
	private BodyMapper responseCodeMapper;

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class RequestParameterHeader {
		@XmlAttribute(name = "headerName", required = true)
		private String headerName;

		@XmlAttribute(name = "parameterName", required = true)
		private String parameterName;

		/**
		 * When false, the default, header names match regardless of case in equals.
		 */
		@XmlAttribute(name = "caseSensitive", required = false)
		private boolean caseSensitive = false;

		/**
		 * @return the headerName
		 */
		public String getHeaderName() {
			return this.headerName;
		}

		/**
		 * @return the parameterName
		 */
		public String getParameterName() {
			return this.parameterName;
		}

		@XmlAttribute(name = "defaultValue", required = false)
		private String value;

		/**
		 * @return the value
		 */
		public String getValue() {
			return this.value;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			// Keeps identity hashing; equals below also accepts plain strings.
			return super.hashCode();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			// Against a String, an entry is equal when its header name matches the string, exactly
			// if caseSensitive is set and ignoring case otherwise; a null header name never
			// matches a string.
			if (obj instanceof String) {
				String key = (String) obj;
				if (this.headerName != null && (this.caseSensitive && this.headerName.equals(key) || (!this.caseSensitive && this.headerName.equalsIgnoreCase(key)))) {
					return true;
				}
				return false;
			}
			return super.equals(obj);
		}

	}

	public boolean extractRequestInf() {
		return extractRequestInf;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class ResponseParameterHeader {
		@XmlAttribute(name = "headerName", required = true)
		private String headerName;

		@XmlAttribute(name = "parameterName", required = false)
		private String parameterName;

		@XmlAttribute(name = "defaultValue", required = false)
		private String value;

		/**
		 * @return the headerName
		 */
		public String getHeaderName() {
			return this.headerName;
		}

		/**
		 * @return the parameterName
		 */
		public String getParameterName() {
			return this.parameterName;
		}

		/**
		 * @return the value
		 */
		public String getValue() {
			return this.value;
		}
	}

	public String getRequestContentType() {
		return this.requestContentType;
	}

	public boolean isUrlPathTemplateNotSet() {
		return this.urlPathTemplateNotSet;
	}

	@XmlAttribute(name = "extractRequestInfo", required = false)
	boolean extractRequestInf = false;

	/**
	 * As a list-valued attribute, JAXB reads this from whitespace-separated tokens.
	 */
	@XmlAttribute(name = "methods", required = false)
	List<String> methods;

	@XmlAttribute(name = "path", required = false)
	String urlPathTemplate;

	/**
	 * Set only by the factory, when the path attribute was absent.
	 */
	boolean urlPathTemplateNotSet;

	@XmlAttribute(name = "tags", required = false)
	Set<String> tags;

	/**
	 * Looks up by parameter name rather than header name and returns null for a null key or no
	 * match.
	 */
	public RequestParameterHeader getInputHeaderParameterName(String key) {
		if (key == null) {
			return null;
		}
		if (this.inputHeaderMapper != null) {
			for (RequestParameterHeader pr : this.inputHeaderMapper) {
				if (pr.getParameterName() != null && pr.getParameterName().equals(key)) {
					return pr;
				}
			}
		}
		return null;
	}

	public List<RequestParameterHeader> getInputHeaderMapper() {
		return inputHeaderMapper;
	}

	public List<ResponseParameterHeader> getOutputHeaderMapper() {
		return outputHeaderMapper;
	}

	public BodyMapper getResponseCodeMapper() {
		return responseCodeMapper;
	}

	/**
	 * Returns an empty list instead of null when no methods attribute was given.
	 */
	public Collection<String> getMethods() {
		if (methods == null) {
			return Collections.EMPTY_LIST;
		}
		return methods;
	}

	/**
	 * Returns an empty set instead of null when no tags attribute was given.
	 */
	public Set<String> getTags() {
		if (tags == null) {
			return Collections.EMPTY_SET;
		}
		return tags;
	}

	public String getPathTemplate() {
		return this.urlPathTemplate;
	}

	/**
	 * When null, testRequestContentType accepts any content type.
	 */
	@XmlAttribute(name = "requestContentType", required = false)
	String requestContentType;
}
