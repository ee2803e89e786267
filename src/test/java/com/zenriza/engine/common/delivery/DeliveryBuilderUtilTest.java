/*
 * Checks DeliveryBuilderUtil's checksum and its textual form on a small delivery XML built from
 * the DELIVERY template. The template's id, build date, version, first-step attributes and
 * first-step text vary from call to call.
 */
package com.zenriza.engine.common.delivery;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

class DeliveryBuilderUtilTest {

	/**
	 * The placeholders are filled in order: id, buildDate, version, first step attributes, first
	 * step text.
	 */
	static final String DELIVERY = "<delivery id='%s' buildDate='%s' buildUser='bob' checksum='c' checksumVersion='2' exportDate='e1' exportUser='eve'"
			+ " packageId='pk' processId='pr' version='%s'><step %s>%s</step><step name='z'/></delivery>";

	static InputStream delivery(String id, String build, String version, String attributes, String text) {
		return new ByteArrayInputStream(String.format(DELIVERY, id, build, version, attributes, text).getBytes());
	}

	@Test
	void checksumIgnoresFilteredAttributesAndAttributeOrder() throws Exception {
		String checksum = DeliveryBuilderUtil.computeChecksum(delivery("1", "d1", "1", "name='a' type='t'", "select 1"));
		// The checksum is a 40-character string.
		assertEquals(40, checksum.length());
		// Changing id, buildDate and version, and swapping attribute order, leaves the checksum
		// unchanged. Changing the step text or an attribute value changes it.
		assertEquals(checksum, DeliveryBuilderUtil.computeChecksum(delivery("2", "d2", "9", "type='t' name='a'", "select 1")));
		assertNotEquals(checksum, DeliveryBuilderUtil.computeChecksum(delivery("1", "d1", "1", "name='a' type='t'", "select 2")));
		assertNotEquals(checksum, DeliveryBuilderUtil.computeChecksum(delivery("1", "d1", "1", "name='a' type='u'", "select 1")));
	}

	@Test
	void textualDeliveryReadsIdBuildAndExportDetails() throws Exception {
		DeliveryBuilderUtil.TextualDelivery td = DeliveryBuilderUtil.getTextualDelivery(delivery("id7", "d1", "1", "name='a'", "x"));
		// Each element's path is on its own line, with attributes appended as @name=value and text
		// on the following line. The delivery element's own attributes do not appear in the text.
		assertEquals("delivery\ndelivery/step @name=a\nx\ndelivery/step @name=z", td.getText());
		assertEquals("id7", td.getId());
		assertEquals("d1", td.getBuildDate());
		assertEquals("bob", td.getBuildUser());
		assertEquals("c", td.getChecksum());
		assertEquals("2", td.getChecksumVersion());
		assertEquals("e1", td.getExportDate());
		assertEquals("eve", td.getExportUser());
		assertEquals("pk", td.getPackageId());
		assertEquals("pr", td.getProcessId());
	}
}
