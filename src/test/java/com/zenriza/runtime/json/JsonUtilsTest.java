package com.zenriza.runtime.json;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.xml.stream.XMLStreamException;

import org.junit.jupiter.api.Test;

class JsonUtilsTest {

	static final Map<String, Object> OPTIONS = Map.of("INTEGER_AS_INTEGER_OR_LONG", true, "PARSE_BSON_DATATYPE", true);

	@Test
	void readsNumbersKeyOrderAndDatesAsTheOptionsSay() throws Exception {
		String json = "{\"z\":1,\"a\":[12345678901,123456789012345678901,2.5,true,null,\"x\"],\"d\":{\"$date\":1000}}";
		Map<?, ?> plain = (Map<?, ?>) JsonUtils.jsonNodeToObject(json);
		assertEquals(List.of("z", "a", "d"), List.copyOf(plain.keySet()));
		assertEquals(1L, plain.get("z"));
		assertEquals(Map.of("$date", 1000L), plain.get("d"));
		Map<?, ?> withOptions = (Map<?, ?>) JsonUtils.jsonNodeToObject(new ByteArrayInputStream(json.getBytes()), "UTF-8", OPTIONS);
		assertEquals(1, withOptions.get("z"));
		assertEquals(Arrays.asList(12345678901L, new BigInteger("123456789012345678901"), 2.5, true, null, "x"), withOptions.get("a"));
		assertEquals(new Date(1000), withOptions.get("d"));
		assertThrows(XMLStreamException.class, () -> JsonUtils.jsonNodeToObject("toto"));
	}

	@Test
	void writtenValuesReadBackInTheirCharset() throws Exception {
		Map<String, Object> value = new LinkedHashMap<>();
		value.put("when", new Date(42));
		value.put("ints", new int[] { 1, 2 });
		value.put("set", new TreeSet<>(List.of("b", "a")));
		value.put("text", "d\u00e9j\u00e0 \"vu\"");
		value.put("none", null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		JsonNode.serialize(value, out, "ISO-8859-1");
		assertTrue(new String(out.toByteArray(), "ISO-8859-1").contains("{\"$date\":42}"));
		Map<?, ?> back = (Map<?, ?>) JsonUtils.jsonNodeToObject(new ByteArrayInputStream(out.toByteArray()), "ISO-8859-1", OPTIONS);
		assertEquals(new Date(42), back.get("when"));
		assertEquals(List.of(1, 2), back.get("ints"));
		assertEquals(List.of("a", "b"), back.get("set"));
		assertEquals("d\u00e9j\u00e0 \"vu\"", back.get("text"));
		assertTrue(back.containsKey("none"));
	}
}
