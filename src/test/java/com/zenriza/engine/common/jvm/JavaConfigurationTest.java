/*
 * Checks that JavaConfiguration, built from a file, a stream or a DOM element, sets a system
 * property for each property entry with a value, and sets none for an entry without a value.
 */
package com.zenriza.engine.common.jvm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.drarara.xdi.engine.common.CommonUtils;

class JavaConfigurationTest {

	@Test
	void configureSetsSystemProperties(@TempDir Path dir) throws Exception {
		// %1$s appears several times, so each source gets its own property names. The properties
		// stay set in the JVM after the test.
		String xml = "<javaProperties><property name='test.jvm.%1$s' value='v%1$s'/><property name='test.jvm.none%1$s'/></javaProperties>";
		Path file = Files.writeString(dir.resolve("java.xml"), String.format(xml, "file"));
		JavaConfiguration.getJavaConfiguration(file.toFile()).configure();
		JavaConfiguration.getJavaConfiguration(new ByteArrayInputStream(String.format(xml, "stream").getBytes())).configure();
		JavaConfiguration.getJavaConfiguration(CommonUtils.stringToDOMDocument(String.format(xml, "node"), null).getDocumentElement()).configure();
		for (String source : new String[] { "file", "stream", "node" }) {
			assertEquals("v" + source, System.getProperty("test.jvm." + source));
			assertFalse(System.getProperties().containsKey("test.jvm.none" + source));
		}
	}
}
