package com.zenriza.engine.core;

import java.io.OutputStream;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;

public interface IXmlUtils
{
	XMLStreamWriter xmlStreamWriterToXmlEventWriter(XMLEventWriter writer);

	void xmlReaderToContentHandler(XMLEventReader reader, ContentHandler handler) throws XMLStreamException, SAXException;

	Document stringToDOMDocument(String xmlDef) throws EngineExceptionI;

	IDatatypeConverter getDatatypeConverter() throws Exception;

	String escapeXML(String value);

	String unescapeXML(String string);

	void serializeFromJavaObject(Object o, OutputStream os, String attributePrefix, String nillablePrefix, String rootNodeName) throws XMLStreamException;
}
