package com.zenriza.engine.core.externalvalueresolver;

import com.zenriza.engine.core.externalvalueresolver.IExternalValueResolverPlugin.ExternalValueResolverException;
import com.zenriza.engine.core.externalvalueresolver.IExternalValueResolverPlugin.SecurityLevel;
import com.zenriza.engine.core.externalvalueresolver.IExternalValueResolverPlugin.Value;
import com.zenriza.engine.shared.configuration.externalvalueresolver.ExternalValueResolverConfiguration;
import com.zenriza.engine.shared.plugin.IPluginFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces the references %ext{resolver name:key} of a text with the values of the configured resolvers.
 */
public class ExternalValueResolverManager {

	public static final String CONFIGURATION_FILE_PATH_PROPERTY = "xdi.runtime.externalValueResolver.configuration.file.path"; //$NON-NLS-1$

	private static final Pattern REFERENCE = Pattern.compile("%ext\\{([^:}]+):([^}]*)\\}"); //$NON-NLS-1$

	private static final ExternalValueResolverManager INSTANCE = new ExternalValueResolverManager();

	private Map<String, IExternalValueResolverPlugin> plugins = null;

	public static ExternalValueResolverManager instance() {
		return INSTANCE;
	}

	/** The outcome of replace: the text, and whether a reference was replaced in it. */
	public static class Result {
		private final String resolved;
		private final boolean wasResolved;

		Result(final String resolved, final boolean wasResolved) {
			this.resolved = resolved;
			this.wasResolved = wasResolved;
		}

		public String resolved() {
			return resolved;
		}

		public boolean wasResolved() {
			return wasResolved;
		}
	}

	/**
	 * Sets the resolvers, each plugin made once by its factory. With a null configuration, reads the file that the system
	 * property CONFIGURATION_FILE_PATH_PROPERTY names (no resolvers when it is not set), and relative paths resolve against
	 * that file's folder; otherwise they resolve against baseFolder, or stay as written when it is null.
	 */
	public synchronized void configure(ExternalValueResolverConfiguration configuration, File baseFolder) throws ExternalValueResolverException {
		if (configuration == null) {
			final String path = System.getProperty(CONFIGURATION_FILE_PATH_PROPERTY);
			if (path != null) {
				final File file = new File(path).getAbsoluteFile();
				try {
					configuration = ExternalValueResolverConfiguration.getExternalValueResolverConfiguration(file);
				} catch (Exception e) {
					throw new ExternalValueResolverException(String.format(Messages.getString("ExternalValueResolverManager.0"), file, e.getMessage()), e); //$NON-NLS-1$
				}
				baseFolder = file.getParentFile();
			} else {
				configuration = new ExternalValueResolverConfiguration();
			}
		}
		final File folder = baseFolder;
		final IPluginFactory.IRelativePathResolver pathResolver = folder == null ? null : p -> new File(p).isAbsolute() ? p : new File(folder, p).getPath();
		final Map<String, IExternalValueResolverPlugin> created = new HashMap<String, IExternalValueResolverPlugin>();
		for (final ExternalValueResolverConfiguration.Resolver resolver : configuration.getResolvers()) {
			try {
				@SuppressWarnings("unchecked")
				final IPluginFactory<IExternalValueResolverPlugin> factory = (IPluginFactory<IExternalValueResolverPlugin>) Class.forName(resolver.getClassName()).getDeclaredConstructor().newInstance();
				created.put(resolver.getName(), factory.createPlugin(resolver, pathResolver));
			} catch (Exception e) {
				throw new ExternalValueResolverException(String.format(Messages.getString("ExternalValueResolverManager.1"), resolver.getName(), e.getMessage()), e); //$NON-NLS-1$
			}
		}
		plugins = created;
	}

	private synchronized Map<String, IExternalValueResolverPlugin> getPlugins() throws ExternalValueResolverException {
		if (plugins == null) {
			configure(null, null);
		}
		return plugins;
	}

	/**
	 * Puts in place of each reference its value, asked at level2 and read as UTF-8. A text with no reference, or null,
	 * comes back unchanged and not resolved.
	 */
	public Result replace(final String value) throws ExternalValueResolverException {
		if (value == null) {
			return new Result(null, false);
		}
		final Matcher matcher = REFERENCE.matcher(value);
		if (!matcher.find()) {
			return new Result(value, false);
		}
		final Map<String, IExternalValueResolverPlugin> current = getPlugins();
		final StringBuilder sb = new StringBuilder();
		do {
			final IExternalValueResolverPlugin plugin = current.get(matcher.group(1));
			if (plugin == null) {
				throw new ExternalValueResolverException(String.format(Messages.getString("ExternalValueResolverManager.2"), matcher.group(1))); //$NON-NLS-1$
			}
			final Value res = plugin.getvalue(matcher.group(2), SecurityLevel.level2);
			if (res.errorMessage != null) {
				throw new ExternalValueResolverException(res.errorMessage);
			}
			matcher.appendReplacement(sb, Matcher.quoteReplacement(new String(res.data, StandardCharsets.UTF_8)));
		} while (matcher.find());
		matcher.appendTail(sb);
		return new Result(sb.toString(), true);
	}
}
