/*
 * Lists the roles that a PrivilegeAnnotation can require of the caller of an API method.
 */
package com.zenriza.engine.core.security;

public enum Role
{
	View, Execute, Connect, Admin, ExecuteAPI
}
