/*
 * Tests parsing of httpRestWebServiceProperties elements into HttpRestDeliveryProperties and the
 * checks made on requests: path segments against the template, HTTP method, request content type,
 * and the body, code and header mappers. Without a path the delivery name serves as template, and
 * a path together with a urlPartMapper is refused with a TransformerException.
 */
package com.zenriza.runtime.wsdl;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.xml.transform.TransformerException;

import org.junit.jupiter.api.Test;

import com.drarara.xdi.engine.common.CommonUtils;

class HttpRestDeliveryPropertiesTest {

	static HttpRestDeliveryProperties parse(String xml, String delivery) throws Exception {
		// The XML text becomes a DOM document whose root element is parsed for the given delivery
		// name.
		return HttpRestDeliveryProperties.getHttpRestDeliveryProperties(CommonUtils.stringToDOMDocument(xml, null).getDocumentElement(), delivery);
	}

	@Test
	void pathTemplateMethodsContentTypeAndMappers() throws Exception {
		HttpRestDeliveryProperties p = parse("<httpRestWebServiceProperties path='api/{id}/{{v1}}' methods='get post' requestContentType='application/json'>"
				+ "<requestBodyMapper parameterName='body' charset='UTF-16BE' defaultValue='A'/><responseCodeMapper parameterName='code'/>"
				+ "<requestHeaderMapper headerName='X-Trace' parameterName='trace'/><responseHeaderMapper headerName='X-Out' parameterName='out'/>"
				+ "</httpRestWebServiceProperties>", "deliv");
		assertFalse(p.isUrlPathTemplateNotSet());
		// Positions count path segments from 0: api is 0 and {id} is 1.
		assertEquals(1, p.getParameterReplacement("id").getPosition());
		// The doubled braces of {{v1}} match the literal segment {v1}, not a parameter; a
		// different first segment or a missing segment fails.
		assertTrue(p.testRequest(List.of("api", "42", "{v1}")));
		assertFalse(p.testRequest(List.of("api", "42", "v1")));
		assertFalse(p.testRequest(List.of("x", "42", "{v1}")));
		assertFalse(p.testRequest(List.of("api", "42")));
		// Listed methods match in any case; unlisted ones are refused.
		assertTrue(p.testMethod("GET") && p.testMethod("post"));
		assertFalse(p.testMethod("DELETE"));
		assertTrue(p.testRequestContentType("Application/JSON"));
		// Once a content type is set, another type or a null one is refused.
		assertFalse(p.testRequestContentType("text/plain") || p.testRequestContentType(null));
		// The default value A encoded in UTF-16BE gives the bytes 0 and 65.
		assertArrayEquals(new byte[] { 0, 65 }, p.getRequestBodyMapper().getValueBytes());
		assertEquals("code", p.getResponseCodeMapper().getParameterName());
		assertEquals("X-Trace", p.getInputHeaderParameterName("trace").getHeaderName());
		// The mapper found by parameter name equals its header name written in lower case.
		assertTrue(p.getInputHeaderParameterName("trace").equals("x-trace"));
		assertEquals("out", p.getOutputHeaderMapper().get(0).getParameterName());
	}

	@Test
	void urlPartMappersNeedNoPathTemplate() throws Exception {
		String xml = "<httpRestWebServiceProperties><urlPartMapper parameterName='id' urlPartPosition='1' defaultValue='0'/></httpRestWebServiceProperties>";
		HttpRestDeliveryProperties p = parse(xml, "deliv");
		assertTrue(p.isUrlPathTemplateNotSet());
		assertEquals("deliv", p.getPathTemplate());
		assertTrue(p.testRequest(List.of("deliv", "7")));
		// With no methods or content type set, any method and a null content type pass.
		assertTrue(p.testMethod("PUT") && p.testRequestContentType(null));
		assertEquals("0", p.getParameterReplacement("id").getValue());

		TransformerException e = assertThrows(TransformerException.class, () -> parse(xml.replace("<httpRestWebServiceProperties>",
				"<httpRestWebServiceProperties path='api/{id}'>"), "deliv"));
		// The message is built from two message keys around the delivery name.
		assertEquals(Messages.getString("HttpRestDeliveryProperties.0") + "deliv" + Messages.getString("HttpRestDeliveryProperties.1"), e.getMessage());
	}
}
