/*
 * Tests parsing and init of SecurityConfiguration. One XML document is loaded three ways, from a
 * file, a stream and a DOM element, and each result is initialised with a reversing Encrypt.
 * Users, roles, password hashes, the anonymous user, the allow list and the keys are then checked
 * on each. The second test passes small bad configurations to init and checks the exception type
 * and message for each.
 */
package com.zenriza.engine.common.security;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.drarara.xdi.engine.common.CommonUtils;
import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;
import com.zenriza.engine.core.security.Role;

class SecurityConfigurationTest {

	/**
	 * Reversal is its own inverse, so encrypt and decrypt are the same, and an encrypted password
	 * in the XML is just the plain one written backwards.
	 */
	static final SecurityConfiguration.Encrypt REVERSE = new SecurityConfiguration.Encrypt() {
		public String encrypt(String s) {
			return new StringBuilder(s).reverse().toString();
		}

		public String decrypt(String s) {
			return new StringBuilder(s).reverse().toString();
		}
	};

	static SecurityConfiguration parse(String body) throws Exception {
		return SecurityConfiguration.getClientConfiguration(new ByteArrayInputStream(("<security>" + body + "</security>").getBytes()));
	}

	/**
	 * Builds the expected stored form: the SHA-256 digest of the default-charset bytes, turned
	 * straight back into a String.
	 */
	static String hash(String s) throws Exception {
		return new String(MessageDigest.getInstance("SHA-256").digest(s.getBytes()));
	}

	@Test
	void loadsFromFileStreamAndNodeThenInits(@TempDir Path dir) throws Exception {
		String xml = "<security><user name='admin' uncryptedPassword='Abcdefghij1!' roles='Admin'/>"
				+ "<user name='exec' password='#9876stuvwxyZ' roles='ExecuteAPI View'/><user name='plain'/>"
				+ "<user anonymous='true' roles='View'/><allow address='localhost'/><key name='k1' usage='sign'/></security>";
		File file = Files.writeString(dir.resolve("security.xml"), xml).toFile();
		try (InputStream is = new ByteArrayInputStream(xml.getBytes())) {
			for (SecurityConfiguration conf : List.of(SecurityConfiguration.getClientConfiguration(file),
					SecurityConfiguration.getClientConfiguration(is),
					SecurityConfiguration.getClientConfiguration(CommonUtils.stringToDOMDocument(xml, null).getDocumentElement()))) {
				// The password policy is on, so both configured passwords must meet it:
				// "Abcdefghij1!" and the decrypted "Zyxwvuts6789#" pass.
				conf.setEnablePasswordSecurityPolicy(true);
				conf.init(REVERSE);
				SecurityConfiguration.User admin = conf.getUser("admin");
				assertTrue(admin.isAdmin() && admin.canExecute());
				assertEquals(hash("Abcdefghij1!"), admin.getHashedPassword());
				SecurityConfiguration.User exec = conf.getUser("exec");
				assertFalse(exec.isAdmin());
				assertTrue(exec.canExecute());
				assertEquals(List.of(Role.ExecuteAPI, Role.View), exec.getRoles());
				// REVERSE decrypts password='#9876stuvwxyZ' to "Zyxwvuts6789#", and that plain
				// value is what gets hashed.
				assertEquals(hash("Zyxwvuts6789#"), exec.getHashedPassword());
				SecurityConfiguration.User plain = conf.getUser("plain");
				// A user with no roles attribute is reported as admin but cannot execute, and has
				// no password hash.
				assertTrue(plain.isAdmin());
				assertFalse(plain.canExecute());
				assertNull(plain.getHashedPassword());
				// getUser(null) returns the very same object as getAnonymousUser.
				assertSame(conf.getAnonymousUser(), conf.getUser(null));
				assertFalse(conf.getAnonymousUser().canExecute());
				assertEquals(List.of("localhost"), conf.getAllowsList());
				assertTrue(conf.isAllowLocalhostOnly());
				assertEquals("sign", conf.getKeys().get(0).usage);
			}
		}
	}

	@Test
	void rejectsBadConfigurations() throws Exception {
		// "short" breaks the policy, and with two allow entries the configuration is not
		// localhost-only.
		SecurityConfiguration weak = parse("<user name='u' uncryptedPassword='short'/><allow address='localhost'/><allow address='10.1.1.1'/>");
		weak.setEnablePasswordSecurityPolicy(true);
		EngineExceptionI e = assertThrows(EngineExceptionI.class, () -> weak.init(REVERSE));
		assertEquals(Messages.getString("SecurityConfiguration.6") + " (user: u)", e.getMessage());
		weak.setEnablePasswordSecurityPolicy(false);
		weak.init(REVERSE);
		// With the policy off the same weak password is accepted, and both allow entries are kept
		// as remote hosts.
		assertEquals(2, weak.getRemoteHosts().size());
		assertFalse(weak.isAllowLocalhostOnly());

		// "trohs" decrypts to "short", so the policy is checked against the decrypted password.
		SecurityConfiguration weakEncrypted = parse("<user name='u' password='trohs'/>");
		weakEncrypted.setEnablePasswordSecurityPolicy(true);
		assertThrows(EngineExceptionI.class, () -> weakEncrypted.init(REVERSE));

		SecurityConfiguration undecryptable = parse("<user name='u' password='x'/>");
		// With no Encrypt, an encrypted password cannot be decrypted and init throws a
		// RuntimeException.
		RuntimeException re = assertThrows(RuntimeException.class, () -> undecryptable.init(null));
		assertTrue(re.getMessage().startsWith(Messages.getString("SecurityConfiguration.3")));

		// Allow entries with no user are rejected; two anonymous users, and a user with neither a
		// name nor the anonymous flag, each raise their own message.
		e = assertThrows(EngineExceptionI.class, () -> parse("<allow address='localhost'/>").init(REVERSE));
		assertEquals(Messages.getString("SecurityConfiguration.4"), e.getMessage());
		re = assertThrows(RuntimeException.class, () -> parse("<user anonymous='true'/><user anonymous='true'/>").init(REVERSE));
		assertEquals(Messages.getString("SecurityConfiguration.1"), re.getMessage());
		re = assertThrows(RuntimeException.class, () -> parse("<user roles='View'/>").init(REVERSE));
		assertEquals(Messages.getString("SecurityConfiguration.0"), re.getMessage());
	}
}
