/*
 * An interface with no members, usable only as a marker type.
 */
package com.zenriza.engine.core;

public interface IXmlUtils
{
}
