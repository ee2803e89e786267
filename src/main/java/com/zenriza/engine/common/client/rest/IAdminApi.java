/*
 * Declares the engine's admin HTTP endpoints as a Feign client: listing remote sessions, starting
 * an action, stopping the engine and invoking a command. A call factory builds the proxy against a
 * base URL, with JSON encoding of request bodies and JSON decoding of responses. Each annotated
 * method then becomes one request to its path.
 */
package com.zenriza.engine.common.client.rest;

import com.zenriza.engine.core.rest.dto.admin.CommandDto;
import com.zenriza.engine.core.rest.dto.admin.CommandResultDto;
import com.zenriza.engine.core.rest.dto.admin.EngineActionDto;
import com.zenriza.engine.core.rest.dto.admin.EngineStopDto;
import com.zenriza.engine.core.rest.dto.admin.RemoteSessionDto;

import feign.Feign;
import feign.RequestLine;
import feign.auth.BasicAuthRequestInterceptor;

import java.util.List;

public interface IAdminApi {

    static IAdminApi call(String pUrl) {
        return Feign.builder()
                .encoder(new JsonEncoder())
                .decoder(new JsonDecoder())
                .target(IAdminApi.class, pUrl);
    }

    /**
     * Adds a basic-auth interceptor, so every request from this proxy carries the given username
     * and password in its Authorization header.
     */
    static IAdminApi call(String pUrl, String pUsername, String pPassword) {
        return Feign.builder()
                .encoder(new JsonEncoder())
                .decoder(new JsonDecoder())
                .requestInterceptor(new BasicAuthRequestInterceptor(pUsername, pPassword))
                .target(IAdminApi.class, pUrl);
    }

    @RequestLine("GET /admin/remote/session")
    List<RemoteSessionDto> getRemoteSessions() throws Exception;

    @RequestLine("POST /admin/remote/start")
    void startSoapAction(EngineActionDto action) throws Exception;

    @RequestLine("POST /admin/remote/stop")
    void stopEngine(EngineStopDto stop) throws Exception;

    @RequestLine("POST /admin/invoke")
    CommandResultDto invokeCommand(CommandDto command);

}
