/*
 * Declares the execution HTTP endpoints as a Feign client: starting a delivery as a session from
 * JSON or from an uploaded file, changing or reading a session's state, and setting a session
 * variable. Each method maps to one request. An unannotated DTO argument becomes the JSON request
 * body, and the response is decoded into the declared type.
 */
package com.zenriza.engine.common.client.rest;

import com.zenriza.engine.core.rest.dto.execute.SessionDto;
import com.zenriza.engine.core.rest.dto.execute.SessionStateDto;
import com.zenriza.engine.core.rest.dto.execute.SessionStatusDto;
import com.zenriza.engine.core.rest.dto.execute.VariableActionDto;

import feign.Feign;
import feign.Headers;
import feign.Param;
import feign.RequestLine;
import feign.auth.BasicAuthRequestInterceptor;
import feign.form.FormEncoder;

import java.io.File;

public interface IExecuteApi {

    /**
     * Send Json Delivery request
     */
    @RequestLine("POST /execute/delivery/{deliveryName}")
    SessionStatusDto executeDelivery(@Param("deliveryName") String pDeliveryName, SessionDto pSession) throws Exception;

    /**
     * Send Multi-part form data (file + json data)
     */
    @RequestLine("POST /execute/delivery")
    @Headers("Content-Type: multipart/form-data")
    SessionStatusDto initSessionWithStream(@Param("file") File pFile, @Param("data") SessionDto pSession) throws Exception;

    /**
     * Send standard RAW json request to start a delivery
     */
    @RequestLine("POST /execute/session/{deliveryName}")
    SessionStatusDto initSession(@Param("deliveryName") String pName, SessionDto pSession) throws Exception;

    /**
     * Change current session state
     */
    @RequestLine("PUT /execute/state/{sessionId}")
    SessionStatusDto changeSessionState(@Param("sessionId") String pSessionId, SessionStateDto pState) throws Exception;

    /**
     * Basic session status / wait
     */
    @RequestLine("GET /execute/session/{sessionId}")
    SessionStatusDto waitSession(@Param("sessionId") String pSessionId) throws Exception;

    /**
     * Set specific remote ref variable
     */
    @RequestLine("POST /execute/session/{pSessionId}/variables/{pVariableName}")
    void setActionVariableByName(@Param("pVariableName") String pVariableName,
                                   @Param("pSessionId") String pSessionId,
                                   VariableActionDto pVariable) throws Exception;

    /**
     * Wrapping JSON in FormEncoder lets one proxy send both multipart and plain JSON requests.
     */
    static IExecuteApi call(String pUrl) {
        return Feign.builder()
                .encoder(new FormEncoder(new JsonEncoder()))
                .decoder(new JsonDecoder())
                .target(IExecuteApi.class, pUrl);
    }

    /**
     * Adds basic authentication to the same encoder and decoder setup.
     */
    static IExecuteApi call(String pUrl, String pUsername, String pPassword) {
        return Feign.builder()
                .decoder(new JsonDecoder())
                .encoder(new FormEncoder(new JsonEncoder()))
                .requestInterceptor(new BasicAuthRequestInterceptor(pUsername, pPassword))
                .target(IExecuteApi.class, pUrl);
    }

}
