/*
 * Writes a tree of Java maps, lists, strings and other objects as XML elements through a StAX
 * stream writer. The Object overload dispatches on runtime type, and each map, list or scalar
 * overload recurses back through it for nested values. The isRoot flag persists across calls, so
 * the xsi namespace is declared only once, on the first element written.
 */
package com.zenriza.engine.common.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

class XMLSerializer {

	XMLStreamWriter writer;
	String attributePrefix;
	String nillablePrefix;
	String xsiPrefix = "xsi";

	final static String XSI_URI = "http://www.w3.org/2001/XMLSchema-instance";

	boolean isRoot = true;


	XMLSerializer(XMLStreamWriter writer, String attributePrefix, String nillablePrefix) {
		super();
		this.writer = writer;
		this.attributePrefix = attributePrefix;
		this.nillablePrefix = nillablePrefix;
	}

	@SuppressWarnings("unchecked")
	void serialize(Object node, String parentKey) throws XMLStreamException  {

		if (node instanceof String) {
			serialize((String) node, parentKey);
		} else if (node instanceof Map) {
			// Map keys that start with the attribute prefix become attributes of the element, and
			// the other keys become child elements.
			serialize((Map<String, Object>) node, parentKey);
		} else if (node instanceof List) {
			serialize((List<Object>) node, parentKey);
		} else {

			String nodeToWrite = null;
			if (node != null) {
				// Values that are not strings, maps or lists are written as their toString text,
				// and null stays null.
				nodeToWrite = node.toString();
			}
			serialize(nodeToWrite, parentKey);
		}



	}

	/**
	 * A null key writes no element, so its content goes straight into the enclosing element.
	 */
	void writeStartElement(String key) throws XMLStreamException {
		if (key != null) {
			writer.writeStartElement(key);
			if (isRoot) {
				isRoot = false;
				writer.writeNamespace(xsiPrefix, XSI_URI);
			}
		}

	}

	void writeEndElement(String key) throws XMLStreamException {
		if (key != null) {
			writer.writeEndElement();
		}

	}


	void serialize(String value, String parentKey) throws XMLStreamException  {
		// With nillable prefix "~", the key "~age" with a null value gives an empty age element
		// carrying xsi:nil="true", while a null value under a plain key writes nothing.
		boolean isNillable = parentKey.startsWith(nillablePrefix);
		if (isNillable) {
			parentKey = parentKey.substring(nillablePrefix.length());
		}

		if (value != null) {
			writeStartElement(parentKey);
			writer.writeCharacters(value);
			writeEndElement(parentKey);
		} else {
			if (isNillable) {
				writeStartElement(parentKey);
				writer.writeAttribute(xsiPrefix, XSI_URI, "nil", "true");
				writeEndElement(parentKey);
			}
		}
	}

	void serialize(Map<String, Object> node, String parentKey) throws XMLStreamException  {
		writeStartElement(parentKey);

		// Attributes must follow the start tag before any child content, so this pass writes them
		// and only collects child keys for the second loop.
		List<String> childKeys = new ArrayList<String>();
		Iterator<String> iterKeys = node.keySet().iterator();
		while(iterKeys.hasNext()) {
			String key = iterKeys.next();
			Object child = node.get(key);
			if (key.startsWith(attributePrefix)) {
				// C'est un attribut
				if (child != null) {
					writer.writeAttribute(key.substring(attributePrefix.length()), child.toString());
				}
				continue;
			} else {
				childKeys.add(key);
			}

		}
		for (String key : childKeys) {
			serialize(node.get(key), key);
		}
		writeEndElement(parentKey);

	}

	void serialize(List<Object> node, String parentKey)  throws XMLStreamException  {
		// Each item reuses parentKey, so a list becomes repeated sibling elements; an empty list
		// writes nothing.
		for(int i = 0; i < node.size(); i++) {
			Object child = node.get(i);
			serialize(child, parentKey);
		}
	}



}
