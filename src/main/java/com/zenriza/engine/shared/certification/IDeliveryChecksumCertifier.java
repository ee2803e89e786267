/*
 * Declares making a checksum from a value and checking a given checksum against a value.
 */
package com.zenriza.engine.shared.certification;

public interface IDeliveryChecksumCertifier {

	boolean validateCertifiedCheckSum(String checksumToValidate, String value) throws Exception;

	String generateCertifiedCheckSum(String value, boolean encrypt);
}
