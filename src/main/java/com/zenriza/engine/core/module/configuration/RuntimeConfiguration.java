package com.zenriza.engine.core.module.configuration;

/**
 * The configuration of the runtime.
 */
public class RuntimeConfiguration
{
	private static final RuntimeConfiguration INSTANCE = new RuntimeConfiguration();

	private RuntimeConfiguration()
	{
	}

	public static RuntimeConfiguration getInstance()
	{
		return INSTANCE;
	}

	/**
	 * @return the folder of the runtime's temporary files: the JVM's temporary folder
	 */
	public String temporaryFolder()
	{
		return System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
	}
}
