/*
 * Tests a file-backed external value resolver plugin. Each test builds a configuration with one
 * resolver from the property elements it passes in. The factory then creates a plugin whose
 * relative file paths resolve inside a JUnit temporary directory, and the test reads values back
 * as text at security level2. The cases cover the key=value file format, reloading after a change
 * in dynamic mode but not in onStartup mode, and errors in the configuration.
 */
package com.torrimex.externalvalueresolver.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.zenriza.engine.core.externalvalueresolver.IExternalValueResolverPlugin;
import com.zenriza.engine.core.externalvalueresolver.IExternalValueResolverPlugin.SecurityLevel;
import com.zenriza.engine.shared.configuration.externalvalueresolver.ExternalValueResolverConfiguration;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleExternalValueResolverPluginTest {

	@TempDir
	File dir;

	/**
	 * Wraps the property elements in a resolver named v and parses the XML with the shared
	 * configuration reader. It hands the first resolver to the factory, with a path mapper that
	 * places each relative filePath under the temporary directory.
	 */
	IExternalValueResolverPlugin plugin(SimpleExternalValueResolverPlugin factory, String properties) throws Exception {
		String xml = "<externalValueResolvers><resolver name='v' className='x'>" + properties + "</resolver></externalValueResolvers>";
		return factory.createPlugin(ExternalValueResolverConfiguration.getExternalValueResolverConfiguration(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getResolvers().get(0),
				p -> new File(dir, p).getPath());
	}

	String value(IExternalValueResolverPlugin plugin, String key) {
		IExternalValueResolverPlugin.Value v = plugin.getvalue(key, SecurityLevel.level2);
		// A refused or unknown key returns no data, so the error message is returned in its place;
		// one string comparison then covers both outcomes.
		return v.data == null ? v.errorMessage : new String(v.data, StandardCharsets.UTF_8);
	}

	@Test
	void readsKeyValueFile() throws Exception {
		// The file starts with a byte-order mark that must not end up in the first key. Lines
		// starting with # or ! after leading spaces are comments, and blank lines are skipped. The
		// key is split at the first '=' and trimmed, while the value keeps its leading space. A
		// line without '=' is dropped, and for the repeated key k the later value 2 wins.
		Files.writeString(new File(dir, "values.txt").toPath(), "\uFEFFfirst=1\n# a=comment\n  ! b=comment\n\n  a = b=c\nnoSeparator\nk=1\nk=2\n");
		// A plugin class with the same simple name from another package reads the same file, so
		// its parsing rules are checked with the same expectations.
		IExternalValueResolverPlugin plugin = plugin(new com.drarara.xdi.externalvalueresolver.impl.SimpleExternalValueResolverPlugin(), "<property name='filePath' value='values.txt'/>");
		assertEquals("1", value(plugin, "first"));
		assertEquals(" b=c", value(plugin, "a"));
		assertEquals("2", value(plugin, "k"));
		assertEquals("Unknown key: noSeparator", value(plugin, "noSeparator"));
		// Text in a comment line is never stored as a key, so "# a" is unknown.
		assertEquals("Unknown key: # a", value(plugin, "# a"));
		// A key read at level1 gets no data, and the message names both the key and the level.
		IExternalValueResolverPlugin.Value v = plugin.getvalue("k", SecurityLevel.level1);
		assertNull(v.data);
		assertEquals("The value of key k is not available at security level level1", v.errorMessage);
	}

	@Test
	void dynamicReloadsChangedFileOnStartupDoesNot() throws Exception {
		File file = new File(dir, "values.txt");
		Files.writeString(file.toPath(), "k=old\n");
		IExternalValueResolverPlugin dynamic = plugin(new SimpleExternalValueResolverPlugin(), "<property name='filePath' value='values.txt'/><property name='refreshMode' value='dynamic'/>");
		IExternalValueResolverPlugin onStartup = plugin(new SimpleExternalValueResolverPlugin(), "<property name='filePath' value='values.txt'/><property name='refreshMode' value='onStartup'/>");
		Files.writeString(file.toPath(), "k=new\n");
		// The new modification time is 10 seconds later, so the dynamic plugin sees a change even
		// when the rewrite falls within the file system's timestamp resolution.
		assertTrue(file.setLastModified(file.lastModified() + 10000));
		assertEquals("new", value(dynamic, "k"));
		assertEquals("old", value(onStartup, "k"));
	}

	@Test
	void configurationErrors() throws Exception {
		SimpleExternalValueResolverPlugin factory = new SimpleExternalValueResolverPlugin();
		// With no filePath property the factory fails; a filePath to a file that does not exist
		// fails with its absolute path in the message.
		assertEquals("The property filePath is missing", assertThrows(Exception.class, () -> plugin(factory, "")).getMessage());
		assertEquals("The external values file " + new File(dir, "none.txt").getAbsolutePath() + " does not exist",
				assertThrows(Exception.class, () -> plugin(factory, "<property name='filePath' value='none.txt'/>")).getMessage());
		Files.writeString(new File(dir, "values.txt").toPath(), "k=v\n");
		// The refreshMode value is case-sensitive: "Dynamic" is rejected with
		// IllegalArgumentException, while "dynamic" is accepted.
		assertThrows(IllegalArgumentException.class, () -> plugin(factory, "<property name='filePath' value='values.txt'/><property name='refreshMode' value='Dynamic'/>"));
	}
}
