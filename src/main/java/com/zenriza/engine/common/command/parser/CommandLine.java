/*
 * Runtime annotation read by CommandLineParser. startWith selects the command, removeString is
 * stripped before the arguments are read, and usage and description feed its help.
 */
package com.zenriza.engine.common.command.parser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.TYPE, ElementType.METHOD, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface CommandLine
{
	public String startWith();

	public String removeString();

	public String usage();

	public String description();
}
