/*
 * Answers a form request: the body is read as JSON into a RequestObject, its study identifiers and
 * converted measurement attributes are packed into a SubmitInformation, and the plugin's getForm
 * result is written back as JSON.
 */
package com.ellerel.medcad.controllers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.medcad.DicomAttributeTreeBuilder;
import com.ellerel.medcad.controllers.common.HttpServletHelper;
import com.ellerel.medcad.controllers.common.RequestObject;
import com.ellerel.medcad.definitions.SubmitInformation;
import com.ellerel.medcad.definitions.SubmitInformationBuilder;
import com.ellerel.medcad.definitions.behavior.GetForm;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

class GetFormController extends AbstractController {
    /**
     * A plain ObjectMapper, unlike PluginsController.getMapper, so null properties stay in the
     * serialized form.
     */
    private final static ObjectMapper mapper = new ObjectMapper();

    private final GetForm getInstanceFormObj;

    private final DicomAttributeTreeBuilder dicomAttributeTreeBuilder;

    GetFormController(GetForm getInstanceFormObj, DicomAttributeTreeBuilder dicomAttributeTreeBuilder) {
        this.getInstanceFormObj = getInstanceFormObj;
        this.dicomAttributeTreeBuilder = dicomAttributeTreeBuilder;
    }

    @Override
    protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
        RequestObject reqObject = mapper.readValue(HttpServletHelper.getRequestObject(request), RequestObject.class);
        // Unlike PluginSubmitController, no form groups are set, so the plugin sees only the
        // identifiers and measurements.
        SubmitInformation submitInformation = new SubmitInformationBuilder()
                .setStorageId(reqObject.getStorageId())
                .setStudyUid(reqObject.getStudyUid())
                .setSeriesUid(reqObject.getSeriesUid())
                .setInstanceUid(reqObject.getImageUid())
                .setMeasurementAttributes(this.dicomAttributeTreeBuilder
                        .getDicomAttributeResources(reqObject.getMeasurementsDicom()))
                .build();
        HttpServletHelper.setResponseResult(response, mapper.writeValueAsString(this.getInstanceFormObj.getForm(submitInformation)));
        // Returning null tells Spring that the response is already written and no view is
        // rendered.
        return null;
    }
}
