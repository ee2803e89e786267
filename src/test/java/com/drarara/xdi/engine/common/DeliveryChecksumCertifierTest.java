/*
 * Tests the certifier from DeliveryChecksumCertifier.getChecksumHelper, first with a password
 * delegate backed by AES, then with a null delegate from four threads at once. The first test
 * covers plain sums, certified sums and their validation. The second compares many repeated
 * results against one sum computed up front.
 */
package com.drarara.xdi.engine.common;

import static org.junit.jupiter.api.Assertions.*;

import com.drarara.xdi.engine.common.exceptions.OtherExceptionI;
import com.zenriza.a.encryptors.SymetricEncryptor;
import com.zenriza.engine.shared.certification.IDeliveryChecksumCertifier;
import com.zenriza.engine.shared.passwordmanagement.IPasswordManagerDelegate;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class DeliveryChecksumCertifierTest {

	@Test
	void generatesEncryptsAndValidatesChecksums() throws Exception {
		SymetricEncryptor enc = SymetricEncryptor.getInstance(SymetricEncryptor.AES);
		// decryptPassword undoes encryptPassword step by step: hex to bytes, decrypt, then decode
		// UTF-8.
		IPasswordManagerDelegate delegate = new IPasswordManagerDelegate() {
			public String encryptPassword(String pass) throws OtherExceptionI {
				return enc.arrayByteToHexString(enc.encryptBytes(pass.getBytes(StandardCharsets.UTF_8)));
			}

			public String decryptPassword(String pass) throws OtherExceptionI {
				return new String(enc.decryptBytes(enc.hexStringToArrayByte(pass)), StandardCharsets.UTF_8);
			}
		};
		IDeliveryChecksumCertifier certifier = DeliveryChecksumCertifier.getChecksumHelper(delegate);
		String sum = certifier.generateCertifiedCheckSum("<delivery/>", false);
		// A plain sum is 40 lowercase hex digits; it is equal for equal input and differs for
		// other input.
		assertTrue(sum.matches("[0-9a-f]{40}"));
		assertEquals(sum, certifier.generateCertifiedCheckSum("<delivery/>", false));
		assertNotEquals(sum, certifier.generateCertifiedCheckSum("<delivery2/>", false));

		String certified = certifier.generateCertifiedCheckSum("<delivery/>", true);
		// Certifying changes the value, and validation accepts it only against the same delivery
		// text.
		assertNotEquals(sum, certified);
		assertTrue(certifier.validateCertifiedCheckSum(certified, "<delivery/>"));
		assertFalse(certifier.validateCertifiedCheckSum(certified, "<delivery2/>"));
		// Passing a plain sum where a certified one is expected makes validation throw, not return
		// false.
		assertThrows(Exception.class, () -> certifier.validateCertifiedCheckSum(sum, "<delivery/>"));
	}

	@Test
	void checksumsFromSeveralThreadsAtOnceStayRight() throws Exception {
		IDeliveryChecksumCertifier certifier = DeliveryChecksumCertifier.getChecksumHelper(null);
		String sum = certifier.generateCertifiedCheckSum("<delivery/>", false);
		Callable<Boolean> task = () -> {
			// 20000 calls in each of 4 threads give shared state many chances to interleave; the
			// first result that differs fails the task.
			for (int i = 0; i < 20000; i++) {
				if (!sum.equals(certifier.generateCertifiedCheckSum("<delivery/>", false))) {
					return false;
				}
			}
			return true;
		};
		ExecutorService pool = Executors.newFixedThreadPool(4);
		try {
			// invokeAll waits for all four tasks; get rethrows a task's exception wrapped in
			// ExecutionException.
			for (Future<Boolean> result : pool.invokeAll(Collections.nCopies(4, task))) {
				assertTrue(result.get());
			}
		} finally {
			pool.shutdown();
		}
	}
}
