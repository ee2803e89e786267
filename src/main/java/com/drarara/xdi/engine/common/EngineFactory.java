/*
 * Opens HTTP sessions to a remote engine by handing out a dynamic proxy of IEngineClient that
 * turns every method call into a JSON POST to one URL. The public getEngine overloads turn a host,
 * a port and an optional properties map into that URL. getHttpEngine then builds the proxy, fixes
 * one random session id and an optional Basic authorization header for all of its calls, and wraps
 * it in a LocalSession. Each call serializes the method name, parameter type names and non-stream
 * arguments, sends them through the shared HttpClientWrapper client, and decodes the JSON reply as
 * the call's return value. A status of 400 or above becomes an IOException carrying the response
 * body.
 */
package com.drarara.xdi.engine.common;

import com.zenriza.engine.core.IEngineClient;
import com.zenriza.engine.core.common.FunctionType;
import com.zenriza.engine.core.common.LocalSession;
import com.zenriza.engine.core.common.RemoteSessionInfo;
import com.zenriza.runtime.json.JsonNode;
import com.zenriza.runtime.json.JsonUtils;

import jakarta.xml.bind.DatatypeConverter;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EngineFactory
{
  public static enum Protocol
  {
    http,
    https,
    auto;
  }
  //--------------------------------------------------------------------------------------------------------------------
  private static final Logger LOGGER = LogManager.getLogger(EngineFactory.class);
  //--------------------------------------------------------------------------------------------------------------------
  public static LocalSession getEngine(String host,
                                       int port,
                                       Map<String, String> credentials,
                                       int enableSSL) throws Exception
  {
    // Wraps the flag in a properties map so the main overload applies it; any value other than
    // Integer 0 switches the URL scheme to https.
    Map<String, Object> properties = new HashMap<>();
    properties.put("enableSSL", enableSSL);
    return getEngine(host, port, properties, credentials);
  }

  public static LocalSession getEngine(String host,
                                       int port,
                                       Map<String, String> credentials) throws Exception
  {
    // With null properties the scheme comes only from the host prefix, and enableSSL is never
    // consulted.
    return getEngine(host, port, null, credentials);
  }

  /**
   * Keys of the request object that parseRequest builds; it is serialized either as the POST body
   * or as the Params-In-Header value.
   */
  public static final String JSON_METHOD_NAME = "method";
  public static final String JSON_PARAMETER_TYPES = "parametersTypes";
  public static final String JSON_PARAMETER_VALUES = "params";

  /**
   * One wrapper serves the whole class, so every session created here shares the same HttpClient
   * and the SSL context chosen when that client was built.
   */
  private static final HttpClientWrapper clientWrapper = new HttpClientWrapper();
  //--------------------------------------------------------------------------------------------------------------------
  public static LocalSession getEngine(final String host,
                                       final int port,
                                       Map<String, Object> properties,
                                       Map<String, String> credentials) throws Exception
  {
    Protocol protocol = null;

    // A present "protocol" entry must be a String; any other type fails this cast with
    // ClassCastException.
    String protocolAsString = (String) (properties != null ? properties.get("protocol") : null);

    if (protocolAsString == null)
    {
      if (host.startsWith("https://"))
      {
        protocol = Protocol.https;
      }
      else
      {
        if (host.startsWith("http://"))
        {
          protocol = Protocol.http;
        }
        else
        {
          if (host.startsWith("rmi://") || host.startsWith("rmis://"))
          {
            throw new Exception(Messages.getString("EngineFactory.5"));
          }

          protocol = Protocol.auto;
        }
      }
    }
    else
    {
      // The value must match an enum name exactly (http, https or auto), or valueOf throws
      // IllegalArgumentException. With http or https the host is used verbatim below, so it must
      // then carry its own scheme, or the URL constructor throws MalformedURLException.
      protocol = Protocol.valueOf(protocolAsString);
    }

    URL url;
    // Only auto prepends a scheme; explicit or detected http and https hosts already contain one.
    if (protocol == Protocol.auto)
    {
      url = new URL("http://" + host + "/client/1");
    }
    else
    {

      url = new URL(host + "/client/1");
    }

    // Rebuilds the URL so that the port argument always replaces any port written in the host
    // string. The scheme becomes https when properties hold an enableSSL value other than Integer
    // 0. Example: a bare host with port 8443 and enableSSL 1 goes through auto, first gets an http
    // URL with path /client/1, and ends as https on port 8443 with the same path. With enableSSL 0
    // or null properties, the scheme parsed from the host is kept.
    url = new URL((properties != null) && !Integer.valueOf(0).equals(properties.getOrDefault("enableSSL", 0)) ? "https" : url.getProtocol(), url.getHost(), port, url.getFile());
    IEngineClient engine;
    LocalSession ls = getHttpEngine(url, credentials);
    engine = ls.getRemoteObject();

    if (engine != null)
    {
      // Invokes isConnected through the proxy, so a real POST is sent now. An unreachable server,
      // or one answering with status 400 or above, makes getEngine throw here instead of returning
      // a session; the returned value is ignored.
      ls.getRemoteObject().isConnected();
      return ls;
    }
    else
    {
      throw new Exception(Messages.getString("EngineFactory.1"));
    }
  }
  //--------------------------------------------------------------------------------------------------------------------
  private static LocalSession getHttpEngine(final URL url,
                                            Map<String, String> credentials) throws Exception
  {
    // Credentials are optional; without a "user" entry no Authorization header is sent.
    String user = credentials != null ? credentials.get("user") : null;
    String encoded = null;
    if (user != null)
    {
      // "password" wins; "uncryptedPassword" is read only when "password" is absent.
      String password = credentials.getOrDefault("password", credentials.get("uncryptedPassword"));
      // Basic authentication Base64-encodes "user:password" taken as bytes in the platform default
      // charset; for example, user a with password b gives YTpi.
      encoded = DatatypeConverter.printBase64Binary((user + ":" + password).getBytes());
    }
    final String auth = (encoded == null) ? null : "Basic " + encoded;

    String sessionID = UUID.randomUUID().toString(); // the sessionID is sent as a header with each call

    // The proxy captures url, auth and sessionID, so every call on it, from any thread, reuses the
    // same endpoint, authorization header and session id.
    IEngineClient result = (IEngineClient) Proxy.newProxyInstance(IEngineClient.class.getClassLoader(),
                                                                  new Class[] { IEngineClient.class },
                                                                  new InvocationHandler()
                                                                  {
                                                                    @Override
                                                                    public Object invoke(Object proxy,
                                                                                         Method method,
                                                                                         Object[] args) throws Throwable
                                                                    {
                                                                      InputStream is = null;
                                                                      try
                                                                      {
                                                                        // The session id and the compression preference go
                                                                        // on every request; the Authorization header is
                                                                        // added only when the credentials supplied a user.
                                                                        HttpRequest.Builder builder = HttpRequest.newBuilder().uri(url.toURI()).header(HTTP_REQUEST_HEADER_SESSION_ID,
                                                                                                                                                         sessionID)
                                                                                                                 .header("Accept-Encoding",
                                                                                                                         "deflate");
                                                                        if (auth != null)
                                                                        {
                                                                          builder.header("Authorization",
                                                                                         auth);
                                                                        }
                                                                        Map<String, Object> request = parseRequest(method,
                                                                                                                   args);

                                                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                                                        JsonNode.serialize(request,
                                                                                           baos,
                                                                                           StandardCharsets.UTF_8.name());
                                                                        String requestAsString = new String(baos.toByteArray(),
                                                                                                            StandardCharsets.UTF_8);

                                                                        // For these two methods the first argument must be
                                                                        // the upload InputStream. parseRequest has already
                                                                        // dropped it from params, so the header holds only
                                                                        // the remaining arguments.
                                                                        if (method.getName().equals("putDelivery")
                                                                            || method.getName().equals("initSessionWithStream"))
                                                                        {
                                                                          // For stream uploads, the parameters are sent as header and the stream as body
                                                                          builder.header("Params-In-Header",
                                                                                         requestAsString);
                                                                          is = (InputStream) args[0];
                                                                        }
                                                                        else
                                                                        {
                                                                          is = new ByteArrayInputStream(requestAsString.getBytes(StandardCharsets.UTF_8));
                                                                        }
                                                                        // The body supplier lambda needs an effectively
                                                                        // final variable, and is was reassigned above.
                                                                        InputStream finalIs = is;
                                                                        // A blocking send on the shared client. The request
                                                                        // body is streamed from finalIs, and the response
                                                                        // body is kept as an unread stream for the branches
                                                                        // below.
                                                                        HttpResponse<InputStream> response = clientWrapper.httpClient.send(builder.POST(HttpRequest.BodyPublishers.ofInputStream(() -> finalIs))
                                                                                                                                      .build(),
                                                                                                                                    HttpResponse.BodyHandlers.ofInputStream());
                                                                        // Decoding options handed to JsonUtils; they are
                                                                        // used only for replies below status 400.
                                                                        Map<String, Object> options = Map.of("PARSE_BSON_DATATYPE",
                                                                                                             true,
                                                                                                             "INTEGER_AS_INTEGER_OR_LONG",
                                                                                                             true);
                                                                        // Error statuses never reach JSON decoding.
                                                                        if (response.statusCode() >= 400)
                                                                        {
                                                                          try (InputStream stream = new BufferedInputStream(response.body()))
                                                                          {
                                                                            StringBuilder buf = new StringBuilder();
                                                                            try (Scanner scanner = new Scanner(stream))
                                                                            {
                                                                              // The \A delimiter matches only at the start of
                                                                              // input, so next() returns the whole remaining body
                                                                              // as one token. An empty body leaves the message
                                                                              // empty, and the Scanner decodes with the platform
                                                                              // default charset.
                                                                              scanner.useDelimiter("\\A");
                                                                              while (scanner.hasNext())
                                                                              {
                                                                                buf.append(scanner.next());
                                                                              }
                                                                            }
                                                                            // The error body becomes the exception message.
                                                                            // Proxy wraps checked exceptions that the interface
                                                                            // method does not declare in
                                                                            // UndeclaredThrowableException, so callers may see
                                                                            // it wrapped.
                                                                            throw new IOException(buf.toString());
                                                                          }
                                                                        }

                                                                        try (InputStream stream = response.body())
                                                                        {
                                                                          // The decoded object is the proxy method's return
                                                                          // value, so its runtime type must fit the interface
                                                                          // method's return type or the caller gets a
                                                                          // ClassCastException. A null returned for a
                                                                          // primitive return type gives a
                                                                          // NullPointerException.
                                                                          return JsonUtils.jsonNodeToObject(stream,
                                                                                                            StandardCharsets.UTF_8.name(),
                                                                                                            options);
                                                                        }
                                                                      }
                                                                      catch (InterruptedException e)
                                                                      {
                                                                        // Restores the interrupt flag that the blocking send
                                                                        // cleared, then logs and rethrows.
                                                                        Thread.currentThread().interrupt();
                                                                        LOGGER.error("Runtime client invocation interrupted",
                                                                                     e);
                                                                        throw e;
                                                                      }
                                                                      finally
                                                                      {
                                                                        // Closes the request body stream, which for
                                                                        // putDelivery and initSessionWithStream is the
                                                                        // caller's own stream. The proxy takes ownership of
                                                                        // it and closes it after the call, also when the
                                                                        // call fails.
                                                                        if (is != null)
                                                                        {
                                                                          is.close();
                                                                        }
                                                                      }
                                                                    }
                                                                    //------------------------------------------------------------------
                                                                    private Map<String, Object> parseRequest(Method method,
                                                                                                             Object[] args) {
                                                                      // Example: foo(String, int) called with "x" and 3
                                                                      // yields method "foo", parametersTypes
                                                                      // ["java.lang.String", "int"] and params ["x", 3].
                                                                      Map<String, Object> request = new HashMap<>();
                                                                      request.put(JSON_METHOD_NAME,
                                                                                  method.getName());
                                                                      List<String> parametersTypes = new ArrayList<>();
                                                                      // Types come from the declared signature, so they
                                                                      // list every parameter, including any InputStream
                                                                      // that is left out of params.
                                                                      for (Class< ? > c : method.getParameterTypes())
                                                                      {
                                                                        parametersTypes.add(c.getName());
                                                                      }
                                                                      request.put(JSON_PARAMETER_TYPES,
                                                                                  parametersTypes);
                                                                      // Proxy passes null args for methods without
                                                                      // parameters, and the request then has no "params"
                                                                      // key at all.
                                                                      if (args != null)
                                                                      {
                                                                        List<Object> params = new ArrayList<>();
                                                                        for (Object obj : args)  // InputStream parameters are not sent in the parameters list
                                                                        {
                                                                          if (!(obj instanceof InputStream))
                                                                          {
                                                                            params.add(obj);
                                                                          }
                                                                        }
                                                                        request.put(JSON_PARAMETER_VALUES,
                                                                                    params);
                                                                        return request;
                                                                      }
                                                                      else
                                                                      {
                                                                        return request;
                                                                      }
                                                                    }
                                                                  });

    // The https flag is read from the final URL string, so it follows the enableSSL override.
    // RemoteSessionInfo carries the same session id sent in each request header, plus the user
    // name, which is null without credentials.
    return new LocalSession(url.getHost(),
                            url.getPort(),
                            url.toString().startsWith("https"),
                            true,
                            result,
                            new RemoteSessionInfo(sessionID,
                                                  url.getHost(),
                                                  user));
  }

  /**
   * Enum.name() returns the constant's identifier, so, for example, FUNCTION_THREAD equals
   * "getAllThreads".
   */
  public static final String FUNCTION_THREAD = FunctionType.getAllThreads.name();
  public static final String FUNCTION_CLIENT_RMI = FunctionType.getConnectedClient.name();
  public static final String FUNCTION_GET_DELIVERY_PARAMS = FunctionType.getDeliveryParams.name();
  public static final String FUNCTION_GET_INETADDRESS = FunctionType.getInetAddress.name();
  public static final String FUNCTION_MONITORING_SUMMARY = FunctionType.getMonitoringSummary.name();
  public static final String FUNCTION_TEST_CONNECTION = FunctionType.testConnection.name();
  public static final String FUNCTION_TEST_DELIVERY_CONNECTION = FunctionType.testDeliveryConnection.name();

  /**
   * Header name under which the per-session UUID travels with every request.
   */
  public static final String HTTP_REQUEST_HEADER_SESSION_ID = "com.zenriza.engine.common.EngineFactory.sessionId";
}
