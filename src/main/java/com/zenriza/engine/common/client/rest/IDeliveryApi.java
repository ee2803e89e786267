/*
 * Declares the delivery HTTP endpoints as a Feign client for listing, uploading and removing
 * deliveries and for listing repositories. Both factories wrap the JSON encoder in a FormEncoder,
 * so multipart requests are sent as form parts while other bodies still go through JSON.
 */
package com.zenriza.engine.common.client.rest;

import com.zenriza.engine.core.rest.dto.delivery.DeliveryDto;
import com.zenriza.engine.core.rest.dto.delivery.RepositoryDto;

import feign.Feign;
import feign.Headers;
import feign.Param;
import feign.RequestLine;
import feign.auth.BasicAuthRequestInterceptor;
import feign.form.FormEncoder;

import java.io.File;
import java.util.List;

public interface IDeliveryApi {

    @RequestLine("GET /delivery?repository={repository}&id={id}&maxLastModifiedDate={maxLastModifiedDate}")
    List<DeliveryDto> getDeliveries(@Param("id") List<String> pIds,
                                         @Param("repository") String pRepository,
                                         @Param("maxLastModifiedDate") Long pMaxLastModifiedDate) throws Exception;

    @RequestLine("DELETE /delivery?name={name}&repository={repository}")
    void removeDelivery(@Param("name") String pName, @Param("repository") String pRepositoryId) throws Exception;

    @RequestLine("GET /delivery/repository")
    List<RepositoryDto> getRepositories() throws Exception;

    /**
     * The multipart header makes FormEncoder send the file as a form part named file, while name
     * and repository are expanded into the query string.
     */
    @RequestLine("PUT /delivery?name={name}&repository={repository}")
    @Headers("Content-Type: multipart/form-data")
    DeliveryDto putDelivery(@Param("file") File pFile, @Param("name") String pName, @Param("repository") String pRepositoryId) throws Exception;

    static IDeliveryApi call(String pUrl) {
        return Feign.builder()
                .encoder(new FormEncoder(new JsonEncoder()))
                .decoder(new JsonDecoder())
                .target(IDeliveryApi.class, pUrl);
    }

    static IDeliveryApi call(String pUrl, String pUsername, String pPassword) {
        return Feign.builder()
                .decoder(new JsonDecoder())
                .encoder(new FormEncoder(new JsonEncoder()))
                .requestInterceptor(new BasicAuthRequestInterceptor(pUsername, pPassword))
                .target(IDeliveryApi.class, pUrl);
    }

}
