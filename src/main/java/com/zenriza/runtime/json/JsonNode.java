package com.zenriza.runtime.json;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.stream.XMLStreamException;

/**
 * Writes plain Java values (maps, collections, arrays, strings, numbers, booleans, null) as JSON; a Date is
 * written as {"$date": milliseconds}.
 */
public class JsonNode {

	public static void serialize(Object value, OutputStream outputStream, String charset) throws XMLStreamException {
		JsonEventWriter writer = new JsonEventWriter(outputStream, charset);
		serialize(value, writer);
		writer.close();
	}

	public static void serialize(Object value, JsonEventWriter writer) throws XMLStreamException {
		try {
			JsonUtils.MAPPER.writeValue(writer.generator, value);
		} catch (IOException e) {
			throw new XMLStreamException(e);
		}
	}
}
