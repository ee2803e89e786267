/*
 * Tests ExternalValueResolverManager. A configuration with one resolver, vault, reads key=value
 * lines from a file, and replace substitutes each %ext{resolver:key} reference in a string with
 * the resolved value. The manager is a shared singleton, so configuring it here affects every
 * caller of instance(). The configure helper loads the same configuration from a stream rather
 * than through the system property.
 */
package com.zenriza.engine.core.externalvalueresolver;

import static org.junit.jupiter.api.Assertions.*;

import com.zenriza.engine.core.externalvalueresolver.IExternalValueResolverPlugin.ExternalValueResolverException;
import com.zenriza.engine.shared.configuration.externalvalueresolver.ExternalValueResolverConfiguration;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ExternalValueResolverManagerTest {

	/** Writes values (key=value lines) to dir/values.txt and returns a configuration of one resolver "vault" reading it. */
	static String configurationXml(File dir, String values) throws IOException {
		Files.writeString(new File(dir, "values.txt").toPath(), values);
		return "<externalValueResolvers><resolver name='vault' className='com.drarara.xdi.externalvalueresolver.impl.SimpleExternalValueResolverPlugin'>"
				+ "<property name='filePath' value='values.txt'/></resolver></externalValueResolvers>";
	}

	/** Hands the manager the configuration of configurationXml. */
	public static void configure(File dir, String values) throws Exception {
		ExternalValueResolverManager.instance().configure(
				ExternalValueResolverConfiguration.getExternalValueResolverConfiguration(new ByteArrayInputStream(configurationXml(dir, values).getBytes(StandardCharsets.UTF_8))), dir);
	}

	@Test
	void replacesReferencesWithResolversOfTheConfigurationFile(@TempDir File dir) throws Exception {
		File conf = new File(dir, "resolvers.xml");
		Files.writeString(conf.toPath(), configurationXml(dir, "user=sa\npw=p$1\\x\n"));
		// configure(null, null) makes the manager read the file this system property names; the
		// property is cleared in finally, so later code in the same JVM does not pick it up.
		System.setProperty(ExternalValueResolverManager.CONFIGURATION_FILE_PATH_PROPERTY, conf.getPath());
		ExternalValueResolverManager manager = ExternalValueResolverManager.instance();
		try {
			manager.configure(null, null);
		} finally {
			System.clearProperty(ExternalValueResolverManager.CONFIGURATION_FILE_PATH_PROPERTY);
		}
		ExternalValueResolverManager.Result res = manager.replace("u=%ext{vault:user};p=%ext{vault:pw}");
		assertTrue(res.wasResolved());
		// The $1 and the backslash from the values file are inserted literally, not treated as
		// replacement group references.
		assertEquals("u=sa;p=p$1\\x", res.resolved());

		// A reference with no resolver part is left exactly as written, and wasResolved is false.
		res = manager.replace("no %ext{reference} here");
		assertFalse(res.wasResolved());
		assertEquals("no %ext{reference} here", res.resolved());
		// A null input gives a null result rather than an exception.
		assertNull(manager.replace(null).resolved());

		// An unknown resolver name and an unknown key each throw ExternalValueResolverException
		// naming the missing item.
		assertEquals("Unknown external value resolver: other", assertThrows(ExternalValueResolverException.class, () -> manager.replace("%ext{other:user}")).getMessage());
		assertEquals("Unknown key: nokey", assertThrows(ExternalValueResolverException.class, () -> manager.replace("%ext{vault:nokey}")).getMessage());
	}
}
