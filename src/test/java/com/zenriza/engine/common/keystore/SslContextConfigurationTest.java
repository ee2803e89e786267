/*
 * Checks that SslContextConfiguration, built from a file, a stream or a DOM element, reads the
 * same truststore and keystore path and password.
 */
package com.zenriza.engine.common.keystore;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.drarara.xdi.engine.common.CommonUtils;

class SslContextConfigurationTest {

	@Test
	void loadsTrustStoreAndKeyStoreSettings(@TempDir Path dir) throws Exception {
		// The paths name no real files, and the test only compares the values read back.
		String xml = "<sslContext><truststore path='/ssl/trust.p12' uncryptedPassword='tpw'/><keystore path='/ssl/keys.p12' uncryptedPassword='kpw'/></sslContext>";
		Path file = Files.writeString(dir.resolve("ssl.xml"), xml);
		for (SslContextConfiguration conf : List.of(SslContextConfiguration.getSslContextConfiguration(file.toFile()),
				SslContextConfiguration.getSslContextConfiguration(new ByteArrayInputStream(xml.getBytes())),
				SslContextConfiguration.getSslContextConfiguration(CommonUtils.stringToDOMDocument(xml, null).getDocumentElement()))) {
			assertEquals("/ssl/trust.p12", conf.truststore.getPath());
			// The uncryptedPassword attribute is read back through getPassword.
			assertEquals("tpw", conf.truststore.getPassword());
			assertEquals("/ssl/keys.p12", conf.keystore.getPath());
			assertEquals("kpw", conf.keystore.getPassword());
		}
	}
}
