/*
 * Checks the delivery checksum helper: generated sums are 40 lowercase hex digits, repeat for the
 * same text and change with the text, while validation fails without the runtime.
 */
package com.zenriza.engine.common;

import static org.junit.jupiter.api.Assertions.*;

import com.zenriza.engine.common.exceptions.EngineExceptionI;

import org.junit.jupiter.api.Test;

class CertifierChecksumHelperTest {

	@Test
	void generatesChecksumsAndCannotValidateWithoutTheRuntime() {
		String sum = CertifierChecksumHelper.generateCertifiedCheckSum("<delivery/>", false);
		assertTrue(sum.matches("[0-9a-f]{40}"));
		// Generation is deterministic: the same text and flag give the same sum on every call.
		assertEquals(sum, CertifierChecksumHelper.generateCertifiedCheckSum("<delivery/>", false));
		assertNotEquals(sum, CertifierChecksumHelper.generateCertifiedCheckSum("<delivery2/>", false));
		// the encryption is the runtime's own (com.zenriza.engine.Global), absent here
		assertThrows(EngineExceptionI.class, () -> CertifierChecksumHelper.validateCertifiedCheckSum(sum, "<delivery/>"));
	}
}
