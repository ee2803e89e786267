/*
 * Tests that decryptString replaces a %ext{vault:pw} reference with the pw value given to
 * ExternalValueResolverManagerTest.configure in a temporary directory.
 */
package com.drarara.xdi.engine.common;

import static org.junit.jupiter.api.Assertions.*;

import com.zenriza.engine.core.externalvalueresolver.ExternalValueResolverManagerTest;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecretServiceImplTest {

	@Test
	void decryptStringResolvesAnExternalValueReference(@TempDir File dir) throws Exception {
		ExternalValueResolverManagerTest.configure(dir, "pw=s3cret\n");
		assertEquals("s3cret", new SecretServiceImpl().decryptString("%ext{vault:pw}"));
	}
}
