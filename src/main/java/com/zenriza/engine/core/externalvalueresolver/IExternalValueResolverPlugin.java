/*
 * Plugins answer key lookups with a Value that holds either bytes or an error message;
 * ExternalValueResolverManager asks at level2, throws any error message and decodes the bytes as
 * UTF-8.
 */
package com.zenriza.engine.core.externalvalueresolver;

import com.zenriza.engine.shared.configuration.externalvalueresolver.ExternalValueResolverConfiguration;
import com.zenriza.engine.shared.plugin.IPluginFactory;

/**
 * A source of external values, asked by key.
 */
public interface IExternalValueResolverPlugin {

	enum SecurityLevel {
		level1, level2
	}

	/** A looked-up value: its data, or an error message. */
	class Value {
		public byte[] data;
		/**
		 * When this is not null, the manager throws it as an ExternalValueResolverException.
		 */
		public String errorMessage;
	}

	class ExternalValueResolverException extends Exception {
		private static final long serialVersionUID = 1L;

		public ExternalValueResolverException(final String message) {
			super(message);
		}

		public ExternalValueResolverException(final String message, final Throwable cause) {
			super(message, cause);
		}
	}

	void init(ExternalValueResolverConfiguration.Resolver conf, IPluginFactory.IRelativePathResolver relativePathResolver) throws Exception;

	/**
	 * The manager reads the fields of the result directly, so a null return fails there.
	 */
	Value getvalue(String key, SecurityLevel type);
}
