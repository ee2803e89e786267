package com.drarara.xdi.runtime.connection.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import com.zenriza.engine.core.externalvalueresolver.ExternalValueResolverManagerTest;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JdbcParametersExternalValueTest {

	@Test
	void urlResolvesReferenceAndMarksSecrets(@TempDir File dir) throws Exception {
		ExternalValueResolverManagerTest.configure(dir, "db=secretdb\n");
		JdbcParameters params = new JdbcParameters().url("jdbc:h2:mem:%ext{vault:db}");
		assertEquals("jdbc:h2:mem:secretdb", params.getUrl());
		assertTrue(params.hasSecrets());
		assertFalse(new JdbcParameters().url("jdbc:h2:mem:plain").hasSecrets());
	}
}
