/*
 * Round-trips a DeliveryStepContent holding two steps and one link through JAXB, marshalling it to
 * an XML string and unmarshalling that string back. It then checks that the session, step id and
 * step name, each step's fields, its altIds and properties maps, and the link's endpoints and
 * state all come back unchanged.
 */
package com.zenriza.engine.common.monitoring;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.io.StringWriter;

import jakarta.xml.bind.JAXB;

import org.junit.jupiter.api.Test;

class DeliveryStepContentTest {

	@Test
	void bindsToXmlAndBack() {
		DeliveryStepContent content = new DeliveryStepContent("s1", "st1", "main");
		DeliveryStepContent.Step step = new DeliveryStepContent.Step("Load", "a1", true, "sql", 2);
		step.getAltIds().put("alt", "b1");
		step.getProperties().put("rows", "10");
		content.getSteps().add(step);
		// The second step has the process flag false, so the read-back shows that false is kept as
		// well as true.
		content.getSteps().add(new DeliveryStepContent.Step("End", "a2", false, "end", 0));
		content.getLinks().add(new DeliveryStepContent.Link("a1", "a2", 1));
		StringWriter xml = new StringWriter();
		JAXB.marshal(content, xml);

		DeliveryStepContent back = JAXB.unmarshal(new StringReader(xml.toString()), DeliveryStepContent.class);
		assertEquals("s1", back.getSessionId());
		assertEquals("st1", back.getStepId());
		assertEquals("main", back.getStepName());
		assertEquals(2, back.getSteps().size());
		DeliveryStepContent.Step load = back.getSteps().get(0);
		assertEquals("Load", load.getLabel());
		assertEquals("a1", load.getId());
		assertTrue(load.isProcess());
		assertEquals("sql", load.getActionType());
		assertEquals(2, load.getState());
		// Entries put into the maps before marshalling must be found by key afterwards, so the
		// maps are bound to XML along with the plain fields.
		assertEquals("b1", load.getAltIds().get("alt"));
		assertEquals("10", load.getProperties().get("rows"));
		assertFalse(back.getSteps().get(1).isProcess());
		DeliveryStepContent.Link link = back.getLinks().get(0);
		assertEquals("a1", link.getSrcActionId());
		assertEquals("a2", link.getTrgActionId());
		assertEquals(1, link.getState());
	}
}
