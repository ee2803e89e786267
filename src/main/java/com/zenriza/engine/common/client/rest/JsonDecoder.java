/*
 * Turns a Feign response body into the method's declared return type. JsonUtils parses the JSON
 * into generic values, which are returned as they are for primitive and void types. For any other
 * type they are mapped onto the target class, element by element when the JSON is an array.
 * generateObjectFromMap is a separate reflective helper that fills an object's declared fields
 * from a map.
 */
package com.zenriza.engine.common.client.rest;

import com.zenriza.runtime.json.JsonUtils;

import feign.Response;
import feign.codec.Decoder;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonDecoder implements Decoder {

	/**
	 * Holds the names of void and the eight primitive types, such as "int", which decode compares
	 * against the return type name.
	 */
	private static final List<String> PRIMITIVES = new ArrayList<String>();

	static {
		for (Class<?> c : new Class[] { void.class, Boolean.TYPE, Byte.TYPE, Character.TYPE, Short.TYPE, Integer.TYPE,
				Float.TYPE, Double.TYPE, Long.TYPE })
			PRIMITIVES.add(c.getName());
	}

	@Override
	public Object decode(Response response, Type type) throws IOException {
		if (response.body() == null) { return null; }
		Map<String, Object> decoderContext = new HashMap<>();
        decoderContext.put("PARSE_BSON_DATATYPE", true);
        decoderContext.put("INTEGER_AS_INTEGER_OR_LONG", true);
		String typeName = type.getTypeName();
		if (type instanceof ParameterizedType) {
			ParameterizedType parameterized = (ParameterizedType) type;
			// Only the first type argument of a generic type is kept, so for List<ScheduleDto>
			// each array element is mapped to ScheduleDto.
			typeName = parameterized.getActualTypeArguments()[0].getTypeName();
		}

		Object node = null;
		try {
			node = JsonUtils.jsonNodeToObject(response.body().asInputStream(), "UTF-8", decoderContext);
			if(PRIMITIVES.contains(typeName)) { // default parse
				return node;
			} else {
				if(node instanceof List){
					List<Object> decodeResult = new ArrayList<Object>();
					for(Object item : (List<?>) node){
						decodeResult.add(JsonUtils.createObjectWithAnnotation(item, Class.forName(typeName)));
					}
					return decodeResult;
				} else { 
					return JsonUtils.createObjectWithAnnotation(node, Class.forName(typeName));
				}
			}

		} catch (Exception e) {
			// Any parse or mapping failure is printed, and the method then returns the parsed
			// node, or null if parsing itself failed.
			e.printStackTrace();
		}
		return node;
	}

	@SuppressWarnings("rawtypes")
	public Object generateObjectFromMap(Class clazz, Map<String, Object> fields)
			throws InstantiationException, IllegalAccessException {
		Object obj = clazz.newInstance();
		for (String key : fields.keySet()) {
			try {
				// getDeclaredField sees only fields declared on clazz itself, so keys naming
				// inherited fields are skipped.
				Field field = clazz.getDeclaredField(key);
				boolean isAccessible = field.isAccessible();
				field.setAccessible(true);
				Object value = fields.get(key);
				// A value already of the field's type is set directly, and a map meant for another
				// type is built into an instance recursively. Null or mismatched values leave the
				// field at its default.
				if (value != null && field.getType().isAssignableFrom(value.getClass())) {
					field.set(obj, value);
				} else if (value instanceof Map) {
					value = generateObjectFromMap(field.getType(), (Map<String, Object>) value);
					field.set(obj, value);
				}
				field.setAccessible(isAccessible);
			} catch (NoSuchFieldException | IllegalAccessException e) {
				// keys without a settable field are skipped
			}
		}
		return obj;
	}
}
