package com.zenriza.runtime.json;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.xml.stream.XMLStreamException;

/**
 * Writes JSON to a stream in the given charset; JsonNode.serialize writes values through it, close ends the output.
 */
public class JsonEventWriter {

	final JsonGenerator generator;

	public JsonEventWriter(OutputStream outputStream, String charset) throws XMLStreamException {
		try {
			generator = JsonUtils.MAPPER.getFactory().createGenerator(new OutputStreamWriter(outputStream, charset));
		} catch (IOException e) {
			throw new XMLStreamException(e);
		}
	}

	public void close() throws XMLStreamException {
		try {
			generator.close();
		} catch (IOException e) {
			throw new XMLStreamException(e);
		}
	}
}
