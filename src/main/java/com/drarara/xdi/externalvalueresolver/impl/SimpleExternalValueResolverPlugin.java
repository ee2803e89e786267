/*
 * Exposes the inherited simple external value resolver plugin under this package, adding no
 * behaviour of its own.
 */
package com.drarara.xdi.externalvalueresolver.impl;

public class SimpleExternalValueResolverPlugin extends com.torrimex.externalvalueresolver.impl.SimpleExternalValueResolverPlugin {
}
