/*
 * Serializes a Feign request body to JSON. JsonUtils first converts the object using its
 * annotations, and the result is then streamed through a JsonEventWriter into a byte buffer that
 * becomes the UTF-8 request body.
 */
package com.zenriza.engine.common.client.rest;

import com.zenriza.runtime.json.JsonEventWriter;
import com.zenriza.runtime.json.JsonNode;
import com.zenriza.runtime.json.JsonUtils;

import feign.RequestTemplate;
import feign.Util;
import feign.codec.EncodeException;
import feign.codec.Encoder;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;

public class JsonEncoder implements Encoder {

	@Override
	public void encode(Object object, Type bodyType, RequestTemplate template) {
		try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
        	Object map = JsonUtils.serializeObjectWithAnnotation(object);
			JsonEventWriter writer = new JsonEventWriter(os, "UTF-8");
			JsonNode.serialize(map, writer);
			writer.close();
			template.body(os.toByteArray(), Util.UTF_8);
		} 
		catch (Exception e) {
			// Any failure is rethrown as Feign's EncodeException, so the call fails before a
			// request is sent.
			throw new EncodeException(e.getMessage(), e);
		}
	}

}
