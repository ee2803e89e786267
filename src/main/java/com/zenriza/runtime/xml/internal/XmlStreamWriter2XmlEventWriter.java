/*
 * Adapts the stream-style XML writing interface to an event writer: each write call builds an
 * event with one factory and adds it to the wrapped writer. Element names are kept on a stack, so
 * writeEndElement and writeEndDocument can build matching end events, which the event model needs
 * but the stream calls do not supply. An empty element is started like any other and flagged; the
 * next event sent through add, or an end call, emits its end event first. Attributes and
 * namespaces skip that step, so they attach to the latest start element.
 */
package com.zenriza.runtime.xml.internal;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.XMLEvent;

/**
 * An XMLStreamWriter that turns each write into events added to the XMLEventWriter it wraps.
 */
public class XmlStreamWriter2XmlEventWriter implements XMLStreamWriter {

	/**
	 * Receives every event; prefix lookups, namespace context, flush and close are passed straight
	 * to it.
	 */
	private final XMLEventWriter writer;
	private final XMLEventFactory factory = XMLEventFactory.newInstance();
	/**
	 * Names of started elements not yet ended, innermost on top; an empty element stays here until
	 * closeEmptyElement pops it.
	 */
	private final Deque<QName> openElements = new ArrayDeque<QName>();
	/**
	 * Set from writeEmptyElement until the next event or end call. At most one empty element is
	 * pending, because starting another one goes through add, which closes the first.
	 */
	private boolean emptyElementOpen = false;

	public XmlStreamWriter2XmlEventWriter(XMLEventWriter writer) {
		this.writer = writer;
	}

	/**
	 * Closing a pending empty element first keeps content out of it: writeEmptyElement("a")
	 * followed by writeCharacters("x") gives <a></a>x, not <a>x</a>.
	 */
	private void add(XMLEvent event) throws XMLStreamException {
		closeEmptyElement();
		writer.add(event);
	}

	private void closeEmptyElement() throws XMLStreamException {
		if (emptyElementOpen) {
			emptyElementOpen = false;
			endTopElement();
		}
	}

	private void endTopElement() throws XMLStreamException {
		// Raised when an end call has no element left to close, for example one writeEndElement
		// more than there were start calls.
		if (openElements.isEmpty()) {
			throw new XMLStreamException("No open element to end");
		}
		// The end event reuses the popped start name, so its prefix and namespace match the start
		// tag; no namespace list is passed.
		writer.add(factory.createEndElement(openElements.pop(), null));
	}

	private String prefixOf(String namespaceURI) throws XMLStreamException {
		// Asks the wrapped writer for a prefix already bound to the URI. An unbound or null URI
		// gives the empty prefix, so the name goes out unprefixed.
		String prefix = namespaceURI == null ? null : writer.getPrefix(namespaceURI);
		return prefix == null ? "" : prefix;
	}

	private void startElement(String prefix, String localName, String namespaceURI, boolean empty) throws XMLStreamException {
		// A null namespace or prefix is stored as the empty string, meaning no namespace and no
		// prefix; QName refuses a null prefix.
		QName name = new QName(namespaceURI == null ? "" : namespaceURI, localName, prefix == null ? "" : prefix);
		// The start event goes out before the name is pushed, and add first ends any pending empty
		// element. As a result, back-to-back empty elements become siblings, not nested.
		add(factory.createStartElement(name, null, null));
		openElements.push(name);
		emptyElementOpen = empty;
	}

	/**
	 * Writes a line break as character data.
	 */
	public void writeNewLineCharacter() throws XMLStreamException {
		add(factory.createCharacters("\n"));
	}

	public void writeStartElement(String localName) throws XMLStreamException {
		// No namespace and no prefix; the one-argument form never looks up a bound prefix.
		startElement("", localName, "", false);
	}

	public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException {
		startElement(prefixOf(namespaceURI), localName, namespaceURI, false);
	}

	public void writeStartElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
		startElement(prefix, localName, namespaceURI, false);
	}

	public void writeEmptyElement(String namespaceURI, String localName) throws XMLStreamException {
		startElement(prefixOf(namespaceURI), localName, namespaceURI, true);
	}

	public void writeEmptyElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
		startElement(prefix, localName, namespaceURI, true);
	}

	public void writeEmptyElement(String localName) throws XMLStreamException {
		startElement("", localName, "", true);
	}

	public void writeEndElement() throws XMLStreamException {
		// Ends a pending empty element first, then the element around it: writeEmptyElement("b")
		// inside <a>, then writeEndElement, gives <a><b></b></a>.
		closeEmptyElement();
		endTopElement();
	}

	public void writeEndDocument() throws XMLStreamException {
		closeEmptyElement();
		// Ends every element still open, innermost first, so callers may leave out the trailing
		// writeEndElement calls.
		while (!openElements.isEmpty()) {
			endTopElement();
		}
		// Added directly, since nothing can be pending once the loop has emptied the stack.
		writer.add(factory.createEndDocument());
	}

	public void close() throws XMLStreamException {
		writer.close();
	}

	public void flush() throws XMLStreamException {
		writer.flush();
	}

	public void writeAttribute(String localName, String value) throws XMLStreamException {
		// Added directly, not through add, so the attribute joins the element just started, even a
		// pending empty one.
		writer.add(factory.createAttribute(localName, value));
	}

	public void writeAttribute(String prefix, String namespaceURI, String localName, String value) throws XMLStreamException {
		writer.add(factory.createAttribute(prefix == null ? "" : prefix, namespaceURI == null ? "" : namespaceURI, localName, value));
	}

	public void writeAttribute(String namespaceURI, String localName, String value) throws XMLStreamException {
		writeAttribute(prefixOf(namespaceURI), namespaceURI, localName, value);
	}

	public void writeNamespace(String prefix, String namespaceURI) throws XMLStreamException {
		// A null, empty or xmlns prefix is written as a default namespace declaration rather than
		// a prefixed one.
		if (prefix == null || prefix.isEmpty() || "xmlns".equals(prefix)) {
			writeDefaultNamespace(namespaceURI);
		} else {
			writer.add(factory.createNamespace(prefix, namespaceURI));
		}
	}

	public void writeDefaultNamespace(String namespaceURI) throws XMLStreamException {
		writer.add(factory.createNamespace(namespaceURI));
	}

	public void writeComment(String data) throws XMLStreamException {
		add(factory.createComment(data));
	}

	public void writeProcessingInstruction(String target) throws XMLStreamException {
		// Empty data gives a processing instruction with only a target.
		writeProcessingInstruction(target, "");
	}

	public void writeProcessingInstruction(String target, String data) throws XMLStreamException {
		add(factory.createProcessingInstruction(target, data));
	}

	public void writeCData(String data) throws XMLStreamException {
		add(factory.createCData(data));
	}

	public void writeDTD(String dtd) throws XMLStreamException {
		add(factory.createDTD(dtd));
	}

	public void writeEntityRef(String name) throws XMLStreamException {
		add(factory.createEntityReference(name, null));
	}

	public void writeStartDocument() throws XMLStreamException {
		add(factory.createStartDocument());
	}

	public void writeStartDocument(String version) throws XMLStreamException {
		add(factory.createStartDocument("UTF-8", version));
	}

	public void writeStartDocument(String encoding, String version) throws XMLStreamException {
		add(factory.createStartDocument(encoding, version));
	}

	public void writeCharacters(String text) throws XMLStreamException {
		add(factory.createCharacters(text));
	}

	public void writeCharacters(char[] text, int start, int len) throws XMLStreamException {
		// Copies len chars starting at start; bounds outside the array throw
		// IndexOutOfBoundsException.
		writeCharacters(new String(text, start, len));
	}

	public String getPrefix(String uri) throws XMLStreamException {
		return writer.getPrefix(uri);
	}

	public void setPrefix(String prefix, String uri) throws XMLStreamException {
		writer.setPrefix(prefix, uri);
	}

	public void setDefaultNamespace(String uri) throws XMLStreamException {
		writer.setDefaultNamespace(uri);
	}

	public void setNamespaceContext(NamespaceContext context) throws XMLStreamException {
		writer.setNamespaceContext(context);
	}

	public NamespaceContext getNamespaceContext() {
		return writer.getNamespaceContext();
	}

	public Object getProperty(String name) throws IllegalArgumentException {
		// No properties are supported; every name is refused, with the name as the message.
		throw new IllegalArgumentException(name);
	}
}
