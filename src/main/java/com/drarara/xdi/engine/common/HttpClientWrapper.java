/*
 * Holds the single HttpClient used for engine calls; the client follows redirects and gets an SSL
 * context chosen by system properties when the wrapper is built.
 */
package com.drarara.xdi.engine.common;

import java.net.http.HttpClient;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class HttpClientWrapper
{
  private static final Logger LOGGER = LogManager.getLogger(HttpClientWrapper.class);
  /**
   * Redirect.NORMAL follows redirects except from https to http.
   */
  HttpClient httpClient = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).sslContext(getSSLContext()).build();
  //-----------------------------------------------------------------
  static final TrustManager[] ingoreTrustStore = new TrustManager[]
  {
    new BypassedX509TrustManager()
  };
  //-----------------------------------------------------------------
  private SSLContext getSSLContext()
  {
    try
    {
      // Boolean.getBoolean is true only when the system property exists and equals "true",
      // ignoring case.
      if (Boolean.getBoolean("com.torrimex.runtime.https.ignoreCertCheck"))
      {
        // The protocol name passed to SSLContext.getInstance defaults to "SSL" unless the
        // companion property overrides it.
        String protocol = System.getProperty("com.torrimex.runtime.https.ignoreCertCheckProtocol", "SSL");
        final SSLContext ctx = SSLContext.getInstance(protocol);
        ctx.init(null, ingoreTrustStore, new SecureRandom());
        return ctx;
      }
      else
      {
        return SSLContext.getDefault();
      }
    }
    catch (Exception e)
    {
      LOGGER.warn("Error while creating SSLContext", e);
      return null;
    }
  }
}
