/*
 * Defines a checked exception whose message is a localized prefix, then the given name, then a
 * closing double quote.
 */
package com.zenriza.engine.common.security;

public class PrivilegeException extends Exception
{

  private static final long serialVersionUID = 1L;

  /**
   * Instantiates a new privilege exception.
   * 
   * @param inName
   *            the name appended to the message
   */
  public PrivilegeException(final String inName)
  {
    super(Messages.getString("PrivilegeException.0") + inName + "\""); //$NON-NLS-1$
  }

}
