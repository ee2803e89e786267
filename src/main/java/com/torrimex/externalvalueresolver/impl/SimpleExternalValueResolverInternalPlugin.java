/*
 * Resolves named values from a plain-text key=value file whose path comes from the resolver
 * configuration. init reads the settings and loads the file once, and getvalue answers lookups
 * from an in-memory map. Before each lookup, refreshKeys reloads the map when the file's
 * modification time has moved past the last load, unless the refresh mode is onStartup. Every
 * stored value is held as UTF-8 bytes at level2.
 */
package com.torrimex.externalvalueresolver.impl;

import com.zenriza.engine.core.externalvalueresolver.IExternalValueResolverPlugin;
import com.zenriza.engine.shared.configuration.externalvalueresolver.ExternalValueResolverConfiguration;
import com.zenriza.engine.shared.plugin.IPluginFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SimpleExternalValueResolverInternalPlugin implements IExternalValueResolverPlugin
{
	enum RefreshMode
	{
		dynamic, onStartup
	}

	class KeyValue
	{
		SecurityLevel type;
		public byte[] value;
	}

	Map<String, KeyValue> kvs = new HashMap<String, KeyValue>();
	RefreshMode refreshMode = RefreshMode.dynamic;
	/**
	 * A value of -1 means nothing is loaded, so the next refreshKeys call always reads the file.
	 */
	long lastModified = -1;
	
	private static final Logger logger = LogManager.getLogger(SimpleExternalValueResolverInternalPlugin.class);
	
	private static final char UTF8_BOM = '\uFEFF';

	File file;

	private synchronized void refreshKeys() throws IOException
	{
		// The file is already loaded and either reloading is off or the file's modification time
		// is not newer, so the current map stays.
		if (lastModified != -1 && (refreshMode == RefreshMode.onStartup || lastModified >= file.lastModified())) { return; }

		// The timestamp is taken before parsing, so a write that happens during the parse leaves a
		// newer time and triggers another reload later.
		long modified = file.lastModified();
		Map<String, String> entries;
		try
		{
			entries = parseValuesFile(file);
		}
		catch (IOException e)
		{
			// A failed read empties the map and resets the load marker, so stale values are not
			// served and the next call tries again.
			kvs.clear();
			lastModified = -1;
			throw e;
		}
		lastModified = modified;
		kvs.clear();
		for (Map.Entry<String, String> entry : entries.entrySet())
		{
			KeyValue kv = new KeyValue();
			kv.value = entry.getValue().getBytes(StandardCharsets.UTF_8);
			kv.type = SecurityLevel.level2;
			kvs.put(entry.getKey(), kv);
		}
	}

	static Map<String, String> parseValuesFile(File file) throws IOException
	{
		String content;
		try
		{
			// Files.readString decodes as UTF-8 and throws a CharacterCodingException on malformed
			// bytes.
			content = Files.readString(file.toPath());
		}
		catch (CharacterCodingException e)
		{
			throw new IOException(String.format(Messages.getString("SimpleExternalValueResolverInternalPlugin.6"), file.getAbsolutePath()), e);
		}
		if (!content.isEmpty() && content.charAt(0) == UTF8_BOM)
		{
			content = content.substring(1);
		}

		Map<String, String> entries = new LinkedHashMap<String, String>();
		try (BufferedReader reader = new BufferedReader(new StringReader(content)))
		{
			String line;
			int lineNumber = 0;
			while ((line = reader.readLine()) != null)
			{
				lineNumber++;
				if (line.isBlank()) { continue; }
				String stripped = line.stripLeading();
				// lines starting with '#' or '!' are comments
				if (stripped.charAt(0) == '#' || stripped.charAt(0) == '!') { continue; }
				int separator = line.indexOf('=');
				if (separator == -1)
				{
					logger.debug("Line {} of external values file {} ignored: no '=' separator", lineNumber, file.getAbsolutePath());
					continue;
				}
				// The line splits at the first '=', and only the key is trimmed: "  a = b=c" gives
				// key "a" and value " b=c". A repeated key keeps its last value.
				entries.put(line.substring(0, separator).trim(), line.substring(separator + 1));
			}
		}
		return entries;
	}

	@Override
	public void init(ExternalValueResolverConfiguration.Resolver conf, IPluginFactory.IRelativePathResolver relativePathResolver) throws Exception
	{
		String currentRefreshMode = conf.getProperty(P_REFRESH_MODE);
		if (currentRefreshMode != null)
		{
			// valueOf is case-sensitive and throws on any text other than "dynamic" or
			// "onStartup".
			refreshMode = RefreshMode.valueOf(currentRefreshMode);
		}
		String filePath = conf.getProperty(P_FILE_PATH);
		if (filePath == null) { throw new Exception(Messages.getString("SimpleExternalValueResolverInternalPlugin.0")); }
		if (relativePathResolver != null)
		{
			filePath = relativePathResolver.resolve(filePath);
		}
		file = new File(filePath);
		if (!file.exists()) { throw new Exception(String.format(Messages.getString("SimpleExternalValueResolverInternalPlugin.1"), file.getAbsolutePath())); }
		// Loading here makes init fail on an unreadable file instead of deferring the error to the
		// first lookup.
		refreshKeys();
	}

	@Override
	public synchronized Value getvalue(String key, SecurityLevel type)
	{
		try
		{
			refreshKeys();
		}
		catch (IOException e)
		{
			Value value = new Value();
			// A reload failure is returned as an error on the Value rather than thrown.
			value.errorMessage = String.format(Messages.getString("SimpleExternalValueResolverInternalPlugin.5"), file.getAbsolutePath(), e.getMessage());
			return value;
		}
		KeyValue kv = kvs.get(key);
		Value value = new Value();
		if (kv != null)
		{
			// A level1 entry is always returned. A level2 entry is returned only for a level2
			// request, and since refreshKeys stores every entry as level2, other requests get the
			// error below.
			if (kv.type == SecurityLevel.level1 || (type == SecurityLevel.level2 && kv.type == SecurityLevel.level2))
			{
				value.data = kv.value;
			}
			else
			{
				value.errorMessage = String.format(Messages.getString("SimpleExternalValueResolverInternalPlugin.3"), key, type);
			}
		}
		else
		{
			value.errorMessage = String.format(Messages.getString("SimpleExternalValueResolverInternalPlugin.4"), key);
		}
		return value;
	}

	private static final String P_REFRESH_MODE = "refreshMode";
	private static final String P_FILE_PATH = "filePath";
}
