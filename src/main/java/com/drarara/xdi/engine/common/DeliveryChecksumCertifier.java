/*
 * Builds lowercase hex SHA-1 checksums of a value wrapped in a fixed prefix and suffix, and can
 * encrypt them with a password manager delegate. getChecksumHelper caches one instance per
 * delegate in a synchronized static map and calls init before the instance is published.
 * Validation decrypts the stored checksum and compares it with a freshly computed unencrypted one.
 */
package com.drarara.xdi.engine.common;

import com.zenriza.engine.shared.certification.IDeliveryChecksumCertifier;
import com.zenriza.engine.shared.passwordmanagement.IPasswordManagerDelegate;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DeliveryChecksumCertifier implements IDeliveryChecksumCertifier {

	/**
	 * Instance du digest SHA-1
	 */
	static final MessageDigest SHA1_DIGEST;
	static {
		try {
			SHA1_DIGEST = MessageDigest.getInstance("SHA-1");
		}
		catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	private IPasswordManagerDelegate passwordManager;

	private static Map<IPasswordManagerDelegate, IDeliveryChecksumCertifier> deliveryChecksumCertifierMap = Collections.synchronizedMap(new HashMap<IPasswordManagerDelegate, IDeliveryChecksumCertifier>());

	protected DeliveryChecksumCertifier() {
	}

	/**
	 * A decryption failure is rethrown with a localized message and keeps its cause. The
	 * comparison is exact, so the decrypted text must be the same lowercase hex.
	 */
	public boolean validateCertifiedCheckSum(String checksumToValidate, String value) throws Exception {

		String decodedChecksum = null;
		try {
			decodedChecksum = passwordManager.decryptPassword(checksumToValidate);
		}
		catch (Exception e) {
			throw new Exception(com.zenriza.engine.core.Messages.getString("CertifierChecksumHelper.0"),e); //$NON-NLS-1$
		}
		String validationCheckSum = generateCertifiedCheckSum(value, false);

		return validationCheckSum.equals(decodedChecksum);
	}

	@Override
	public String generateCertifiedCheckSum(String value, boolean encrypt){
		try {

			value = "<SALT_PREFIX>" + value  + "<SALT_SUFFIX>";
			byte[] array = ((MessageDigest) SHA1_DIGEST.clone()).digest(value.getBytes("UTF-8")); //$NON-NLS-1$

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				// OR-ing with 0x100 always gives three hex digits, and the last two are kept, so
				// 0x0A becomes "10a" and then "0a"; the result is 40 characters.
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
			}

			String s = sb.toString();
			if(encrypt){
				s = passwordManager.encryptPassword(s);		
			}

			return s;
		}
		catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	protected void init(IPasswordManagerDelegate iPasswordManager) {
		passwordManager = iPasswordManager;
	}

	/**
	 * Permet de récupérer une instance de cet helper. 
	 * @return Instance de DeliveryChecksumCertifier
	 */
	public static IDeliveryChecksumCertifier getChecksumHelper(final IPasswordManagerDelegate passwordManagerDelegate) {
		// Locking the map makes the lookup and put one step, so concurrent callers with equal
		// delegates get the same instance.
		synchronized (deliveryChecksumCertifierMap) {
			DeliveryChecksumCertifier deliveryChecksumCertifier = (DeliveryChecksumCertifier) deliveryChecksumCertifierMap.get(passwordManagerDelegate);
			if (deliveryChecksumCertifier == null) {
				deliveryChecksumCertifier = new DeliveryChecksumCertifier();
				deliveryChecksumCertifier.init(passwordManagerDelegate);
				deliveryChecksumCertifierMap.put(passwordManagerDelegate, deliveryChecksumCertifier);
			}
			return deliveryChecksumCertifier;
		}
	}
}
