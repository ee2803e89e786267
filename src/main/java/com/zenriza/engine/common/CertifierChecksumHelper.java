/*
 * Computes a salted SHA-1 checksum of a string as lowercase hex and checks a supplied checksum
 * against a fresh one. The static initializer sets up one shared SHA-1 digest and looks up two
 * static methods on com.zenriza.engine.Global by reflection. Validation passes the supplied
 * checksum through the three-argument method, then compares the result with an unencrypted
 * checksum of the value. Generation can optionally pass its hex result through the two-argument
 * method.
 */
package com.zenriza.engine.common;

import com.zenriza.engine.common.exceptions.EngineExceptionI;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CertifierChecksumHelper {

	static final MessageDigest SHA1_DIGEST;
	static Method encryptMethod;
	static Method decodeMethod;
	
	static
	{
		try {
			SHA1_DIGEST = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		
		// If the class or either method is not found, the exception is only printed and the Method
		// fields stay null. Later invoke calls then throw, and those exceptions are wrapped by the
		// callers.
		try
		{
			Class<?> clazz = Class.forName("com.zenriza.engine.Global");
			encryptMethod = clazz.getMethod("a", new Class<?>[]{String.class,String.class});
			decodeMethod = clazz.getMethod("b", new Class<?>[]{String.class,String.class,String.class});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public static boolean validateCertifiedCheckSum(String checksumToValidate, String value) throws EngineExceptionI
	{
	    String decodedChecksum = null;
	 	try 
	 	{
	 	    decodedChecksum = (String)decodeMethod.invoke(null, "b.old",checksumToValidate, null); 
	 	
	 	} catch (Exception e) {
	 	    throw new EngineExceptionI(Messages.getString("CertifierChecksumHelper.0"),e);  //$NON-NLS-1$
	 	} 

	    // equals is exact and case-sensitive, and a null decoded checksum always gives false.
	    String validationCheckSum = generateCertifiedCheckSum(value, false);    
        return validationCheckSum.equals(decodedChecksum);
	}	
	
	/***
	 *  Encodage de la valeur fournie en paramètre et renvoi un condensé (hash) servant de checksum
	 *  @param encrypt - true : le checksum est encrypté
	 */

	public static String generateCertifiedCheckSum(String value, boolean encrypt)
	{
		try 
		{
			value = "uuidi^d" + value + "/$$s$"; //$NON-NLS-1$ //$NON-NLS-2$
			// Cloning gives each call its own digest, so calls never share the shared instance's
			// internal state. SHA-1 yields 20 bytes, which become 40 hex characters.
			byte[] array = ((MessageDigest) SHA1_DIGEST.clone()).digest(value.getBytes("UTF-8")); //$NON-NLS-1$
			
			StringBuffer sb = new StringBuffer();
			for (int j = 0; j < array.length; ++j) {
				// OR-ing 0x100 forces three hex digits, so substring(1,3) keeps a zero-padded
				// pair. For example, byte 0x0A becomes 0x10A, then "10a", then "0a".
				sb.append(Integer.toHexString((array[j] & 0xFF) | 0x100).substring(1,3));
			}		
			String s = sb.toString();
			
			if (encrypt)
			{
				s = (String)encryptMethod.invoke(null, "b.old", s); //$NON-NLS-1$
			}
			return s;
		} 
		catch (Exception  ex) 
		{
			throw new RuntimeException(ex);
		} 

	}
	
}
