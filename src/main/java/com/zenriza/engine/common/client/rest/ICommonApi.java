/*
 * Declares the engine's common HTTP endpoints as a Feign client: the engine endpoint, API and
 * engine versions, engine names per session, connection state and a semaphore flag. Braced path
 * segments are filled from the @Param argument of the same name.
 */
package com.zenriza.engine.common.client.rest;

import com.zenriza.engine.core.rest.dto.common.EngineVersion;

import feign.Feign;
import feign.Headers;
import feign.Param;
import feign.RequestLine;
import feign.auth.BasicAuthRequestInterceptor;

public interface ICommonApi {

    @RequestLine("GET /common/engine/endpoint")
    String getEngineHttpEndpoint() throws Exception;

    @RequestLine("GET /common/version/api")
    String getApiVersion() throws Exception;

    @RequestLine("GET /common/engine/{sessionId}")
    String getEngineName(@Param("sessionId") String pSessionId) throws Exception;

    @RequestLine("GET /common/version")
    EngineVersion getVersion() throws Exception;

    @RequestLine("GET /common/engine/connected")
    boolean isConnected();

    @RequestLine("GET /common/semaphore/{id}")
    boolean getIsSemaphore(@Param("id") String pId) throws Exception;

    /**
     * The password goes only into the X-Pwd header through its template; the unannotated boolean
     * is encoded by the JSON encoder as the request body.
     */
    @RequestLine("POST /common/semaphore")
    @Headers("X-Pwd: {password}")
    String setSemaphore(boolean pEnabled, @Param("password") String pPassword) throws Exception;

    static ICommonApi call(String pUrl) {
        return Feign.builder()
                .encoder(new JsonEncoder())
                .decoder(new JsonDecoder())
                .target(ICommonApi.class, pUrl);
    }

    /**
     * Same proxy as the one-argument factory, plus basic authentication on each request.
     */
    static ICommonApi call(String pUrl, String pUsername, String pPassword) {
        return Feign.builder()
                .encoder(new JsonEncoder())
                .decoder(new JsonDecoder())
                .requestInterceptor(new BasicAuthRequestInterceptor(pUsername, pPassword))
                .target(ICommonApi.class, pUrl);
    }

}
