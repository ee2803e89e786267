/*
 * Wraps one symmetric JCA secret key and its algorithm name to encrypt and decrypt streams for the
 * inherited FileEncryptor operations. A key is passed in directly, read from a Java-serialized key
 * file or stream, or freshly made by the static generateKey methods, which generateAndSaveKey also
 * serializes to disk. Each encrypt or decrypt call builds a new Cipher from the algorithm and the
 * inherited blockCipherModeOperation, initializes it with the key, and passes it to the inherited
 * crypt. For CBC, OFB and CTR modes a random IV is written ahead of the ciphertext and read back
 * before decryption, so both sides must use the same mode string.
 */
package com.zenriza.a.encryptors;

import com.drarara.xdi.engine.common.exceptions.OtherExceptionI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * The key and algorithm are set only by a constructor and have no setters, so an instance works
 * with the key it was built with for its whole life.
 */
public class SymetricEncryptor extends FileEncryptor{

	/** the encryption key  */
	private SecretKey key;
	
	/** the algorithm */
	private String algorithm;
	
	/**
	 * Standard JCA algorithm names, usable as the algorithm argument of getInstance, generateKey
	 * and generateAndSaveKey; ARCFOUR carries the name RC4.
	 */
	public static final String AES 		   = "AES";
	public static final String DES 		   = "DES";
	public static final String DES_EDE 	   = "DESede";
	public static final String BLOWFISH    = "Blowfish";
	public static final String RC2         = "RC2";
	public static final String ARCFOUR     = "RC4";
	
	/**
	 * Constructor with a secret key.
	 * @param key the secret key used for encryption
	 */
	public SymetricEncryptor(SecretKey key){
		this.key = key;
		// The algorithm is taken from the key itself, so a null key fails here with
		// NullPointerException, and cipher names built later match the key, e.g. an AES key gives
		// Cipher.getInstance("AES").
		this.algorithm = key.getAlgorithm();
	}
	
	
	/**
	 * Constructor with the name of the file that contains a saved key.
	 * @param keyFileName the name of the file
	 */
	public SymetricEncryptor(String keyFileName) throws OtherExceptionI {
		// Reads one Java-serialized object; a missing file, unreadable stream or unknown class
		// becomes OtherExceptionI, while an object that is not a SecretKey raises
		// ClassCastException on the cast, which is not wrapped.
		try(ObjectInputStream sk = new ObjectInputStream(new FileInputStream(keyFileName))){
			key = (SecretKey) sk.readObject();
			algorithm = key.getAlgorithm();
		}catch(IOException | ClassNotFoundException e){
			throw new OtherExceptionI(e);
		}
	}
	
	/**
	 * Constructor with a file object that contains a saved key.
	 * @param keyFile the file
	 */
	public SymetricEncryptor(File keyFile) throws OtherExceptionI {
		try(ObjectInputStream sk = new ObjectInputStream(new FileInputStream(keyFile))){
			key = (SecretKey) sk.readObject();
			algorithm = key.getAlgorithm();
		}catch(IOException | ClassNotFoundException e){
			throw new OtherExceptionI(e);
		}
	}
	
	/**
	 * Constructor with an input stream that contains a saved key.
	 * @param fis the input stream
	 */
	public SymetricEncryptor(InputStream fis) throws OtherExceptionI {
		// Closing the ObjectInputStream at the end of the try also closes the caller's stream, so
		// it cannot be used for further reads.
		try(ObjectInputStream sk = new ObjectInputStream(fis)){
			key = (SecretKey) sk.readObject();
			algorithm = key.getAlgorithm();
		}catch(IOException | ClassNotFoundException e){
			throw new OtherExceptionI(e);
		}
	}
	
	/**
	 * Constructor with a fileinputstream pointing to a file that contains a saved key.
	 * @param fis the fileinputstream
	 */
	public SymetricEncryptor(FileInputStream fis) throws OtherExceptionI {
		// Same body as the InputStream overload; Java picks this one when the argument's static
		// type is FileInputStream.
		try(ObjectInputStream sk = new ObjectInputStream(fis)){
			key = (SecretKey) sk.readObject();
			algorithm = key.getAlgorithm();
		}catch(IOException | ClassNotFoundException e){
			throw new OtherExceptionI(e);
		}
	}
	
	public SecretKey getSecretKey(){
		return key;
	}
	
	public String getAlgorithm(){
		return algorithm;
	}
	
	/**
	 * Generates a fresh random key for the algorithm and wraps it; the key exists only in memory
	 * unless fetched with getSecretKey and saved.
	 */
	public static SymetricEncryptor getInstance(String algorithm) throws OtherExceptionI{
		return new SymetricEncryptor(generateKey(algorithm));
	}
	
	public static SymetricEncryptor getInstance(String algorithm, String provider) throws OtherExceptionI{
		return new SymetricEncryptor(generateKey(algorithm, provider));
	}
	
	public static SymetricEncryptor getInstance(String algorithm, Provider provider) throws OtherExceptionI{
		return new SymetricEncryptor(generateKey(algorithm, provider));
	}
	
	public static SecretKey generateKey(String algorithm) throws OtherExceptionI {
		try {
			KeyGenerator keygen = KeyGenerator.getInstance(algorithm);
			SecureRandom random = new SecureRandom();
			// Only a random source is given, so the key size is the provider's default for the
			// algorithm rather than one chosen here.
			keygen.init(random);
			return keygen.generateKey();
		} catch(NoSuchAlgorithmException e){
			throw new OtherExceptionI(e);
		}
	}
	
	public static SecretKey generateKey(String algorithm, String provider) throws OtherExceptionI {
		try {
			// Same as the single-argument form, but the KeyGenerator comes from the named
			// provider; an unknown provider name is wrapped just like an unknown algorithm.
			KeyGenerator keygen = KeyGenerator.getInstance(algorithm, provider);
			SecureRandom random = new SecureRandom();
			keygen.init(random);
			return keygen.generateKey();
		} catch(NoSuchAlgorithmException | NoSuchProviderException e){
			throw new OtherExceptionI(e);
		}
	}
	
	public static SecretKey generateKey(String algorithm, Provider provider) throws OtherExceptionI {
		try {
			KeyGenerator keygen = KeyGenerator.getInstance(algorithm, provider);
			SecureRandom random = new SecureRandom();
			keygen.init(random);
			return keygen.generateKey();
		} catch(NoSuchAlgorithmException e){
			throw new OtherExceptionI(e);
		}
	}
	
	public static void generateAndSaveKey(String algorithm, String outputFileName) throws OtherExceptionI{
		
		SecretKey key = generateKey(algorithm);
		// FileOutputStream replaces any existing file; the written object is what the key-file
		// constructors read back with readObject.
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(outputFileName))) {
            oos.writeObject(key);
        } catch (IOException e) {
        	throw new OtherExceptionI(e);
        }
	}
	
	public static void generateAndSaveKey(String algorithm, String provider, String outputFileName) throws OtherExceptionI{
		
		SecretKey key = generateKey(algorithm, provider);
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(outputFileName))) {
            oos.writeObject(key);
        } catch (IOException e) {
        	throw new OtherExceptionI(e);
        }
	}
	
	public static void generateAndSaveKey(String algorithm, Provider provider, String outputFileName) throws OtherExceptionI{
		
		SecretKey key = generateKey(algorithm, provider);
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(outputFileName))) {
            oos.writeObject(key);
        } catch (IOException e) {
        	throw new OtherExceptionI(e);
        }
	}
	
	public static void generateAndSaveKey(String algorithm, File outputFile) throws OtherExceptionI{
		
		SecretKey key = generateKey(algorithm);
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(outputFile))) {
            oos.writeObject(key);
        } catch (IOException e) {
        	throw new OtherExceptionI(e);
        }
	}
	
	public static void generateAndSaveKey(String algorithm, String provider, File outputFile) throws OtherExceptionI{
		
		SecretKey key = generateKey(algorithm, provider);
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(outputFile))) {
            oos.writeObject(key);
        } catch (IOException e) {
        	throw new OtherExceptionI(e);
        }
	}
	
	public static void generateAndSaveKey(String algorithm, Provider provider, File outputFile) throws OtherExceptionI{
		
		SecretKey key = generateKey(algorithm, provider);
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(outputFile))) {
            oos.writeObject(key);
        } catch (IOException e) {
        	throw new OtherExceptionI(e);
        }
	}

	@Override
	public void encryptStream(InputStream in, OutputStream out) throws OtherExceptionI {
		 
	    Cipher cipher =  null;

	    try {
			 // With a mode string such as "CBC/PKCS5Padding" and an AES key the transformation
			 // becomes "AES/CBC/PKCS5Padding"; without one the provider's default mode and padding
			 // apply.
			 cipher = blockCipherModeOperation != null ?
						Cipher.getInstance(algorithm + "/" + blockCipherModeOperation):
						Cipher.getInstance(algorithm);
		} catch(NoSuchAlgorithmException | NoSuchPaddingException e){
			throw new OtherExceptionI(e);
		}
   
	    try {
		
		// Substring matching on the mode string decides whether an IV is needed, so
		// "CBC/PKCS5Padding" matches while "ECB/PKCS5Padding" takes the else branch.
		if(blockCipherModeOperation != null && (blockCipherModeOperation.contains("CBC")|| 
			blockCipherModeOperation.contains("OFB")||
			blockCipherModeOperation.contains("CTR"))){

			  SecureRandom random = new SecureRandom();
			  
		  	 // Generate a random initialization vector of one cipher block
			  byte[] bytes = new byte[cipher.getBlockSize()];
			  // For AES the block size is 16, so 16 random bytes form the IV.
			  random.nextBytes(bytes);
			  
			  cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(bytes));
			  // The IV is written unencrypted before any ciphertext, so decryptStream can read
			  // exactly one block from the front; the key alone cannot decrypt the data without
			  // it.
			  out.write(bytes);
		  }
		  else
			  cipher.init(Cipher.ENCRYPT_MODE, key);
		  	
		} catch(Exception e){
			// Only the message of the failure is passed on here, not the exception itself.
			throw new OtherExceptionI(e.getMessage());
		}
		
		// Runs only after init, since the IV must already be at the front of out when the
		// ciphertext follows.
		super.crypt(in, out, cipher);
		try {
			// Both streams are closed here, so callers cannot write further data to out after this
			// call.
			in.close();
			out.close();
		} catch (IOException e) {
			throw new OtherExceptionI(e.getMessage());
		}
	}
	
	@Override
	public void encryptStreamNC(InputStream in, OutputStream out) throws OtherExceptionI {
		Cipher cipher =  null;
		try {
			 // Uses the algorithm name alone, ignoring blockCipherModeOperation and writing no IV,
			 // which matches decryptStreamNC; unlike encryptStream it leaves both streams open.
			 cipher = Cipher.getInstance(algorithm);
		} catch(NoSuchAlgorithmException | NoSuchPaddingException e){
			throw new OtherExceptionI(e);
		}
		
		try { 
			cipher.init(Cipher.ENCRYPT_MODE, key);
		} catch (InvalidKeyException e) {
			throw new OtherExceptionI(e);
		}
		
		super.crypt(in, out, cipher);
	}

	@Override
	public void decryptStream(InputStream in, OutputStream out) throws OtherExceptionI {
		
		Cipher cipher = null;
		
		try 
		{
			cipher = blockCipherModeOperation != null ? 
					Cipher.getInstance(algorithm + "/" + blockCipherModeOperation):
					Cipher.getInstance(algorithm);
			      
			 
			 if(blockCipherModeOperation!=null && (blockCipherModeOperation.contains("CBC") ||
						blockCipherModeOperation.contains("OFB") ||
						blockCipherModeOperation.contains("CTR"))){
					
					// Read the IV from the file
					byte[] theIV = new byte[cipher.getBlockSize()] ;
					// The IV must be consumed before crypt runs so that the cipher starts at the
					// first ciphertext byte; its length equals the block size encryptStream wrote.
					in.readNBytes(theIV, 0, theIV.length);
					IvParameterSpec ivSpec = new IvParameterSpec(theIV);
					cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
				  	}
				else  
					cipher.init(Cipher.DECRYPT_MODE, key);
				
		}
		catch(Exception e)
		{
			throw new OtherExceptionI(e);
		}
		
		// crypt receives the stream already advanced past the IV.
		super.crypt(in, out, cipher);
		try {
			in.close();
			out.close();
		} catch (IOException e) {
			throw new OtherExceptionI(e);
		}
	}

	@Override
	public void decryptStreamNC(InputStream in, OutputStream out) throws OtherExceptionI{
		// Same default transformation and no IV as in encryptStreamNC, and the streams are
		// likewise left open; any failure in creating or initializing the cipher is caught by the
		// broad catch and wrapped.
		try {
	        // Create cipher
	        Cipher cipher =  Cipher.getInstance(algorithm);
	        cipher.init(Cipher.DECRYPT_MODE, key);
	        // Decrypt stream
	        super.crypt(in, out, cipher);
		}catch(Exception e)
		{
			throw new OtherExceptionI(e);
		}
	}
}
