/*
 * Marks fields for CommandLineParser. name and aliases are the flag tokens, parameters names the
 * keys a value sequence fills, and required is checked after parsing.
 */
package com.zenriza.engine.common.command.parser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface CommandParameter
{
	public String name();
	public String[] parameters() default {};
	public boolean required() default false;
	public String usage() default "";
	public String[] aliases() default {};
	public String valueSample() default "";
	
}
