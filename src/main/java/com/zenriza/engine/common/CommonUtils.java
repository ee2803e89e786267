/*
 * Static helpers for several unrelated jobs: splitting comma and parenthesis expressions, probing
 * JDBC tables and columns with a trial query, and compressing byte arrays with Deflater and
 * Inflater. Others parse and serialize DOM documents, read streams, turn purge rules into a
 * criteria map, sniff an XML encoding declaration, and resolve file masks with *, ? and **
 * wildcards. Mask resolution builds one tree of Level nodes for include masks and one for exclude
 * masks. It expands the exclude tree into real paths first, then walks the include tree over the
 * file system, skipping those paths. Group is an inner class, so static code creates Group nodes
 * through the shared INSTANCE.
 */
package com.zenriza.engine.common;

import com.zenriza.engine.common.exceptions.EngineExceptionI;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CommonUtils {

	/**
	 * A node of a parsed expression tree. A leaf holds its text in current. An inner node holds
	 * children, plus in code the text found just before its opening parenthesis.
	 */
	class Group
	{
		Group parent;
		List<Group> children = new ArrayList();
		String current;
		String code;
		Group addGroup()
		{
			Group group = new Group();
			group.parent = this;
			children.add(group);
			return group;
		}
		
		/**
		 * Leaf text takes priority. Otherwise the children's strings are joined with commas inside
		 * parentheses, and code is not printed; for example, leaves a and b under one node print
		 * as (a,b).
		 */
		public String toString()
		{
			if (current != null && !current.isEmpty())
			{
				return current;
			}
			else
			{
				String result = "(";
				for (int i=0;i<children.size();i++)
				{
					Group grp = children.get(i);
					if (i > 0)
					{
						result += ",";
					}
					result += grp.toString();
				}
				result += ")";
				return result;
					
			}
		}		
	}
	
	/**
	 * Needed so static methods can create instances of the inner class Group.
	 */
	static CommonUtils INSTANCE = new CommonUtils();
	public static void main(String args[])
	{
		
		List<File> files  = CommonUtils.fileMaskApi.getFile("d:/**/*.*");
		
		long interval = (long) (24 * 60 * 60 * 1000 * Integer.valueOf("25")); //$NON-NLS-1$
		int nbSessions = 999999999;
		
		List<String> list = splitCommaExpression("(1,2), (a(1,2),3),1");
		for (String v : list)
		{
			List<String> list2 = splitCommaExpression(v,1);
			for (String v2 : list2)
			{
				List<String> list3 = splitCommaExpression(v2,1);
			}
		}
		
	}
		
	/***
	 *   Sépare les chaines de ('a','tutu',b) en noeux de paire 
	 */
	public static Group splitGroupExpression(String str)
	{
		if (str != null)
		{
			// Group 2 matches a quote, 3 an opening parenthesis, 4 a closing one and 5 a comma.
			// Group 6 matches a letter or digit directly followed by '(' (a call). start(n)
			// returns -1 for each group that did not take part in the match.
			Pattern pDeb2 = Pattern.compile("((')|(\\()|(\\))|(,)|([A-Za-z0-9]\\())"); //$NON-NLS-1$
			
			Matcher mDeb2 = pDeb2.matcher(str);
			Group mainGroup =  INSTANCE.new Group();
			Group currentGroup = mainGroup;
			
			// deb marks the start of text not yet consumed. mode 0 is normal scanning, -1 is
			// inside quotes, and a positive value counts open parentheses inside a call.
			int deb = 0, mode = 0;
			int p = 0;
			
			
			
			while (mDeb2.find())
			{
				int strD = mDeb2.start(2);
				int parenthD = mDeb2.start(3);
				int parenthE = mDeb2.start(4);
				int comma = mDeb2.start(5);
				int funcD = mDeb2.start(6);
				if (mode == 0)
				{
					// Quotes and calls change mode so their inner commas and parentheses are not
					// treated as separators. A call match has already consumed its '(', so mode
					// starts at 1, and the matching ')' brings it back to 0.
					if (strD > -1)
						mode = -1; // Accepte seulement les chaines de caractères
					else if (funcD > -1)
						mode = 1; 
					else if (parenthD > -1) // parenthése de début
					{
						p++;
						System.out.println(Messages.getString("CommonUtils.0")); //$NON-NLS-1$
						// The text since deb, such as a name before the parenthesis, becomes the
						// new group's code. Later leaves are added under this new group.
						currentGroup = currentGroup.addGroup();
						currentGroup.code = str.substring(deb,parenthD);
						deb = parenthD+1;
					}
					else if (parenthE > -1) // parenthése de fin
					{
						p--;
						System.out.println(Messages.getString("CommonUtils.1")); //$NON-NLS-1$
						// Pending text becomes a leaf before control moves back to the parent. The
						// root has no parent, so an unmatched ')' leaves the current group at the
						// root.
						String part = str.substring(deb,parenthE);
						if (!part.isEmpty())
							currentGroup.addGroup().current = part;
						if (currentGroup.parent != null)
							currentGroup = currentGroup.parent;
						deb = parenthE+1;
					}
					else if (comma > -1)
					{
						// Empty parts are skipped, such as the gap between ')' and a following
						// comma.
						String part = str.substring(deb,comma);
						if (!part.isEmpty())
							currentGroup.addGroup().current = part;
						System.out.println(Messages.getString("CommonUtils.2")); //$NON-NLS-1$
						deb = comma+1;
					}
				}
				else if (mode == -1)
				{
					// Only a closing quote ends quoted mode; every other token inside quotes is
					// ignored.
					if (strD >- 1)
					{
						mode = 0;
					}
				}
				else if (mode > 0)
				{
					if (parenthE > -1)
					{
						mode--;
					}
					else if (parenthD > -1)
					{
						mode++;
					}
				}
			}
			// Text after the last separator always becomes a leaf of the root, not of the current
			// group. If no separator was consumed, the whole input becomes the root's own text.
			// For example, 'a','b' gives root leaves 'a' and 'b', printed as ('a','b'), while x
			// alone prints as x.
			if (deb > 0 && deb < str.length())
			{
				mainGroup.addGroup().current = str.substring(deb);
			}
			else if (deb == 0)
			{
				mainGroup.current = str;
			}
			return mainGroup;
		}
		// A null input gives null, not an empty group.
		return null;
	}
	
	public static List<String> splitCommaExpression(String str)
	{
		return splitCommaExpression(str, 0);
	}
	
	
	/***
	 *   Sépare les chaines de ('a','tutu') en paire
	 */
	public static List<String> splitCommaExpression(String str, int _mode)
	{
		if (str != null)
		{
			Pattern pDeb2 = Pattern.compile("((')|(\\()|(\\))|(,))"); //$NON-NLS-1$
			String _str = null;
			// Mode 1 strips one pair of enclosing parentheses from the trimmed input, so (1,2)
			// becomes 1,2. If the input is not wrapped, the untrimmed original is used.
			if (_mode == 1)
			{
				_str = str;
				_str = _str.trim();
				_str = _str.startsWith("(") && _str.endsWith(")") ? _str.substring(1,_str.length()-1) : str; //$NON-NLS-1$ //$NON-NLS-2$

			}
			else
				_str = str;
			
			Matcher mDeb2 = pDeb2.matcher(_str);
			
			List<String> list = new ArrayList();
			
			int deb = 0, mode = 0;
			while (mDeb2.find())
			{
				int strD = mDeb2.start(2);
				int parenthD = mDeb2.start(3);
				int parenthE = mDeb2.start(4);
				int comma = mDeb2.start(5);
				// Only commas at depth zero and outside quotes split the string. For example,
				// (1,2), (a(1,2),3),1 splits into (1,2), then " (a(1,2),3)" with its leading space
				// kept, then 1.
				if (mode == 0)
				{
					if (strD > -1)
						mode = -1; // Accepte seulement les chaines de caractères
					else if (parenthD > -1) // parenthése de début
					{
						mode = 1; 
					}					
					else if (comma > -1)
					{
						list.add(_str.substring(deb,comma));
						deb = comma+1;
					}
				}
				else if (mode == -1)
				{
					if (strD > -1)
						mode = 0;
				}
				else if (mode > 0)
				{
					if (parenthE > -1)
					{
						mode--;
					}
					else if (parenthD > -1)
					{
						mode++;
					}
				}
			}
			// The tail after the last comma is always appended. So a non-null input always yields
			// at least one element: an empty string gives one empty element, and a trailing comma
			// gives an empty last element.
			if (deb > 0)
			{
				list.add(_str.substring(deb));
			}
			else
			{
				list.add(_str);
			}
			return list;
		}
		// A null input gives an immutable empty list.
		return Collections.emptyList();
	}
	
	/**
	 * The schema name is put directly in front of the table name, so it must already end with any
	 * separator it needs, such as a dot.
	 */
	public static boolean existsTable(Connection jdbcConnection, String sTableName, String sqlSchemaName) throws EngineExceptionI
	{		
		return existsTable(jdbcConnection, sqlSchemaName+ sTableName);
	}

	public static boolean existsField(Connection jdbcConnection, String sqlSchemaName, String tableName, String field)
    {		
        return existsField(jdbcConnection, sqlSchemaName+ tableName, field);
    }
	
	
	/**
	 * The column counts as existing when the trial SELECT runs without an exception. Any failure
	 * returns false, including a missing table or a closed connection. Rows are never read.
	 */
	public static boolean existsField(Connection jdbcConnection, String fullName, String field)
	{	
		Statement st = null;
		ResultSet rs = null;
		try {
			st = jdbcConnection.createStatement();
			rs = st.executeQuery("SELECT " + field + " FROM " + fullName);		 //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			// Close failures are ignored, so cleanup never changes the result.
			if (rs != null)
				try {
					rs.close();
				} catch (Exception e) {
				}
			if (st != null)
				try {
					st.close();
				} catch (Exception e) {
				}
		}
		return true;  
	}
	
	/**
	 * Same probe as existsField but with SELECT 1. Any exception while creating or running the
	 * statement returns false.
	 */
	public static boolean existsTable(Connection jdbcConnection, String fullName ) throws EngineExceptionI
    {	
        Statement st = null;
        ResultSet rs = null;
        try {
            st = jdbcConnection.createStatement();
            rs = st.executeQuery("SELECT 1 FROM " + fullName);      //$NON-NLS-1$
        }
        catch (Exception e)
        {   
            return false;
        }
        finally
        {
            if (rs != null)
                try {
                    rs.close();
                } catch (Exception e) {
                }
            if (st != null)
                try {
                    st.close();
                } catch (Exception e) {
                }
        }
        return true;  
    }

	/**
	 * level follows Deflater: 0 to 9, or -1 for the default level. Any other value makes the
	 * Deflater constructor throw IllegalArgumentException.
	 */
	public static byte[] compressByteArray(byte[] input, int level) throws IOException
    {
        // Compressor with the requested level of compression
        Deflater compressor = new Deflater(level);
  
        // Give the compressor the data to compress
        compressor.setInput(input);
        compressor.finish();
  
        // Create an expandable byte array to hold the compressed data.
        // You cannot use an array that's the same size as the orginal because
        // there is no guarantee that the compressed data will be smaller than
        // the uncompreesed data.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
  
        // Compress the data
        byte[] buf = new byte[1024];
        // Because finish() was called first, deflate drains all remaining output and finished()
        // turns true after the last chunk. Each pass copies at most 1024 bytes.
        while (!compressor.finished()) 
        {
          int count = compressor.deflate(buf);
          bos.write(buf, 0, count);
          // Closing a ByteArrayOutputStream has no effect, so writes in later passes still
          // succeed.
          try
          {
        	  bos.close();
          }
          catch (IOException e)
          {
          }
        }

        // Releases the Deflater's native resources; the compressor must not be used after this.
        compressor.end();
        // Get the compressed data
        byte[] compressedData = bos.toByteArray();
        return compressedData;
    }

    /**
     * Serializes the DOM into memory with Xerces XMLSerializer, using an output format derived
     * from the document. On an IO error the trace is printed and the partly filled buffer is still
     * returned.
     */
    static OutputStream docToOutputStream(Document doc )
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLSerializer output = new XMLSerializer(out, new OutputFormat(doc));

        try {
            output.serialize(doc);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return out;
    }
    
    public static Document stringToDOMDocument(String xmlDef, String defaultDocumentBuilderFactoryClass) throws EngineExceptionI
    {
    	try {
    		DocumentBuilderFactory docBuilderFactory = null;
    		
    		try
    		{
    			// If the named factory class cannot be created, the default JAXP factory is used
    			// instead.
    			if (defaultDocumentBuilderFactoryClass != null)
    				docBuilderFactory = DocumentBuilderFactory.newInstance(defaultDocumentBuilderFactoryClass, null);
    			else
    				docBuilderFactory = DocumentBuilderFactory.newInstance();
    		}
    		catch (FactoryConfigurationError ee) {
    			
    			docBuilderFactory = DocumentBuilderFactory.newInstance();
    		}
    		// Do not resolve external entities or external DTDs
    		try
    		{
    			// One catch covers all three calls, so if one feature is rejected, the features
    			// after it in this block are not set.
    			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
    			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
    			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
    		}
    		catch (ParserConfigurationException ex) {
    			// features not supported by this parser
    		}
    		docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder;
			docBuilder = docBuilderFactory.newDocumentBuilder();
			// The string is encoded to UTF-8 bytes, and the source is declared UTF-8 to match
			// them.
			InputSource source = new InputSource(new ByteArrayInputStream(xmlDef.getBytes(StandardCharsets.UTF_8)));
			source.setEncoding("UTF-8"); //$NON-NLS-1$
			// SAX, IO and parser configuration errors are all rethrown wrapped in
			// EngineExceptionI.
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
     * Serializes the same way as docToOutputStream but hands back the bytes as a readable stream.
     * On an IO error it holds whatever had been written.
     */
    public static InputStream documentToInputStream(Document doc)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLSerializer output = new XMLSerializer(out, new OutputFormat(doc));

        try {
            output.serialize(doc);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * Reads in 16 KB chunks until end of stream and returns every byte. The stream is left open.
     */
    public static byte[] inputStreamToByteArray(InputStream is) throws IOException 
    {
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
     * Lines are rejoined with "\n", so CR LF endings become LF and a final line break is dropped.
     * Leading blank lines are also lost, because the separator is added only once sb is non-empty.
     * A null charset means the platform default.
     */
    public static String inputStreamToString(InputStream stream, String charsetName) throws IOException
    {
        BufferedReader br = charsetName != null ? new BufferedReader(new InputStreamReader(stream, charsetName)) : 
        	new BufferedReader(new InputStreamReader(stream));
        StringBuilder sb = new StringBuilder();

        String line = null;
        while ((line = br.readLine()) != null) 
        {
        	if (sb.length() > 0)
        		sb.append("\n");
            sb.append(line);
        }
        // Closing the reader also closes the caller's stream.
        br.close();
        return sb.toString();
    }
    
    public static String inputStreamToString(InputStream stream) throws IOException
    {
        return inputStreamToString(stream, null);
    }
    
    public static byte[] unCompressByteArray(byte[] input)
    throws IOException, DataFormatException
    {
        // Create the decompressor and give it the data to decompress
        Inflater unCompressor = new Inflater();
        unCompressor.setInput(input);

        // Create an expandable byte array to hold the decompressed data
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);

        // Decompress the data
        byte[] buf = new byte[1024];
        while (!unCompressor.finished()) {
            int count = unCompressor.inflate(buf);
            // A zero-byte inflate before the end, while more input or a dictionary is needed,
            // means the data stops short. Without this check the loop would repeat forever on
            // truncated input.
            if (count == 0 && !unCompressor.finished() && (unCompressor.needsInput() || unCompressor.needsDictionary())) {
                unCompressor.end();
                throw new DataFormatException("Incomplete compressed data"); //$NON-NLS-1$
            }
            bos.write(buf, 0, count);
            try
            {
          	  bos.close();
            }
            catch (IOException e)
            {
            }            
        }
        
        unCompressor.end();

        // Get the decompressed data
        byte[] decompressedData = bos.toByteArray();
        return decompressedData;
    }
    
    /**
     * size is a numeric string and unit one of day, hour, minute or session; a null unit fails on
     * equals. Time units give untilDate, which is that long before now. For example, size 2 with
     * unit hour gives 7,200,000 ms, so untilDate is two hours ago, while session puts the count
     * under nbSessions.
     */
    public static Map transformPurgeMap(Map<String, Object> rules) throws Exception {
		String size = (String) rules.get("size"); //$NON-NLS-1$
		String unit = (String) rules.get("unit"); //$NON-NLS-1$
		Map<String, Map<String, Object>> mapSession = (Map) rules.get("purgeSessionName"); //$NON-NLS-1$

		List<Integer> statusList = (List) rules.get("purgeStatusList"); //$NON-NLS-1$
		
		String currentRuntime = (String) rules.get("currentRuntime"); //$NON-NLS-1$
		long durationMillis = 0;
		int nbSessions = -1;
		if (unit.equals("day")) { //$NON-NLS-1$
			durationMillis = Long.valueOf(size) * 24 * 60 * 60 * 1000;
		} else if (unit.equals("hour")) //$NON-NLS-1$
			durationMillis = Long.valueOf(size) * 60 * 60 * 1000;
		else if (unit.equals("minute")) //$NON-NLS-1$
			durationMillis = Long.valueOf(size) * 60 * 1000;
		else if (unit.equals("session")) { //$NON-NLS-1$
			nbSessions = Integer.valueOf(size);
		} else {
			throw new Exception(("invalid unit: " + unit)); //$NON-NLS-1$
		}

		Map map = new HashMap();
		// nbSessions keeps -1 for every time unit, so it selects between a date cutoff and a
		// session count.
		if (nbSessions == -1) {
			Date date = new Date(System.currentTimeMillis() - durationMillis);
			map.put("untilDate", date); //$NON-NLS-1$
		} else {
			map.put("nbSessions", nbSessions); //$NON-NLS-1$
		}

		if (mapSession != null) {
			map.put("sessionName", mapSession); //$NON-NLS-1$
		}

		// An empty status list is left out, the same as a missing one.
		if (statusList != null && statusList.size() > 0) {

			map.put("statusList", statusList); //$NON-NLS-1$
		}

		if (currentRuntime != null) {
			// Only whether currentRuntime is present is kept, stored as true; its text is dropped.
			map.put("currentRuntime", true); //$NON-NLS-1$
		}

		return map;
	}

	/**
	 * Peeks at up to 512 bytes, decoded with the platform file.encoding, and looks for the word
	 * encoding. It returns the text between the next pair of matching quotes. mark and reset leave
	 * the stream where it started; a null stream or one without mark support returns null, as does
	 * a header with no encoding word.
	 */
	public static String detectXmlCharsetEncoding(InputStream in) throws IOException
	{
		if (in != null && in.markSupported())
		{
			in.mark(512);
			byte[]  buffer = new byte[512];
			int read = in.read(buffer, 0, buffer.length);
			Charset cs = Charset.forName(System.getProperty("file.encoding")); //$NON-NLS-1$
			String decoded = new String(buffer, 0, Math.max(read, 0), cs);
			int pos = decoded.indexOf("encoding"); //$NON-NLS-1$
			String ret = null;
			if (pos > -1)
			{
				char delim = '\'';
				int start = decoded.indexOf('\'',pos);
				
				// Uses whichever quote type comes first after the keyword. For example,
				// encoding="UTF-8" has no single quote, so '"' is the delimiter and UTF-8 is
				// returned.
				if (start == -1 || (decoded.indexOf('"',pos) > -1 && decoded.indexOf('"',pos) < start))
				{
					delim = '"';
					start = decoded.indexOf('"',pos);
				}
				
				// A keyword without an opening or closing quote inside the peeked bytes is an
				// error, not a null result.
				if (start == -1)
				{
					throw new IOException(Messages.getString("CommonUtils.3")); //$NON-NLS-1$
				}
				
				int end = decoded.indexOf(delim,start+1);
				 
				if (end == -1)
				{
					throw new IOException(Messages.getString("CommonUtils.4")); //$NON-NLS-1$
				}
				ret = decoded.substring(start+1,end);
			}
			in.reset();
			return ret;
		}
		return null;
		
	}
	
	static FileMaskApi fileMaskApi = new FileMaskApi();

	/**
	 * Resolves file masks. The * and ? wildcards match within one path component, and a component
	 * equal to ** stands for any depth of directories.
	 */
	private static class FileMaskApi {
		void fillStack(File file, List<File> stack) {
			if (file != null
					&& (file.getPath().contains("*")
							|| file.getPath().contains("?") || file.exists())) { //$NON-NLS-1$ //$NON-NLS-2$
				fillStack(file.getParentFile(), stack);
				stack.add(file);
			}
		}

		/**
		 * Builds a regex for String.matches, so the whole name must match. For example, a?.x*
		 * becomes a(.)\.x(.*).
		 */
		public String replaceWildCharsWithGroups(String wild) {
			StringBuffer buffer = new StringBuffer();
			char[] chars = wild.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				if (chars[i] == '*') {
					buffer.append("(.*)"); //$NON-NLS-1$
				} else if (chars[i] == '?') {
					buffer.append("(.)"); //$NON-NLS-1$
				} else if ("+()^$.{}[]|\\".indexOf(chars[i]) != -1) { //$NON-NLS-1$
					buffer.append('\\').append(chars[i]);
				} else {
					buffer.append(chars[i]);
				}
			}
			return buffer.toString();
		}

		/**
		 * Adds dir and every directory beneath it, depth first; plain files are never added. An
		 * excluded directory is skipped together with its whole subtree.
		 */
		void getAllRecursDir(File dir, List<File> list, List<File> excludes) {
			if (dir.isDirectory() && (excludes == null ||
				!excludes.contains(dir)))
			{
				list.add(dir);
				if (dir.listFiles() != null) {
					for (File child : dir.listFiles()) {
						getAllRecursDir(child, list, excludes);
					}
				} else
					System.out.println();
			}
		}

		/**
		 * Walks a mask tree alongside the real file system. A null file stands only for the tree
		 * root, and each top-level node is resolved from its own mask File. Missing or excluded
		 * paths end the walk. A leaf's real path is added whether it is a file or a directory, and
		 * an inner node expands each child under the current real directory. Children come from a
		 * HashMap, so result order is not defined.
		 */
		void fillList2(File parentRealFile, Level parentLevel, List<File> list,
				int index, boolean recursive, List<File> excludes) {
			if (parentRealFile == null) {
				index++;
				for (Level child : parentLevel.level.values()) {
					fillList2(child.file, child, list, index, recursive,excludes);
				}
			} else {
				if (excludes != null && excludes.contains(parentRealFile))
					return;
				if (!parentRealFile.exists())
					return;
				if (parentLevel.isLeaf) {
					list.add(parentRealFile);
				} else if (!parentLevel.isLeaf) {

					if (parentRealFile.isDirectory()) {
						for (Level childLevel : parentLevel.level.values()) {

							// Only the child node's name is taken; the real parent comes from the
							// walk. So a node below a wildcard is resolved under every real
							// directory that matched.
							File childRealFile = new File(parentRealFile,
									childLevel.file.getName());

							String name = childRealFile.getName();
							if (name != null) {
								// ** matches zero or more directory levels, because
								// getAllRecursDir includes the starting directory itself.
								if (name.equals("**")) {

									List<File> allDirs = new ArrayList<File>();
									getAllRecursDir(parentRealFile, allDirs,excludes);
									for (File dir : allDirs)
										fillList2(dir, childLevel, list, index,
												true,excludes);
								} else if (name.indexOf('*') > -1
										|| name.indexOf('?') > -1) {

									String pattern = replaceWildCharsWithGroups(name);
									if (parentRealFile.listFiles() != null) {
										for (File _file : parentRealFile
												.listFiles()) {
											if (_file.getName().matches(pattern)) {
												fillList2(_file, childLevel,
														list, index, recursive,excludes);
											}
										}
									} else
										System.out.println();
								} else {
									fillList2(childRealFile, childLevel, list,
											index, recursive,excludes);
								}
							} else
								System.out.println();
						}
					}
				}
			}
		}

		/**
		 * Merges the component lists into one tree keyed by name, so masks with a common prefix
		 * share nodes. A node is marked as a leaf only when it is created as the last component of
		 * a list.
		 */
		void fillRoot(Level root, List<List<File>> stacks)
		{
			for (List<File> stack : stacks) {
				Level current = root;
				int i = -1;
				Level next;
				for (File file : stack) {
					i++;
					next = current.level.get(file.getName());
					if (next == null) {
						next = new Level();
						next.file = file;
						if (i + 1 == stack.size())
							next.isLeaf = true;
						current.level.put(file.getName(), next);
					}
					current = next;
				}
			}
		}

		/**
		 * A mask prefixed with exclude:: removes matches instead of adding them. Exclusions are
		 * expanded into real paths first. The include walk then stops at any path equal to one of
		 * them, so an excluded directory hides everything below it. File.equals compares path
		 * strings, so both masks must spell the path the same way.
		 */
		List<File> getFile(String... mask) {
			List<List<File>> stacks = new ArrayList<List<File>>();
			List<List<File>> excludes = new ArrayList<List<File>>();
			for (String _mask : mask) {
				_mask = _mask.trim();
				boolean exclude = _mask.startsWith("exclude::");
				if (exclude) {
					_mask = _mask.substring("exclude::".length());
				}

				List<File> stack = new ArrayList<File>();
				File f = new File(_mask);
				fillStack(f, stack);
				if (exclude)
					excludes.add(stack);
				else
					stacks.add(stack);
			}

			Level root = new Level();
			fillRoot(root, stacks);
			
			Level rootExclude = new Level();
			fillRoot(rootExclude, excludes);
			
			List<File> _excludes = new ArrayList<File>();
			// The exclusion walk itself runs with no exclusion list.
			fillList2(null, rootExclude, _excludes, -1, false,null);
			
			List<File> list = new ArrayList<File>();
			fillList2(null, root, list, -1, false,_excludes);
			return list;
		}
	}

	/**
	 * A mask tree node holding its children keyed by component name, the mask File that created
	 * it, and whether some mask ends at it.
	 */
	static class Level {
		Map<String, Level> level = new HashMap<String, Level>();
		File file;
		boolean isLeaf;
	}
	/***
	 *	@param masks - multiple file masks separated by separator
	 */
	public static List<File> getFile(String masks, String separator)
	{
		return fileMaskApi.getFile(masks.split(separator));
	}	
}
