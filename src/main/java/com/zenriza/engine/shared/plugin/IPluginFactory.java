package com.zenriza.engine.shared.plugin;

public interface IPluginFactory<T> {

	/** The configuration a plugin is made from. */
	interface IPluginConfiguration {
	}

	/** Turns a path written in a configuration into the path to use. */
	interface IRelativePathResolver {
		String resolve(String path);
	}

	T createPlugin(IPluginConfiguration configuration, IRelativePathResolver resolver) throws Exception;
}
