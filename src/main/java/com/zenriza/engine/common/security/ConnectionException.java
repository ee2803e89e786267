/*
 * Remote exception whose message is a localized prefix, the given name, then a closing double
 * quote.
 */
package com.zenriza.engine.common.security;

import java.rmi.RemoteException;

public class ConnectionException extends RemoteException 
{
	private static final long serialVersionUID = 1L;

    public ConnectionException(String name)
    {
        super(Messages.getString("ConnectionException.0") + name + "\"");  //$NON-NLS-1$//$NON-NLS-2$
    }
}
