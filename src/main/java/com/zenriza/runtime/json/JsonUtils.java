/*
 * Converts between JSON and plain Java values through one shared Jackson mapper, which the writer
 * classes of this package also use. Reading parses the whole input into a Jackson tree, and
 * toObject walks that tree recursively; two options change how integral numbers and one-field date
 * objects come out. A Date is written as a one-field object holding epoch milliseconds, and
 * reading turns that shape back into a Date only when asked, so the two directions match. The
 * mapper also turns objects into the plain form and back without text in between.
 */
package com.zenriza.runtime.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

/**
 * Reads JSON into plain Java values (Map keeping the key order, List, String, Boolean, numbers, null) and turns
 * objects into that form and back.
 */
public class JsonUtils {

	/**
	 * The serializer and toObject share this field name, so a written Date reads back as a Date
	 * when PARSE_BSON_DATATYPE is set.
	 */
	private static final String BSON_DATE = "$date";

	/**
	 * Dates are written as {"$date": millis} instead of Jackson's default bare number. Beans with
	 * no properties are written as {} instead of failing, and unknown fields are skipped when
	 * converting into a class.
	 */
	static final ObjectMapper MAPPER = new ObjectMapper()
			.registerModule(new SimpleModule().addSerializer(Date.class, new StdSerializer<Date>(Date.class) {
				private static final long serialVersionUID = 1L;

				@Override
				public void serialize(Date date, JsonGenerator generator, SerializerProvider provider) throws IOException {
					generator.writeStartObject();
					// getTime gives epoch milliseconds, so a Date 1500 ms after the epoch is
					// written as {"$date":1500}.
					generator.writeNumberField(BSON_DATE, date.getTime());
					generator.writeEndObject();
				}
			})).disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
			.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

	public static Object jsonNodeToObject(String json) throws XMLStreamException {
		// With no options set, integral numbers come out as Long (or BigInteger when too large),
		// and date objects stay maps.
		return jsonNodeToObject(new StringReader(json), Map.of());
	}

	/**
	 * Options: INTEGER_AS_INTEGER_OR_LONG (integral numbers as Integer when they fit, else Long; without it Long),
	 * PARSE_BSON_DATATYPE (an object {"$date": milliseconds} as a Date).
	 */
	public static Object jsonNodeToObject(InputStream inputStream, String charset, Map<String, Object> options)
			throws XMLStreamException {
		try {
			// For an unknown charset name, InputStreamReader throws UnsupportedEncodingException,
			// which is an IOException; it is rethrown as XMLStreamException like a read error.
			return jsonNodeToObject(new InputStreamReader(inputStream, charset), options);
		} catch (IOException e) {
			throw new XMLStreamException(e);
		}
	}

	private static Object jsonNodeToObject(Reader reader, Map<String, Object> options) throws XMLStreamException {
		try {
			// An option counts only when it maps to Boolean.TRUE, so a missing key or the string
			// "true" leaves it off.
			return toObject(MAPPER.readTree(reader), Boolean.TRUE.equals(options.get("INTEGER_AS_INTEGER_OR_LONG")),
					Boolean.TRUE.equals(options.get("PARSE_BSON_DATATYPE")));
		} catch (IOException e) {
			throw new XMLStreamException(e);
		}
	}

	private static Object toObject(com.fasterxml.jackson.databind.JsonNode node, boolean integerOrLong, boolean bson) {
		// Covers a null or missing tree from empty input as well as a JSON null, so all three read
		// as null.
		if ((node == null) || node.isMissingNode() || node.isNull()) {
			return null;
		} else if (node.isObject()) {
			// Only an object with exactly one field, $date, holding an integral number becomes a
			// Date; {"$date":5,"x":1} and {"$date":"5"} stay maps, because path gives a missing
			// node instead of null.
			if (bson && (node.size() == 1) && node.path(BSON_DATE).isIntegralNumber()) {
				return new Date(node.get(BSON_DATE).longValue());
			}
			// LinkedHashMap keeps the fields in document order.
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, com.fasterxml.jackson.databind.JsonNode> entry : node.properties()) {
				map.put(entry.getKey(), toObject(entry.getValue(), integerOrLong, bson));
			}
			return map;
		} else if (node.isArray()) {
			List<Object> list = new ArrayList<Object>();
			for (com.fasterxml.jackson.databind.JsonNode item : node) {
				list.add(toObject(item, integerOrLong, bson));
			}
			return list;
		} else if (node.isIntegralNumber()) {
			// With the option, 42 becomes Integer 42 and 3000000000, which is past the int range,
			// becomes a Long; without it, both are Long. Values past the long range become
			// BigInteger.
			if (integerOrLong && node.canConvertToInt()) {
				return node.intValue();
			}
			return node.canConvertToLong() ? node.longValue() : node.bigIntegerValue();
		} else if (node.isNumber()) {
			// Decimals keep the number type Jackson parsed them as, which is Double by default.
			return node.numberValue();
		} else if (node.isBoolean()) {
			return node.booleanValue();
		}
		// After the cases above, a tree parsed from text has only strings left, returned as their
		// text.
		return node.asText();
	}

	/** An object (such as a DTO) in the Map/List form read by jsonNodeToObject. */
	public static Object serializeObjectWithAnnotation(Object object) {
		// Converting to Object.class gives Jackson's untyped Map/List/scalar shape. A Date field
		// goes through the custom serializer and comes out as a {"$date": millis} map.
		return MAPPER.convertValue(object, Object.class);
	}

	/** The Map/List form back into an instance of the class, its fields filled from the entries. */
	public static <T> T createObjectWithAnnotation(Object node, Class<T> type) {
		// Keys with no matching property are ignored, because FAIL_ON_UNKNOWN_PROPERTIES is
		// disabled on the mapper.
		return MAPPER.convertValue(node, type);
	}
}
