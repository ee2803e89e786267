/*
 * Groups XML helpers behind the engine's IXmlUtils: replaying StAX events to SAX handlers and
 * stream writers, parsing a string into a DOM document, building a sorted text digest of a
 * document, escaping, and writing Java object trees through XMLSerializer. The _Attributes adapter
 * presents a StAX start element's attributes as SAX Attributes. Both event bridges use it,
 * together with qName. getTextualXml builds Node records while reading, then sorts and prints
 * them. The datatype converter is looked up once and cached under a lock.
 */
package com.zenriza.engine.common.xml;

import com.ctc.wstx.stax.WstxInputFactory;
import com.zenriza.engine.core.IDatatypeConverter;
import com.zenriza.engine.core.IXmlUtils;
import com.zenriza.engine.core.module.classloader.ClassLoaderServiceProvider;
import com.zenriza.runtime.xml.internal.XmlStreamWriter2XmlEventWriter;
import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlUtils implements IXmlUtils {

	static class Node implements Comparable<Node> {

		String name;
		List<Node> list = new ArrayList<Node>();
		List<String> attributes = new ArrayList<String>();
		String text;
		public Node parent;
		private String path;

		/**
		 * Joins names from the top down with "/" and stops at an ancestor with no name, so parent
		 * must be set before this call. For nameless holder > a > b the path is "a/b".
		 */
		void setName(String name) {
			this.name = name;
			StringBuilder sb = new StringBuilder();
			Node current = this;
			while(true) {
				if (current == null) break;
				if (current.name == null) break;
				if (sb.length() == 0) {
					sb.insert(0, current.name);
				} else {
					sb.insert(0, current.name+"/");
				}
				current = current.parent;
			}
			path = sb.toString();
		}

		String getRowId() {
			StringBuilder sb = new StringBuilder();
			sb.append(path);
			if (!attributes.isEmpty()) {
				Collections.sort(attributes);
				for (String str : attributes) {
					sb.append(" ");
					sb.append(str);
				}
			}
			return sb.toString();
		}

		/**
		 * Nodes sort by path, then by attributes. Collections.sort is stable, so source order
		 * matters only among nodes with equal row ids.
		 */
		@Override
		public int compareTo(Node other) {
			return this.getRowId().compareTo(other.getRowId());
		}
	}

	private static final Logger LOGGER = LogManager.getLogger(XmlUtils.class);

	public static class _Attributes implements Attributes {

		/**
		 * Maps each attribute's QName to its position in list; a repeated name keeps its last
		 * position.
		 */
		Map<QName, Integer> index = new HashMap<QName, Integer>();
		List<Attribute> list = new LinkedList<Attribute>();

		public _Attributes(Iterator<Attribute> attributes) {
			int i = 0;
			if (null != attributes) {
				while (attributes.hasNext()) {
					Attribute currentAttr = attributes.next();
					list.add(currentAttr);
					index.put(currentAttr.getName(), i++);
				}
			}
		}

		public int getLength() {
			return list.size();
		}

		/**
		 * The positional getters for URI, local name and qualified name throw on an out-of-range
		 * position, whereas getType and getValue return null.
		 */
		public String getURI(int position) {
			return list.get(position).getName().getNamespaceURI();
		}

		public String getLocalName(int position) {
			return list.get(position).getName().getLocalPart();
		}

		public String getQName(int position) {
			return qName(list.get(position).getName());
		}

		public String getType(int position) {
			return position < 0 || position >= list.size() ? null : list.get(position).getDTDType();
		}

		public String getValue(int position) {
			return position < 0 || position >= list.size() ? null : list.get(position).getValue();
		}

		public int getIndex(String uri, String localName) {
			return getIndex(new QName(uri, localName));
		}

		/**
		 * An unknown name gives -1, which the by-name getType and getValue turn into null through
		 * their range check.
		 */
		public int getIndex(QName name) {
			Integer localIndex = index.get(name);
			if (localIndex == null) {
				return -1;
			}
			return localIndex;
		}

		/**
		 * The whole string becomes the local part with no namespace, so it matches only an
		 * unqualified attribute with exactly that local name.
		 */
		public int getIndex(String qName) {
			return getIndex(new QName(qName));
		}

		public String getType(String uri, String localName) {
			return getType(getIndex(uri, localName));
		}

		public String getType(String qName) {
			return getType(getIndex(qName));
		}

		public String getValue(String uri, String localName) {
			return getValue(getIndex(uri, localName));
		}

		public String getValue(String qName) {
			return getValue(getIndex(qName));
		}
	}

	/**
	 * Prefix "xs" with local part "element" gives "xs:element"; an empty prefix gives the local
	 * part alone.
	 */
	static String qName(QName name) {
		return name.getPrefix().isEmpty() ? name.getLocalPart() : name.getPrefix() + ":" + name.getLocalPart(); //$NON-NLS-1$
	}

	public XMLStreamWriter xmlStreamWriterToXmlEventWriter(XMLEventWriter writer) {
		return new XmlStreamWriter2XmlEventWriter(writer);
	}

	/**
	 * Pulls every remaining event and replays element, document and character events as SAX
	 * callbacks. Other event types, such as comments, are skipped.
	 */
	public void xmlReaderToContentHandler(XMLEventReader reader, ContentHandler handler) throws XMLStreamException, SAXException {

		while(true) {
			if (!reader.hasNext()) break;
			XMLEvent event = reader.nextEvent();

			switch (event.getEventType()) {
			case XMLEvent.START_ELEMENT:
				StartElement se = event.asStartElement();
				QName name = se.getName();
				Attributes attrs = new _Attributes(se.getAttributes());
				handler.startElement(name.getNamespaceURI(), name.getLocalPart(), qName(name), attrs);
				break;
			case XMLEvent.START_DOCUMENT:
				handler.startDocument();
				break;
			case XMLEvent.CHARACTERS:
			case XMLEvent.CDATA:
				Characters cha = event.asCharacters();
				// Empty character data is not passed on, and CDATA arrives at the handler as plain
				// characters.
				if (cha.getData().length() > 0) {
					handler.characters(cha.getData().toCharArray(), 0, cha.getData().length());
				}
				break;
			case XMLEvent.END_ELEMENT:
				EndElement ee = event.asEndElement();
				name = ee.getName();
				handler.endElement(name.getNamespaceURI(), name.getLocalPart(), qName(name));
				break;
			case XMLEvent.END_DOCUMENT:
				handler.endDocument();
				break;
			}

		}
	}

	/**
	 * END_ELEMENT needs no name here because the writer closes its own most recently opened
	 * element.
	 */
	public static void writeXMLEventToXMLStreamWriter(XMLEvent event, XMLStreamWriter writer) throws XMLStreamException {

		switch (event.getEventType()) {
		case XMLEvent.START_ELEMENT:
			StartElement se = event.asStartElement();
			QName name = se.getName();
			Attributes attrs = new _Attributes(se.getAttributes());
			if (name.getNamespaceURI() != null) {
				if (name.getPrefix() != null) {
					writer.writeStartElement(name.getPrefix(), name.getLocalPart(), name.getNamespaceURI());
				} else {
					writer.writeStartElement(name.getNamespaceURI(), name.getLocalPart());
				}
			} else {
				writer.writeStartElement(name.getLocalPart());
			}
			for (int i = 0; i < attrs.getLength(); i++) {
				if (attrs.getURI(i) == null || attrs.getURI(i).isEmpty()) {
					writer.writeAttribute(attrs.getLocalName(i), attrs.getValue(i));
				} else {
					writer.writeAttribute(attrs.getURI(i), attrs.getLocalName(i), attrs.getValue(i));
				}
			}
			break;
		case XMLEvent.START_DOCUMENT:
			writer.writeStartDocument();
			break;
		case XMLEvent.CHARACTERS:
		case XMLEvent.CDATA:
			Characters cha = event.asCharacters();
			if (cha.getData().length() > 0) {
				writer.writeCharacters(cha.getData());
			}
			break;

		case XMLEvent.END_ELEMENT:
			writer.writeEndElement();
			break;

		case XMLEvent.END_DOCUMENT:
			writer.writeEndDocument();
			break;
		// custom line break event
		case 99:
			if (writer instanceof XmlStreamWriter2XmlEventWriter) {
				((XmlStreamWriter2XmlEventWriter) writer).writeNewLineCharacter();
			}
			break;

		}
	}


	public org.w3c.dom.Document stringToDOMDocument(String xmlDef) throws EngineExceptionI {
		try {

			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			// The string is encoded as UTF-8 bytes and the source declares UTF-8, so the parser
			// decodes with the same charset.
			InputSource source = new InputSource(new ByteArrayInputStream(xmlDef.getBytes(StandardCharsets.UTF_8)));
			source.setEncoding("UTF-8"); //$NON-NLS-1$
			return docBuilder.parse(source);
		} catch (Exception e) {
			throw new EngineExceptionI(e);
		}
	}

	public static String getTextualXml(InputStream is, Collection<String> ignorePaths, AttributeListener listener) throws XMLStreamException {

		XMLEventReader reader = null;
		try {
			Set<String> filter = new HashSet<String>();
			for (String f : ignorePaths) {
				filter.add(f);
			}

           WstxInputFactory factory = null;
			try {
                factory = new WstxInputFactory();
			} catch (Exception e) {
				throw new RuntimeException(Messages.getString("XmlUtils.0") + Thread.currentThread().getContextClassLoader(), e); //$NON-NLS-1$
			}
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

			reader = factory.createXMLEventReader(is, "UTF-8");

			List<Node> allNodes = new ArrayList<Node>();
			// The holder has no name, which ends the upward walk in setName, so a top-level
			// element's path is just its own name.
			Node root = new Node();
			Node current = root;
			while(reader.hasNext()) {
				XMLEvent event = reader.nextEvent();
				if (event.isStartElement()) {
					StartElement se = event.asStartElement();
					Node parent = current;

					current = new Node();
					current.parent = parent;
					current.setName(se.getName().getLocalPart());
					// A filtered element is left out and its attributes are not read. It still
					// becomes current, so its end event steps back to the right parent.
					if (!filter.contains(current.path)) {
						allNodes.add(current);

						Iterator<Attribute> it = se.getAttributes();
						while(it.hasNext()) {
							Attribute attr = it.next();

							String path = current.path + "/@"+attr.getName().getLocalPart();  //$NON-NLS-1$
							if (!filter.contains(path)) {
								String str = "@"+attr.getName().getLocalPart()+"="+attr.getValue(); //$NON-NLS-1$ //$NON-NLS-2$
								current.attributes.add(str);
							}

							listener.attribute(path, attr.getValue());

						}
					}

				} else if (event.isEndElement()) {
					current = current.parent;
				} else if (event.isCharacters()) {
					Characters chars = event.asCharacters();
					// Whitespace-only text is ignored unless it is CDATA, and a later qualifying
					// chunk in the same element replaces the earlier one.
					if (chars.isCData() || (chars.getData() != null && !chars.getData().trim().isEmpty())) {
						current.text = chars.getData();
					}
				}
			}
			Collections.sort(allNodes);


			StringBuilder sb = new StringBuilder();

			// The check on i puts a newline between rows but none before the first row or after
			// the last.
			int i = 0;
			for (Node node : allNodes) {
				if (i > 0) {
					sb.append("\n"); //$NON-NLS-1$
				}
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug(node.getRowId());
				}
				sb.append(node.getRowId());
				if (node.text != null){
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug(node.text);
					}
					sb.append("\n"); //$NON-NLS-1$
					sb.append(node.text);
				}

				i++;
			}
			return sb.toString();


		} finally {
			if (reader != null) {
				reader.close();
			}
		}

	}


	/**
	 * Filled on the first call to getDatatypeConverter and guarded by lockDatatypeConverter.
	 */
	IDatatypeConverter wrapped = null;
	Object lockDatatypeConverter = new Object();

	public IDatatypeConverter getDatatypeConverter() throws Exception {
		synchronized(lockDatatypeConverter) {
			if (wrapped == null) {
				// Uses the class loader registered as "internal" and keeps the first provider the
				// ServiceLoader yields.
				ClassLoader cl = ClassLoaderServiceProvider.instance().getClassLoader("internal");
				ServiceLoader<IDatatypeConverter> serviceLoader = ServiceLoader.load(IDatatypeConverter.class, cl);
				java.util.Iterator<IDatatypeConverter> it = serviceLoader.iterator();
				if (!it.hasNext()) {
					// When no provider exists nothing is cached, so a later call tries the lookup
					// again.
					throw new RuntimeException(Messages.getString("XmlUtils.1")); //$NON-NLS-1$
				}
				wrapped = it.next();
			}
		}
		return wrapped;
	}

	public interface AttributeListener {
		void attribute(String path, String value);
	}

	public String escapeXML(String value) {
		return StringEscapeUtils.escapeXml11(value);
	}


	public String unescapeXML(String string) {
		return StringEscapeUtils.unescapeXml(string);
	}

	public void serializeFromJavaObject(Object o, OutputStream os, String attributePrefix, String nillablePrefix, String rootNodeName) throws XMLStreamException {
		// No start or end document is written, so the output has no XML declaration. Per the StAX
		// contract, closing the writer does not close os.
		XMLOutputFactory output = XMLOutputFactory.newInstance();
		XMLStreamWriter writer = output.createXMLStreamWriter(os);
		XMLSerializer serializer = new XMLSerializer(writer, attributePrefix, nillablePrefix);
		serializer.serialize(o, rootNodeName);
		writer.close();
	}

}
