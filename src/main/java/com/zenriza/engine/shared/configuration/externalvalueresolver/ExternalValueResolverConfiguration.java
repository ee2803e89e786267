/*
 * Binds the resolver configuration XML to objects through JAXB field access, so the private fields
 * need no setters. ExternalValueResolverManager reads it from a file named by a system property,
 * or starts from an empty instance. It then instantiates each resolver's className as a plugin
 * factory and hands that factory the Resolver itself as the configuration.
 */
package com.zenriza.engine.shared.configuration.externalvalueresolver;

import com.zenriza.engine.shared.plugin.IPluginFactory;

import jakarta.xml.bind.JAXB;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The external value resolvers, e.g.
 * &lt;externalValueResolvers&gt;&lt;resolver name="..." className="IPluginFactory class"&gt;&lt;property name="..." value="..."/&gt;&lt;/resolver&gt;&lt;/externalValueResolvers&gt;
 */
@XmlRootElement(name = "externalValueResolvers")
@XmlAccessorType(XmlAccessType.FIELD)
public class ExternalValueResolverConfiguration {

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class ResolverProperty {
		@XmlAttribute(name = "name", required = true)
		private String name;
		/**
		 * This attribute is optional, so getProperty can return null for a property that is
		 * present.
		 */
		@XmlAttribute(name = "value", required = false)
		private String value;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Resolver implements IPluginFactory.IPluginConfiguration {
		@XmlAttribute(name = "name", required = true)
		private String name;
		@XmlAttribute(name = "className", required = true)
		private String className;
		/**
		 * Stays null when no property element appears; getProperty guards against that.
		 */
		@XmlElement(name = "property")
		private List<ResolverProperty> properties;

		/**
		 * Key of the created plugin in the manager's map; a later resolver with the same name
		 * replaces an earlier one.
		 */
		public String getName() {
			return name;
		}

		public String getClassName() {
			return className;
		}

		/**
		 * Returns the first match, so for duplicate names the earlier value wins, and returns null
		 * when nothing matches. A null propertyName throws NullPointerException once properties
		 * exist.
		 */
		public String getProperty(final String propertyName) {
			if (properties != null) {
				for (final ResolverProperty prop : properties) {
					if (propertyName.equals(prop.name)) {
						return prop.value;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Initialized empty, so a new instance holds zero resolvers instead of null.
	 */
	@XmlElement(name = "resolver")
	private List<Resolver> resolvers = new ArrayList<Resolver>();

	public List<Resolver> getResolvers() {
		return resolvers;
	}

	/**
	 * The try-with-resources block closes the file stream even when unmarshalling fails.
	 */
	public static ExternalValueResolverConfiguration getExternalValueResolverConfiguration(final File file) throws IOException {
		try (InputStream is = new FileInputStream(file)) {
			return getExternalValueResolverConfiguration(is);
		}
	}

	public static ExternalValueResolverConfiguration getExternalValueResolverConfiguration(final InputStream is) {
		return JAXB.unmarshal(is, ExternalValueResolverConfiguration.class);
	}
}
