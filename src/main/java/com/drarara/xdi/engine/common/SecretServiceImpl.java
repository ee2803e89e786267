/*
 * Decrypts and encrypts secrets for the engine. decryptString first runs external-value resolution
 * on the raw input and returns that result when it resolved. Otherwise it decrypts with the
 * default password manager and, if the plain text contains "%ext{", resolves it once more.
 * encryptString uses the primary password manager and returns null for null input; both paths wrap
 * library failures in EngineExceptionI.
 */
package com.drarara.xdi.engine.common;

import com.zenriza.a.PasswordManagerI;
import com.zenriza.engine.core.ISecretService;
import com.zenriza.engine.core.externalvalueresolver.ExternalValueResolverManager;
import com.drarara.xdi.engine.common.exceptions.EngineExceptionI;
import com.drarara.xdi.engine.common.exceptions.OtherExceptionI;

public final class SecretServiceImpl implements ISecretService
{
  @Override
  public String decryptString(String value) throws EngineExceptionI
  {
    final ExternalValueResolverManager.Result resolution = doResolve(value);
    if (resolution.wasResolved())
    {
      return resolution.resolved();
    }
    else
    {
      String result = null;
      final String decrypted;
      try
      {
        decrypted = PasswordManagerI.defaultInstance.decryptPassword(value);

        // the decrypted value may itself reference an external value
        if (decrypted.contains("%ext{"))
        {
          result = doResolve(decrypted).resolved();
        }
        else
        {
          result = decrypted;
        }

      }
      catch (OtherExceptionI e)
      {
        throw new EngineExceptionI(e);
      }
      return result;
    }
  }

  @Override
  public String encryptString(String plainText) throws EngineExceptionI
  {
    if (plainText != null)
    {
      try
      {
        // Encryption goes through primaryInstance, while decryption goes through defaultInstance.
        return PasswordManagerI.primaryInstance.encryptPassword(plainText);
      }
      catch (OtherExceptionI e)
      {
        throw new EngineExceptionI(e);
      }
    }
    else
    {
      return null;
    }
  }

  //-----------------------------------------------------------------
  private ExternalValueResolverManager.Result doResolve(String value) throws EngineExceptionI
  {
    try
    {
      // Any exception from the resolver, checked or unchecked, is wrapped in EngineExceptionI.
      return ExternalValueResolverManager.instance().replace(value);
    }
    catch (Exception e)
    {
      throw new EngineExceptionI(e);
    }
  }
}
