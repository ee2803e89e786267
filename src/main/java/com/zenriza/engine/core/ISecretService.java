/*
 * Encrypts plain text to a string and decrypts it back, reporting failures as EngineExceptionI.
 */
package com.zenriza.engine.core;

import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;

public interface ISecretService {

	String decryptString(String value) throws EngineExceptionI;

	String encryptString(String plainText) throws EngineExceptionI;
}
