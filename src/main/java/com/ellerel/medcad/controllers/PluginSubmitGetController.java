/*
 * Serves a GET plugin action that takes no request data: each call runs the plugin's onSubmit and
 * writes its result as JSON, leaving out null properties.
 */
package com.ellerel.medcad.controllers;

import com.ellerel.medcad.controllers.common.HttpServletHelper;
import com.ellerel.medcad.definitions.behavior.PluginSubmitGet;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

public class PluginSubmitGetController extends AbstractController {

    private final PluginSubmitGet submitInstanceObj;

    PluginSubmitGetController(PluginSubmitGet submitInstanceObj) {
        this.submitInstanceObj = submitInstanceObj;
    }

    @Override
    protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The request is not read at all, so query parameters cannot change the result.
        HttpServletHelper.setResponseResult(response, PluginsController.getMapper().writeValueAsString(this.submitInstanceObj.onSubmit()));
        return null;
    }
}
