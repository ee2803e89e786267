/*
 * Declares encrypting and decrypting a password string; either call may throw OtherExceptionI.
 */
package com.zenriza.engine.shared.passwordmanagement;

import com.drarara.xdi.engine.common.exceptions.OtherExceptionI;

public interface IPasswordManagerDelegate {

	String encryptPassword(String pass) throws OtherExceptionI;

	String decryptPassword(String pass) throws OtherExceptionI;
}
