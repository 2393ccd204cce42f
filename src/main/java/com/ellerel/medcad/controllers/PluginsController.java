/*
 * Lists the plugin descriptors as JSON and provides the mapper setup that the other controllers
 * also use.
 */
package com.ellerel.medcad.controllers;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.medcad.controllers.common.HttpServletHelper;
import com.ellerel.medcad.definitions.BaseDescriptor;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.function.Supplier;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

class PluginsController extends AbstractController {

    private final Supplier<List<BaseDescriptor>> plugins;

    PluginsController(Supplier<List<BaseDescriptor>> plugins) {
        this.plugins = plugins;
    }

    @Override
    protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The supplier is called on every request, so the response follows whatever it returns at
        // request time.
        HttpServletHelper.setResponseResult(response, getMapper().writeValueAsString(this.plugins.get()));
        return null;
    }

    public static ObjectMapper getMapper() {
        // A new mapper is built on each call and set to leave out properties whose value is null.
        ObjectMapper mapper = new ObjectMapper();
        mapper.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
        return mapper;
    }
}
