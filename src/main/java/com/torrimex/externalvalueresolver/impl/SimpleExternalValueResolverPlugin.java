/*
 * Builds an external value resolver plugin: it casts the generic configuration to a resolver
 * configuration, initializes a new internal plugin with it and the path resolver, and returns that
 * plugin.
 */
package com.torrimex.externalvalueresolver.impl;

import com.zenriza.engine.core.externalvalueresolver.IExternalValueResolverPlugin;
import com.zenriza.engine.shared.configuration.externalvalueresolver.ExternalValueResolverConfiguration;
import com.zenriza.engine.shared.plugin.IPluginFactory;

public class SimpleExternalValueResolverPlugin implements IPluginFactory<IExternalValueResolverPlugin> {

	@Override
	public IExternalValueResolverPlugin createPlugin(IPluginConfiguration configuration, IRelativePathResolver resolver) throws Exception {
		final SimpleExternalValueResolverInternalPlugin res = new SimpleExternalValueResolverInternalPlugin();
		// Any other configuration type fails here with ClassCastException.
		res.init((ExternalValueResolverConfiguration.Resolver) configuration, resolver);
		return res;
	}

}
