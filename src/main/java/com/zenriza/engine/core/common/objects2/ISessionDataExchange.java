/*
 * Declares an empty interface with no methods for implementing classes.
 */
package com.zenriza.engine.core.common.objects2;

public interface ISessionDataExchange {
}
