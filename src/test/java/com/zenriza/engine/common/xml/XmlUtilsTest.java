package com.zenriza.engine.common.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.XMLEvent;

import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class XmlUtilsTest {

	final XmlUtils utils = new XmlUtils();

	static XMLEventReader reader(String xml) throws Exception {
		return XMLInputFactory.newInstance().createXMLEventReader(new StringReader(xml));
	}

	@Test
	void textualXmlSortsNodesAndSkipsIgnoredPaths() throws Exception {
		Map<String, String> attributes = new LinkedHashMap<>();
		String xml = "<r b='2' a='1'><x>t</x><skip k='v'><y>u</y></skip><![CDATA[ ]]></r>";
		String text = XmlUtils.getTextualXml(new ByteArrayInputStream(xml.getBytes()), List.of("r/skip", "r/@b"), attributes::put);
		assertEquals("r @a=1\n \nr/skip/y\nu\nr/x\nt", text);
		assertEquals(Map.of("r/@b", "2", "r/@a", "1"), attributes);
	}

	@Test
	void eventsReachAContentHandler() throws Exception {
		StringBuilder calls = new StringBuilder();
		utils.xmlReaderToContentHandler(reader("<a x='1'>hi<b/></a>"), new DefaultHandler() {
			public void startDocument() {
				calls.append("[doc");
			}

			public void startElement(String uri, String localName, String qName, Attributes atts) {
				calls.append("<").append(qName).append(atts.getLength() > 0 ? " x=" + atts.getValue("x") + atts.getValue(0) : "").append(">");
			}

			public void characters(char[] ch, int start, int length) {
				calls.append(ch, start, length);
			}

			public void endElement(String uri, String localName, String qName) {
				calls.append("</").append(qName).append(">");
			}

			public void endDocument() {
				calls.append("doc]");
			}
		});
		assertEquals("[doc<a x=11>hi<b></b></a>doc]", calls.toString());
	}

	@Test
	void prefixedNamesAndAbsentAttributesReachAContentHandler() throws Exception {
		StringBuilder calls = new StringBuilder();
		utils.xmlReaderToContentHandler(reader("<p:a xmlns:p='urn:p' x='1'/>"), new DefaultHandler() {
			public void startElement(String uri, String localName, String qName, Attributes atts) {
				calls.append("<").append(qName).append(" ").append(atts.getValue("y")).append(">");
			}

			public void endElement(String uri, String localName, String qName) {
				calls.append("</").append(qName).append(">");
			}
		});
		assertEquals("<p:a null></p:a>", calls.toString());
	}

	@Test
	void parsesDomTextThatDeclaresAnotherEncoding() throws Exception {
		String xml = "<?xml version='1.0' encoding='ISO-8859-1'?><a>\u00e9t\u00e9</a>";
		assertEquals("\u00e9t\u00e9", utils.stringToDOMDocument(xml).getDocumentElement().getTextContent());
	}

	@Test
	void eventsReachAnEventWriterThroughAStreamWriter() throws Exception {
		StringWriter out = new StringWriter();
		XMLStreamWriter writer = utils.xmlStreamWriterToXmlEventWriter(XMLOutputFactory.newInstance().createXMLEventWriter(out));
		XMLEvent newLine = (XMLEvent) Proxy.newProxyInstance(XMLEvent.class.getClassLoader(), new Class<?>[] { XMLEvent.class }, (p, m, a) -> 99);
		XMLEventReader reader = reader("<a x='1'>t<b/><![CDATA[c]]></a>");
		while (reader.hasNext()) {
			XMLEvent event = reader.nextEvent();
			XmlUtils.writeXMLEventToXMLStreamWriter(event, writer);
			if (event.isStartElement()) {
				XmlUtils.writeXMLEventToXMLStreamWriter(newLine, writer);
			}
		}
		writer.flush();
		assertEquals("<?xml version='1.0'?><a x=\"1\">\nt<b>\n</b>c</a>", out.toString());
	}

	@Test
	void plainAttributesReachTheDefaultStreamWriter() throws Exception {
		StringWriter out = new StringWriter();
		XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
		XMLEventReader reader = reader("<order id=\"7\"><line qty=\"2\">tea</line></order>");
		while (reader.hasNext()) {
			XmlUtils.writeXMLEventToXMLStreamWriter(reader.nextEvent(), writer);
		}
		writer.flush();
		assertTrue(out.toString().endsWith("?><order id=\"7\"><line qty=\"2\">tea</line></order>"), out.toString());
	}

	@Test
	void escapesAndSerializesJavaObjects() throws Exception {
		String escaped = utils.escapeXML("<a & 'b'>\u0001");
		assertEquals("&lt;a &amp; &apos;b&apos;&gt;&#1;", escaped);
		assertEquals("<a & 'b'>\u0001", utils.unescapeXML(escaped));

		Map<String, Object> root = new LinkedHashMap<>();
		root.put("@id", 7);
		root.put("@none", null);
		root.put("item", List.of("a", "b"));
		root.put("~nil", null);
		root.put("skipped", null);
		root.put("child", Map.of("n", 5));
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		utils.serializeFromJavaObject(root, os, "@", "~", "root");
		assertEquals("<root xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" id=\"7\"><item>a</item><item>b</item>"
				+ "<nil xsi:nil=\"true\"/><child><n>5</n></child></root>", os.toString());
	}

	@Test
	void attributesAfterChildKeysStayOnTheirElement() throws Exception {
		Map<String, Object> root = new LinkedHashMap<>();
		root.put("child", "c");
		root.put("@id", 7);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		utils.serializeFromJavaObject(root, os, "@", "~", "root");
		assertEquals("<root xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" id=\"7\"><child>c</child></root>", os.toString());
	}

	@Test
	void datatypeConverterIsFoundThroughTheServiceLoader() throws Exception {
		assertInstanceOf(DatatypeConverterWrapper.class, utils.getDatatypeConverter());
		assertEquals(42, utils.getDatatypeConverter().parseInt("42"));
		assertEquals("0AFF", utils.getDatatypeConverter().printHexBinary(new byte[] { 10, -1 }));
	}
}
