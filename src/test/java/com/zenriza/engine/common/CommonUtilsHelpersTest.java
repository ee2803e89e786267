/*
 * Runs each check on both CommonUtils classes through reflection. This lets one parameterized
 * method cover expression splitting, compression, stream reading, purge rule mapping, detection of
 * the XML charset, file masks and DOM parsing. The call helper finds the static method by name and
 * number of arguments, so both classes only need matching public signatures. One plain test at the
 * end covers writing documents back out.
 */
package com.zenriza.engine.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.DataFormatException;

import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.w3c.dom.Document;

/**
 * Runs the same checks on com.zenriza.engine.common.CommonUtils and com.drarara.xdi.engine.common.CommonUtils.
 */
class CommonUtilsHelpersTest {

	/**
	 * Takes the first public method with the given name and number of arguments, and invokes it
	 * with a null receiver because the helpers are static. It rethrows the exception that the
	 * method threw, so assertThrows sees the real type.
	 */
	static Object call(Class<?> utils, String name, Object... args) throws Exception {
		for (Method m : utils.getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				try {
					return m.invoke(null, args);
				} catch (InvocationTargetException e) {
					throw (Exception) e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	@ParameterizedTest
	@ValueSource(classes = { CommonUtils.class, com.drarara.xdi.engine.common.CommonUtils.class })
	void splitsExpressions(Class<?> utils) throws Exception {
		assertEquals(List.of("'a,b'", "(1,(2,3))", "c"), call(utils, "splitCommaExpression", "'a,b',(1,(2,3)),c"));
		// With the index argument 1 the outer parentheses and whitespace are removed, yet the item
		// after the comma keeps its leading space.
		assertEquals(List.of("x", " 'y,z'"), call(utils, "splitCommaExpression", " (x, 'y,z') ", 1));
		assertEquals(List.of("abc"), call(utils, "splitCommaExpression", "abc"));
		// The cast makes the varargs array hold one null argument rather than being null itself;
		// the result is then an empty list.
		assertEquals(List.of(), call(utils, "splitCommaExpression", (Object) null));
		// Groups and quoted text stay whole, and the result is compared through its toString. Text
		// with no comma prints unchanged.
		assertEquals("((a,b),f(1,2),'c,d')", call(utils, "splitGroupExpression", "(a,b),f(1,2),'c,d'").toString());
		assertEquals("((a,(b,c)))", call(utils, "splitGroupExpression", "(a,(b,c))").toString());
		assertEquals("abc", call(utils, "splitGroupExpression", "abc").toString());
	}

	@ParameterizedTest
	@ValueSource(classes = { CommonUtils.class, com.drarara.xdi.engine.common.CommonUtils.class })
	void compressesAndReadsStreams(Class<?> utils) throws Exception {
		// 20,000 bytes of a repeating pattern, so level 9 must compress them to fewer than 2,000
		// bytes.
		byte[] data = "0123456789".repeat(2000).getBytes();
		byte[] compressed = (byte[]) call(utils, "compressByteArray", data, 9);
		assertTrue(compressed.length < data.length / 10);
		assertArrayEquals(data, (byte[]) call(utils, "unCompressByteArray", compressed));
		assertArrayEquals(data, (byte[]) call(utils, "inputStreamToByteArray", new ByteArrayInputStream(data)));
		// CRLF and LF both become \n between lines, and the final newline is dropped.
		assertEquals("a\nb", call(utils, "inputStreamToString", new ByteArrayInputStream("a\r\nb\n".getBytes())));
		// Java's UTF-16 encoder writes a byte-order mark, so the named charset must be used to
		// read the bytes back as é.
		assertEquals("é", call(utils, "inputStreamToString", new ByteArrayInputStream("é".getBytes("UTF-16")), "UTF-16"));
	}

	@ParameterizedTest
	@ValueSource(classes = { CommonUtils.class, com.drarara.xdi.engine.common.CommonUtils.class })
	void refusesTruncatedCompressedData(Class<?> utils) throws Exception {
		byte[] compressed = (byte[]) call(utils, "compressByteArray", "0123456789".repeat(200).getBytes(), 9);
		// Cutting the data in half must give DataFormatException. The preemptive ten-second
		// timeout fails the test if decompression never finishes.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(DataFormatException.class,
				() -> call(utils, "unCompressByteArray", Arrays.copyOf(compressed, compressed.length / 2))));
	}

	@ParameterizedTest
	@ValueSource(classes = { CommonUtils.class, com.drarara.xdi.engine.common.CommonUtils.class })
	void transformsPurgeRules(Class<?> utils) throws Exception {
		long[] millis = { 24 * 3600_000L, 3600_000L, 60_000L };
		String[] units = { "day", "hour", "minute" };
		for (int i = 0; i < units.length; i++) {
			Map<?, ?> map = (Map<?, ?>) call(utils, "transformPurgeMap", new HashMap<>(Map.of("size", "2", "unit", units[i])));
			// The cut-off date is now minus size times the unit. For size 2 in hours that is now
			// minus 7,200,000 ms, and one minute of tolerance covers the time between the call and
			// this line.
			long expected = System.currentTimeMillis() - 2 * millis[i];
			assertTrue(Math.abs(((Date) map.get("untilDate")).getTime() - expected) < 60_000, units[i]);
			// The size and unit entries are replaced, so only untilDate is left.
			assertEquals(1, map.size());
		}
		Map<String, Object> rules = new HashMap<>(Map.of("size", "5", "unit", "session", "purgeSessionName", Map.of("s", Map.of()),
				"purgeStatusList", List.of(1, 2), "currentRuntime", "yes"));
		// The session unit maps the size to the integer nbSessions, passes the names and statuses
		// through under new keys, and turns "yes" into true.
		assertEquals(Map.of("nbSessions", 5, "sessionName", Map.of("s", Map.of()), "statusList", List.of(1, 2), "currentRuntime", true),
				call(utils, "transformPurgeMap", rules));
		rules.put("purgeStatusList", List.of());
		// An empty status list adds no statusList entry.
		assertFalse(((Map<?, ?>) call(utils, "transformPurgeMap", rules)).containsKey("statusList"));
		Exception e = assertThrows(Exception.class, () -> call(utils, "transformPurgeMap", new HashMap<>(Map.of("size", "1", "unit", "week"))));
		assertEquals("invalid unit: week", e.getMessage());
	}

	/**
	 * BufferedInputStream supports mark and reset, so the detector can read ahead and rewind.
	 */
	static InputStream markable(String s) {
		return new BufferedInputStream(new ByteArrayInputStream(s.getBytes()));
	}

	@ParameterizedTest
	@ValueSource(classes = { CommonUtils.class, com.drarara.xdi.engine.common.CommonUtils.class })
	void detectsXmlCharset(Class<?> utils) throws Exception {
		assertEquals("ISO-8859-1", call(utils, "detectXmlCharsetEncoding", markable("<?xml version='1.0' encoding='ISO-8859-1'?><a/>")));
		assertEquals("UTF-8", call(utils, "detectXmlCharsetEncoding", markable("<?xml version=\"1.0\" encoding=\"UTF-8\"?><a b='1'/>")));
		InputStream none = markable("<a/>");
		assertNull(call(utils, "detectXmlCharsetEncoding", none));
		// After a stream with no declaration, the stream is rewound and reads from its first byte.
		assertEquals("<a/>", new String(none.readAllBytes()));
		// A stream without mark support gives null, even though it holds an encoding.
		assertNull(call(utils, "detectXmlCharsetEncoding", new ByteArrayInputStream("<?xml encoding='x'?>".getBytes()) {
			public boolean markSupported() {
				return false;
			}
		}));
		// An unclosed quote and an unquoted value each give an IOException with their own message
		// from the bundle.
		IOException e = assertThrows(IOException.class, () -> call(utils, "detectXmlCharsetEncoding", markable("<?xml encoding=\"UTF-8")));
		assertEquals(Messages.getString("CommonUtils.4"), e.getMessage());
		e = assertThrows(IOException.class, () -> call(utils, "detectXmlCharsetEncoding", markable("<?xml encoding=UTF-8?>")));
		assertEquals(Messages.getString("CommonUtils.3"), e.getMessage());
	}

	@ParameterizedTest
	@ValueSource(classes = { CommonUtils.class, com.drarara.xdi.engine.common.CommonUtils.class })
	void findsFilesByMask(Class<?> utils, @TempDir Path dir) throws Exception {
		for (String name : new String[] { "a.txt", "a1.txt", "b.log", "sub/c.txt", "sub/deep/e.txt", "skip/f.txt" }) {
			Files.createDirectories(dir.resolve(name).getParent());
			Files.writeString(dir.resolve(name), name);
		}
		// ** matches at any depth. The exclude:: entry after the separator, with a leading space,
		// removes the skip folder; b.log is left out by the extension.
		assertEquals(Set.of(dir.resolve("a.txt").toFile(), dir.resolve("a1.txt").toFile(), dir.resolve("sub/c.txt").toFile(), dir.resolve("sub/deep/e.txt").toFile()),
				new HashSet<>((List<?>) call(utils, "getFile", dir + "/**/*.txt; exclude::" + dir + "/skip", ";")));
		// ? matches exactly one character, so a1.txt is found and a.txt is not.
		assertEquals(List.of(dir.resolve("a1.txt").toFile()), call(utils, "getFile", dir + "/a?.txt", ";"));
		// *.* matches only the top folder. A single file can be excluded, here with a comma as
		// separator.
		assertEquals(Set.of(dir.resolve("a.txt").toFile(), dir.resolve("b.log").toFile()),
				new HashSet<>((List<?>) call(utils, "getFile", dir + "/*.*,exclude::" + dir + "/a1.txt", ",")));
	}

	@ParameterizedTest
	@ValueSource(classes = { CommonUtils.class, com.drarara.xdi.engine.common.CommonUtils.class })
	void parsesDomDocuments(Class<?> utils) throws Exception {
		// An unloadable factory class name still yields a parsed document.
		Document doc = (Document) call(utils, "stringToDOMDocument", "<a x='1'><b>t</b></a>", "no.such.Factory");
		assertEquals("t", doc.getDocumentElement().getFirstChild().getTextContent());
		Exception e = assertThrows(Exception.class, () -> call(utils, "stringToDOMDocument", "<a>", null));
		// The class is compared by simple name because each CommonUtils may throw its own
		// EngineExceptionI from a different package.
		assertEquals("EngineExceptionI", e.getClass().getSimpleName());
	}

	@ParameterizedTest
	@ValueSource(classes = { CommonUtils.class, com.drarara.xdi.engine.common.CommonUtils.class })
	void parsesDomTextThatDeclaresAnotherEncoding(Class<?> utils) throws Exception {
		// The Java string already holds the characters, so the ISO-8859-1 declaration must not
		// make the parser decode é wrongly.
		Document doc = (Document) call(utils, "stringToDOMDocument", "<?xml version='1.0' encoding='ISO-8859-1'?><a>été</a>", null);
		assertEquals("été", doc.getDocumentElement().getTextContent());
	}

	@Test
	void writesDocumentsBack() throws Exception {
		Document doc = CommonUtils.stringToDOMDocument("<a x='1'><b>t</b></a>", null);
		// The document is written to a stream and parsed again, and the attribute and text must
		// survive.
		Document back = CommonUtils.stringToDOMDocument(new String(CommonUtils.documentToInputStream(doc).readAllBytes()), null);
		assertEquals("1", back.getDocumentElement().getAttribute("x"));
		assertEquals("t", back.getDocumentElement().getTextContent());

		StringWriter out = new StringWriter();
		com.drarara.xdi.engine.common.CommonUtils.getSafeTransformer().transform(new DOMSource(doc.getDocumentElement()), new StreamResult(out));
		// Only the end of the output is checked, because the transformer may write an XML
		// declaration before the element.
		assertTrue(out.toString().endsWith("<a x=\"1\"><b>t</b></a>"), out.toString());
	}
}
