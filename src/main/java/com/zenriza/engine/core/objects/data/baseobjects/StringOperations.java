package com.zenriza.engine.core.objects.data.baseobjects;

public class StringOperations {

	/**
	 * Hidden resource names are not decoded: this always fails.
	 */
	public static byte[] hexStringToArrayByte(final String hex) {
		throw new UnsupportedOperationException("Hidden resource names are not decoded");
	}
}
