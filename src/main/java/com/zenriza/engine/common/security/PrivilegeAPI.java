/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenriza.engine.common.security;

public class PrivilegeAPI {
}
