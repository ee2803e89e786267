/*
 * Checks that action configuration loaded from a file, from an input stream and from a DOM element
 * each register override values. The values are read back through a static lookup by class name
 * and property name. One XML template is filled with File, Stream or Node, so the three loads
 * register different class names and do not overwrite each other.
 */
package com.zenriza.engine.common.action;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.drarara.xdi.engine.common.CommonUtils;

class ActionConfigurationTest {

	@Test
	void configureRegistersOverloadValues(@TempDir Path dir) throws Exception {
		// %1$s puts the source name into both class names and into the value of p. Property q has
		// no value, and action b has no properties.
		String xml = "<actionConfiguration><action className='a.%1$s'><property name='p' value='v%1$s'/><property name='q'/></action>"
				+ "<action className='b.%1$s'/></actionConfiguration>";
		Path file = Files.writeString(dir.resolve("action.xml"), String.format(xml, "File"));
		ActionConfiguration.getActionConfiguration(file.toFile()).configure();
		// The three results are configured one after another, and the lookup below then finds all
		// three sets of names.
		ActionConfiguration.getActionConfiguration(new ByteArrayInputStream(String.format(xml, "Stream").getBytes())).configure();
		ActionConfiguration.getActionConfiguration(CommonUtils.stringToDOMDocument(String.format(xml, "Node"), null).getDocumentElement()).configure();
		for (String source : new String[] { "File", "Stream", "Node" }) {
			assertEquals("v" + source, ActionConfiguration.getOverloadValue("a." + source, "p"));
			// A property with no value reads as null, the same as a property or action that was
			// never declared.
			assertNull(ActionConfiguration.getOverloadValue("a." + source, "q"));
			assertNull(ActionConfiguration.getOverloadValue("b." + source, "p"));
		}
		assertNull(ActionConfiguration.getOverloadValue("unknown", "p"));
	}
}
