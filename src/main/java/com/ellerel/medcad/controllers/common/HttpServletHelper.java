package com.ellerel.medcad.controllers.common;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.springframework.http.MediaType;

/**
 * Reads a request body as text and writes a JSON text as the response, both in UTF-8.
 */
public final class HttpServletHelper {

    private HttpServletHelper() {
    }

    public static String getRequestObject(HttpServletRequest request) throws IOException {
        return IOUtils.toString(request.getInputStream(), StandardCharsets.UTF_8);
    }

    public static void setResponseResult(HttpServletResponse response, String result) throws IOException {
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        response.getWriter().write(result);
    }
}
