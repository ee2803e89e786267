package com.zenriza.engine.core.module.classloader;

/**
 * Finds the class loader of a module by its name: "default" is the calling thread's context class
 * loader, "internal" the loader of this library. A name it does not know gives null.
 */
public class ClassLoaderServiceProvider
{
	public static final ClassLoaderServiceProvider INSTANCE = new ClassLoaderServiceProvider();

	private ClassLoaderServiceProvider()
	{
	}

	public static ClassLoaderServiceProvider instance()
	{
		return INSTANCE;
	}

	public ClassLoader getClassLoader(String moduleName)
	{
		if ("default".equals(moduleName)) //$NON-NLS-1$
			return Thread.currentThread().getContextClassLoader();
		if ("internal".equals(moduleName)) //$NON-NLS-1$
			return ClassLoaderServiceProvider.class.getClassLoader();
		return null;
	}
}
