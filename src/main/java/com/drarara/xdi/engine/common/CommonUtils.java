/*
 * Static helpers for splitting expressions, checking whether database tables and columns exist,
 * compressing bytes, reading streams, parsing XML and expanding file masks. splitCommaExpression
 * and splitGroupExpression use the same regex scan: a mode flag stops commas and parentheses
 * inside quotes or nested levels from splitting the text. splitGroupExpression builds a tree of
 * Group nodes, not a flat list, and needs INSTANCE because Group is an inner class. File-mask
 * expansion turns each mask into a root-first chain of path components and merges the chains into
 * a trie of Level nodes. Exclusion masks are expanded first, then the include trie is walked
 * against the disk, skipping the excluded files.
 */
package com.drarara.xdi.engine.common;

import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

import net.sf.saxon.TransformerFactoryImpl;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CommonUtils {

	/**
	 * Node of the tree built by splitGroupExpression: a leaf holds its text in current, while an
	 * inner node holds child nodes and, in code, the text that came just before its opening
	 * parenthesis.
	 */
	class Group{
		Group parent;
		List<Group> children = new  ArrayList<Group>();;
		String current ;

		String code ;

		/**
		 * The back link to parent is what lets the parser climb out of a level when it meets a
		 * closing parenthesis.
		 */
		Group addGroup(){
			Group gr = new Group();
			gr.parent = this;
			this.children.add(gr);
			return gr;
		}
		/**
		 * Prints children joined by commas inside parentheses and leaves code out; for example,
		 * the tree parsed from "a,(b,c)" prints as "(a,(b,c))".
		 */
		public String toString() {
			if(current!=null&& !current.isEmpty()){
				return current;
			}
			String text = "(";
			for (int i = 0; i < children.size(); i++) {
				Group g = children.get(i);
				if(i>0){
					text+=",";
				}
				text+=g.toString();
			}
			text+=")";
			return text; 
		}
	}

	static CommonUtils INSTANCE = new CommonUtils();
	/**
	 * Returns null for null input. Mode 0 is top level, -1 is inside a single-quoted string, and a
	 * positive value is inside a function call, meaning a letter or digit directly followed by
	 * '('. Example "a,(b,c)": ',' at 1 adds leaf "a"; '(' at 2 opens a child with empty code; ','
	 * at 4 adds "b" to it; ')' at 6 adds "c" and climbs back to the root.
	 */
	public static Group splitGroupExpression(String str) {
		if(str!=null){
			Group mainGroup = INSTANCE.new Group();
			Group currentGroup = mainGroup; 
			Pattern p = Pattern.compile("((')|(\\()|(\\))|(,)|([A-Za-z0-9]\\())");
			Matcher m = p.matcher(str);
			int previousOffsetEnd = 0;
			int mode = 0;
			int deep = 0;

			while (m.find()) {
				// start(n) is -1 when group n took no part in the match, so the branches below
				// test which delimiter was found.
				int quote = m.start(2);
				int parenthesisOuvrante= m.start(3);
				int parenthesisFermante = m.start(4);
				int virgule = m.start(5);
				int fonction = m.start(6);
				if (mode==0) {
					if (quote > -1) {
						// enter a quoted string
						mode = -1;
					}
					else if (fonction > -1) {
						// The arguments of a function call stay in one piece and are not split.
						mode = 1;
					}
					else if (parenthesisOuvrante > -1) {
						//  enter a new level
						deep++;
						System.out.println(Messages.getString("CommonUtils.0")); //$NON-NLS-1$
						// A letter or digit directly before '(' would have matched the function
						// alternative, so code here holds text such as "a+" from "a+(b)", or an
						// empty string.
						String s = str.substring(previousOffsetEnd, parenthesisOuvrante);
						currentGroup = currentGroup.addGroup();
						currentGroup.code = s;
						previousOffsetEnd = parenthesisOuvrante+1;
					}
					else if (parenthesisFermante > -1) {
						deep--;
						System.out.println(Messages.getString("CommonUtils.1")); //$NON-NLS-1$
						// Empty when ')' directly follows another delimiter, as in "((a))"; then
						// no empty leaf is added.
						String s = str.substring(previousOffsetEnd, parenthesisFermante);
						if(!s.isEmpty()){
							currentGroup.addGroup().current = s;
						}
						// The parent check keeps an unbalanced ')' at the root from setting
						// currentGroup to null.
						if(currentGroup.parent!=null){
							currentGroup = currentGroup.parent;
						}
						previousOffsetEnd = parenthesisFermante+1;
					}
					else if (virgule>-1) {
						String s = str.substring(previousOffsetEnd, virgule);
						if(!s.isEmpty()){
							currentGroup.addGroup().current = s;
						}
						System.out.println(Messages.getString("CommonUtils.2"));				 //$NON-NLS-1$
						previousOffsetEnd = virgule+1;
					}

				}
				else  { 
					// Inside quotes only a closing quote is acted on, so commas and parentheses
					// there are kept as text.
					if(mode==-1 && quote > -1){
						mode = 0;
					}
					else if (mode>0 && parenthesisFermante > -1) {
						mode--;
					}
					else if (mode>0 && parenthesisOuvrante > -1) {
						mode++;
					}
				}
			}
			// Text after the last consumed delimiter becomes the final leaf. If nothing was
			// consumed, as with "f(a,b)" or "'x,y'", the whole input is stored on the root, so
			// toString returns it unchanged.
			if(previousOffsetEnd>0 && previousOffsetEnd<str.length()){
				currentGroup.addGroup().current = str.substring(previousOffsetEnd);
			}
			else if(previousOffsetEnd==0){
				currentGroup.current = str;
			}

			return mainGroup;
		}
		return null;
	}
	public static List<String> splitCommaExpression(String str){

		// 0 means any enclosing parentheses are kept.
		return splitCommaExpression(str, 0);
	}
	/**
	 * Splits only on commas at top level; pieces are not trimmed. Example "a,(b,c),'d,e'" gives
	 * ["a", "(b,c)", "'d,e'"]. Null input gives an immutable empty list, and an empty string gives
	 * [""].
	 */
	public static List<String> splitCommaExpression(String str, int stripParentheses){
		List<String> aReturn;

		if (str != null) {
			Pattern p = Pattern.compile("((')|(\\()|(\\))|(,))"); //$NON-NLS-1$
			String sNew = null;
			// Only the value 1 removes one outer pair, and only when the trimmed text both starts
			// with '(' and ends with ')'; otherwise the untrimmed input is used.
			if (stripParentheses == 1) { // strip enclosing parentheses
				sNew = str.trim();
				if (sNew.startsWith("(") && sNew.endsWith(")")) { //$NON-NLS-1$ //$NON-NLS-2$
					sNew = sNew.substring(1, sNew.length() -1);
				} else {
					sNew = str;
				}
			} else {
				sNew = str;
			}
			Matcher m = p.matcher(sNew);
			int previousOffsetEnd = 0;
			int mode = 0;
			aReturn = new ArrayList<String>();
			while (m.find()) {
				int quote = m.start(2);
				int parenthesisOuvrante= m.start(3);
				int parenthesisFermante = m.start(4);
				int virgule = m.start(5);
				if (mode==0) {
					if (quote > -1) {
						// enter a quoted string
						mode = -1;
					}
					else if (parenthesisOuvrante > -1) {
						//  enter a new level
						mode = 1;
					}
					else if (virgule>-1) {
						aReturn.add( sNew.substring(previousOffsetEnd, virgule) );
						previousOffsetEnd = virgule+1;
					}

				}
				else  {
					if(mode==-1 && quote > -1){
						mode = 0;
					}
					else if (mode>0 && parenthesisFermante > -1) {
						mode--;
					}
					else if (mode>0 && parenthesisOuvrante > -1) {
						mode++;
					}
				}
			}
			// With no top-level comma, the whole (possibly stripped) string is the only element.
			if(previousOffsetEnd>0){
				aReturn.add( sNew.substring(previousOffsetEnd) );
			}
			else{
				aReturn.add( sNew );
			}
		} else {
			aReturn = Collections.emptyList();
		}
		return aReturn;
	}
	public static boolean existsTable(Connection connection, String sTableName, String schemaName)
	throws EngineExceptionI {
		// The schema is concatenated directly in front of the table name, so it must carry its own
		// separator, e.g. "SCH." plus "T".
		return existsTable(connection, schemaName + sTableName);
	}
	public static boolean existsField(Connection connection, String sCtlgSchema,String tableName,String fieldName) {
		// Concatenates the same way as existsTable, so sCtlgSchema must end with its separator.
		return existsField(connection,sCtlgSchema+tableName,fieldName);
	}

	/**
	 * Runs the query and reads no rows; any exception, such as a missing table or column, or a
	 * closed connection, is reported as false. The names are put straight into the SQL text.
	 */
	public static boolean existsField(Connection connection, String fullTablename, String fieldname) {
		Statement st = null;
		ResultSet rs = null;
		try {
			st = connection.createStatement();
			rs = st.executeQuery("SELECT " + fieldname + " FROM "+ fullTablename);   //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception exception) {
			return false;
		} finally {
			// Close failures are ignored so that they never change the result.
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ignored) {
				}
			}
			if (st != null) {
				try {
					st.close();
				} catch (Exception ignored) {
				}
			}
		}
		return true;
	}

	/**
	 * Uses SELECT 1, so the result depends only on whether the table can be queried.
	 */
	public static boolean existsTable(Connection connection, String fullTablename)
	throws EngineExceptionI {
		Statement st = null;
		ResultSet rs = null;
		try {
			st = connection.createStatement();
			rs = st.executeQuery("SELECT 1 FROM " + fullTablename);   //$NON-NLS-1$
		} catch (Exception exception) {
			return false;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ignored) {
				}
			}
			if (st != null) {
				try {
					st.close();
				} catch (Exception ignored) {
				}
			}
		}
		return true;
	}
	public static byte[] compressByteArray(byte[] b, int level) throws IOException {
		// level is passed straight to Deflater, which accepts 0 to 9 or -1 for its default.
		Deflater compressor = new Deflater(level);

		compressor.setInput(b);
		compressor.finish();

		// Create an expandable byte array to hold the compressed data.
		// It is not necessary that the compressed data be smaller than the
		// uncompressed data.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length);

		// Compress the data
		byte[] buf = new byte[1024];
		while (!compressor.finished()) {
			int count = compressor.deflate(buf);
			bos.write(buf, 0, count);
			try {
				// Closing a ByteArrayOutputStream has no effect, so later writes in the loop still
				// succeed.
				bos.close();
			} catch (IOException e) {
			}
		}
		// end() releases the zlib resources that the Deflater holds outside the Java heap.
		compressor.end();
		return bos.toByteArray();
	}

	/**
	 * A null xmlDef fails on getBytes with a NullPointerException. The SAX, I/O and configuration
	 * errors are wrapped in EngineExceptionI.
	 */
	public static org.w3c.dom.Document stringToDOMDocument(String xmlDef, String defaultDocumentBuilderFactoryClass) throws EngineExceptionI {

		try {
			DocumentBuilderFactory docBuilderFactory = null;
			try {
				if (defaultDocumentBuilderFactoryClass != null)
					docBuilderFactory = DocumentBuilderFactory.newInstance(defaultDocumentBuilderFactoryClass, null);
				else
					docBuilderFactory = DocumentBuilderFactory.newInstance();
			}
			catch (FactoryConfigurationError e) {                       
				// If the named factory class cannot be created, parsing falls back to the platform
				// default factory.
				docBuilderFactory = DocumentBuilderFactory.newInstance();
			}

			//Set feature to avoid XXE (XML eXternal Entity) Injection
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			// The text is encoded as UTF-8, and the same encoding is declared on the source so the
			// parser decodes it the same way.
			InputSource source = new InputSource(new ByteArrayInputStream(xmlDef.getBytes(StandardCharsets.UTF_8)));
			source.setEncoding("UTF-8"); //$NON-NLS-1$
			return docBuilder.parse(source);
		} catch (SAXException e) {
			throw new EngineExceptionI(e);
		} catch (IOException e) {
			throw new EngineExceptionI(e);
		} catch (ParserConfigurationException e) {
			throw new EngineExceptionI(e);
		}
	}



	/**
	 * Reads in 16 KiB chunks until end of stream and leaves the stream open.
	 */
	public static byte[] inputStreamToByteArray(InputStream is) throws IOException {

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		int nRead;
		byte[] data = new byte[16384];

		while ((nRead = is.read(data, 0, data.length)) != -1) {
			buffer.write(data, 0, nRead);
		}

		buffer.flush();

		return buffer.toByteArray();
	}


	/**
	 * Lines are joined with "\n", so CRLF endings become LF and a trailing line break is lost. A
	 * null charset means the platform default. Closing the reader also closes the stream.
	 */
	public static String inputStreamToString(InputStream stream, String charSet) throws IOException {
		BufferedReader br = charSet != null ? new BufferedReader(new InputStreamReader(stream,charSet)) : new BufferedReader(new InputStreamReader(stream));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = br.readLine()) != null) {
			if(sb.length()>0){
				sb.append("\n"); //$NON-NLS-1$
			}
			sb.append(line);
		}
		br.close();
		return sb.toString();
	}

	public static String inputStreamToString(InputStream stream) throws IOException {
		return inputStreamToString(stream, null);
	}

	public static byte[] unCompressByteArray(byte[] b)
	throws IOException, DataFormatException {
		Inflater unCompressor = new Inflater();
		unCompressor.setInput(b);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
		byte[] buf = new byte[1024];
		while (!unCompressor.finished()) {
			int count = unCompressor.inflate(buf);
			// If no bytes come out and the inflater still needs input or a preset dictionary, the
			// data is truncated or needs a dictionary, so the loop stops instead of spinning.
			if (count == 0 && !unCompressor.finished() && (unCompressor.needsInput() || unCompressor.needsDictionary())) {
				unCompressor.end();
				throw new DataFormatException("Incomplete compressed data"); //$NON-NLS-1$
			}
			bos.write(buf, 0, count);
			try {
				bos.close();
			} catch (IOException e) {
			}
		}
		unCompressor.end();
		return bos.toByteArray();
	}

	@SuppressWarnings("unchecked")
	public static Map transformPurgeMap(Map<String, Object> hmRules) throws Exception {
		String mesure = (String) hmRules.get("size"); //$NON-NLS-1$
		String unit = (String) hmRules.get("unit"); //$NON-NLS-1$
		Map<String, Map<String, Object>> purgeSession = (Map<String, Map<String, Object>>) hmRules .get("purgeSessionName"); //$NON-NLS-1$
		List<Integer> statusArray = (List<Integer>) hmRules.get("purgeStatusList");  //$NON-NLS-1$

		String currentRuntime = (String) hmRules.get("currentRuntime"); //$NON-NLS-1$
		long len = 0;
		int keepNumber = -1;
		if (unit.equals("day")) { //$NON-NLS-1$
			len = Long.valueOf(mesure) * 24L * 60L * 60L * 1000L;
		} else if (unit.equals("hour")) { //$NON-NLS-1$
			len = Long.valueOf(mesure) * 60L * 60L * 1000L;
		} else if (unit.equals("minute")) { //$NON-NLS-1$
			len = Long.valueOf(mesure) * 60L * 1000L;
		} else if (unit.equals("session")) { //$NON-NLS-1$
			keepNumber = Integer.valueOf(mesure);
		} else {
			throw new Exception("invalid unit: " + unit); //$NON-NLS-1$
		}

		Map map = new HashMap();
		// -1 marks time mode, so a "session" size of -1 also takes this branch with len 0, and
		// untilDate becomes now.
		if (keepNumber == -1L) {
			Date date = new Date(System.currentTimeMillis() - len);
			map.put("untilDate", date); //$NON-NLS-1$
		} else {
			map.put("nbSessions", keepNumber); //$NON-NLS-1$
		}
		if(purgeSession!=null){
			map.put("sessionName", purgeSession); //$NON-NLS-1$
		}
		if(statusArray!=null && statusArray.size()>0){
			map.put("statusList", statusArray); //$NON-NLS-1$
		}
		if(currentRuntime!=null){
			// Only whether currentRuntime is present matters; its string value is replaced by
			// true.
			map.put("currentRuntime", true); //$NON-NLS-1$
		}
		return map;
	}

	/**
	 * Returns null for a null stream or one without mark support. It peeks at up to 512 bytes,
	 * decodes them with the file.encoding charset, and reads the quoted value after the first
	 * "encoding", using whichever quote comes first. For example, encoding="ISO-8859-1" yields
	 * ISO-8859-1.
	 */
	public static String detectXmlCharsetEncoding(
			InputStream in) throws IOException {
		if (in != null && in.markSupported()) {
			in.mark(512);
			byte[] buf = new byte[512];
			int len = in.read(buf, 0, buf.length);
			Charset cs = Charset.forName(System.getProperty("file.encoding")); //$NON-NLS-1$
			// Scan in char
			String decoded = new String(buf, 0, Math.max(len, 0), cs);
			// check MATCH "encoding"
			int pos = decoded.indexOf("encoding"); //$NON-NLS-1$
			String _ret = null;
			if (pos > -1) {
				char separator = '\'';
				int start = decoded.indexOf(separator, pos);
				if (start == -1 || (decoded.indexOf('"', pos) > -1 && decoded.indexOf('"', pos) < start)) {
					separator = '"';
					start = decoded.indexOf(separator, pos);
				}
				if (start == -1) {
					throw new IOException(Messages.getString("CommonUtils.3")); //$NON-NLS-1$
				}
				int end = decoded.indexOf(separator, start + 1);
				if (end == -1) {
					throw new IOException(Messages.getString("CommonUtils.4")); //$NON-NLS-1$
				}
				_ret = decoded.substring(start + 1, end);
			}
			// The reset lets the caller read from the start again; the two quote errors above are
			// thrown before this reset.
			in.reset();
			return _ret;
		}
		return null;
	}

	static FileMaskApi fileMaskApi = new FileMaskApi();
	private static class FileMaskApi{

		/**
		 * Adds path components root-first by recursing through parents. The recursion stops at the
		 * first ancestor that neither exists nor contains '*' or '?', so the chain starts below
		 * it; if f itself fails the test, nothing is added.
		 */
		void fillStack(File f,List<File> s){
			if(f!=null && (f.getPath().contains("*") || f.getPath().contains("?") || f.exists())){ //$NON-NLS-1$ //$NON-NLS-2$
				fillStack(f.getParentFile(), s);
				s.add(f);
			}
		}

		/**
		 * '*' becomes "(.*)", '?' becomes "(.)", and regex metacharacters are escaped; "a?.txt"
		 * becomes "a(.)\.txt". Since String.matches is used, the whole name must match.
		 */
		public String replaceWildCharsWithGroups(String wild) {
			// Creates the normal shell wild card pattern 
			StringBuffer buffer = new StringBuffer(); 
			char[] chars = wild.toCharArray();
			for (int i = 0 ; i < chars.length ; i++) { 
				if (chars[i] == '*') {
					buffer.append("(.*)"); //$NON-NLS-1$
				}
				else if (chars[i] == '?') {
					buffer.append("(.)"); //$NON-NLS-1$
				}
				else if ("+()^$.{}[]|\\".indexOf(chars[i]) != -1) {	 //$NON-NLS-1$
					buffer.append('\\').append(chars[i]);
				}
				else {
					buffer.append(chars[i]);
				}
			}

			return buffer.toString(); 
		}    		

		/**
		 * Adds f and every subdirectory depth-first, but not plain files. An excluded directory is
		 * skipped along with its whole subtree.
		 */
		void getAllRecursDir(File f,List<File> out,List<File> exclude){
			if(f.isDirectory() &&(exclude==null || ! exclude.contains(f)) ){
				out.add(f);
				if(f.listFiles()!=null){
					for (File o : f.listFiles()) {
						getAllRecursDir(o,  out,exclude);
					}
				}
				else{
					System.out.println();
				}
			} 
		}

		/**
		 * A null rf means the root call, which walks each top-level trie entry. Otherwise a leaf
		 * entry adds rf. An inner entry resolves each child name inside rf: "**" stands for rf and
		 * every subdirectory at any depth, wildcard names are matched against rf's listing, and
		 * plain names are resolved directly. Exclusion uses File.equals, which compares path
		 * strings, so an excluded path must be written the same way as the path found.
		 */
		void fillList2(File rf,Level entree,List<File> out,int shift,boolean addDetected,List<File> exclude){

			if(rf==null){
				shift++;

				for (Level level : entree.level.values()) {
					fillList2(level.file, level, out,shift,addDetected,exclude);
				}
			}
			else{
				if(exclude!=null&& exclude.contains(rf)) {
					return;
				}

				/* skip files that do not exist */
				if(!rf.exists()) {
					return;
				}
				if(entree.isLeaf){
					out.add(rf);
				}
				else if(!entree.isLeaf && rf.isDirectory()){
					for (Level level : entree.level.values()) {
						File o = new File(rf,level.file.getName());
						String oName = o.getName();
						if(oName!=null){
							if(oName.equals("**")){ //$NON-NLS-1$
								List<File> allDir = new ArrayList<File>();
								getAllRecursDir(rf,allDir, exclude);

								for (File f : allDir) {
									fillList2(f,level, out,shift,true,exclude);
								}
							}
							else if(oName.indexOf('*') > -1	|| (oName.indexOf('?') > -1)){
								String replacementString = replaceWildCharsWithGroups(oName);
								if(rf.listFiles()!=null){
									for (File f : rf.listFiles()) {
										if(f.getName().matches(replacementString)){
											fillList2(f,level, out,shift,addDetected,exclude);
										}
									}
								}
								else{
									System.out.println();
								}
							}
							else{
								fillList2(o,level, out,shift,addDetected,exclude);
							}
						}
						else{
							System.out.println();
						}
					}
				}
			}	
		}

		/**
		 * Masks that share leading components share trie nodes. A node is marked as a leaf only
		 * when it is first created as a mask's last component; if a later mask goes through that
		 * node, it stays a leaf and fillList2 never goes below it.
		 */
		void fillRoot(Level entree,List<List<File>> slist){
			for (List<File> list : slist) {
				Level level = entree;
				int ind = -1;
				for (File file : list) {
					ind++;
					Level niveau = level.level.get(file.getName());
					if(niveau==null){
						niveau = new Level();
						niveau.file= file;
						if(ind+1==list.size()){
							niveau.isLeaf = true;
						}
						level.level.put(file.getName(), niveau);
					}
					level = niveau;
				}
			}
		}

		/**
		 * Each mask is trimmed, and a leading "exclude::" (9 characters) marks it as an exclusion.
		 * Results come in HashMap order, not in mask order.
		 */
		List<File> getFile(String...masks){
			List<List<File>> slist = new ArrayList<List<File>>();
			// exclude filter
			List<List<File>> sexclude = new ArrayList<List<File>>();

			for (String rawMask : masks) {
				String mask = rawMask.trim();
				boolean exclusion = false;
				if(mask.startsWith("exclude::")) { //$NON-NLS-1$
					exclusion = true;
					mask = mask.substring(9);
				}

				List<File> list = new ArrayList<File>();
				File f = new File(mask);
				fillStack(f,list);
				if(exclusion){
					sexclude.add(list);
				}
				else{
					slist.add(list);
				}
			}
			Level entree = new Level();
			fillRoot(entree,slist);

			Level level = new Level();
			fillRoot(level,sexclude);
			List<File> exclude= new ArrayList<File>();
			// The exclusion trie is expanded with no exclusions of its own, into concrete files
			// used by the next walk.
			fillList2(null,level,exclude,-1,false,null);

			List<File> out = new ArrayList<File>();

			fillList2(null,entree,out,-1,false,exclude);

			return out;
		}
	}

	/**
	 * Trie node: children keyed by file name, the mask path for this component, and whether a mask
	 * ends here.
	 */
	static class Level{
		Map<String, Level> level = new HashMap<String, Level>();
		File file;

		boolean isLeaf;
	}

	public static List<File> getFile(String masks,String separator){
		// String.split takes a regex, so a separator such as "|" or "." must be escaped, while ";"
		// works as is.
		return  fileMaskApi.getFile(masks.split(separator));
	}
	
	/**
	 * Creates Saxon's factory by class name. The empty string for external DTD and stylesheet
	 * access allows no protocols, and newTransformer with no stylesheet returns an identity
	 * transformer.
	 */
	public static Transformer getSafeTransformer() throws TransformerConfigurationException {
		TransformerFactory result = TransformerFactory.newInstance(TransformerFactoryImpl.class .getName(), null);
		result.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		result.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
		return result.newTransformer();
	}
}
