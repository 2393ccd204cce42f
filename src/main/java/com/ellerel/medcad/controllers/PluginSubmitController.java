/*
 * Handles a multipart plugin submit: the "form" part carries the JSON RequestObject, and each
 * uploaded file arrives as its own part. createTempFiles writes every file part into a fresh
 * temporary directory and stores that path in the matching FileInput map, so the plugin's onSubmit
 * receives local files through the form groups. deleteTempFiles runs in a finally block and
 * removes those files and directories whether or not the submit succeeds.
 */
package com.ellerel.medcad.controllers;

import com.ellerel.medcad.DicomAttributeTreeBuilder;
import com.ellerel.medcad.controllers.common.HttpServletHelper;
import com.ellerel.medcad.controllers.common.RequestObject;
import com.ellerel.medcad.definitions.SubmitInformation;
import com.ellerel.medcad.definitions.SubmitInformationBuilder;
import com.ellerel.medcad.definitions.behavior.PluginSubmit;
import com.ellerel.medcad.definitions.modal.BaseInput;
import com.ellerel.medcad.definitions.modal.FileInput;
import com.ellerel.medcad.definitions.modal.FormGroup;
import com.ellerel.medcad.definitions.modal.InputType;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

public class PluginSubmitController extends AbstractController {
    private final static Logger LOG = LoggerFactory.getLogger(PluginSubmitController.class);

    private final PluginSubmit submitInstanceObj;

    private final DicomAttributeTreeBuilder dicomAttributeTreeBuilder;

    /**
     * Base directory for uploads, read once per controller and ending in a separator.
     */
    private final String tempDir = System.getProperty("java.io.tmpdir") + File.separator;

    PluginSubmitController(PluginSubmit submitInstanceObj, DicomAttributeTreeBuilder dicomAttributeTreeBuilder) {
        this.submitInstanceObj = submitInstanceObj;
        this.dicomAttributeTreeBuilder = dicomAttributeTreeBuilder;
    }

    @Override
    protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
        RequestObject reqObject;
        // The JSON part is decoded as UTF-8.
        try (InputStream is = request.getPart("form").getInputStream()) {
            // getMapper builds a new mapper that omits null properties.
            reqObject = PluginsController.getMapper().readValue(IOUtils.toString(is, StandardCharsets.UTF_8), RequestObject.class);
        }
        // This one list is filled with temp paths, passed to the plugin and then used for cleanup,
        // so all three steps must see the same instance.
        List<FormGroup> formGroups = reqObject.getModalSubmitContent();
        try {
            createTempFiles(request, formGroups);
            SubmitInformation submitInformation = new SubmitInformationBuilder()
                    .setStorageId(reqObject.getStorageId())
                    .setStudyUid(reqObject.getStudyUid())
                    .setSeriesUid(reqObject.getSeriesUid())
                    .setInstanceUid(reqObject.getImageUid())
                    .setMeasurementAttributes(this.dicomAttributeTreeBuilder.getDicomAttributeResources(reqObject.getMeasurementsDicom()))
                    .setFormGroups(formGroups)
                    .build();

            HttpServletHelper.setResponseResult(response,
                    PluginsController.getMapper().writeValueAsString(this.submitInstanceObj.onSubmit(submitInformation)));
        }
        finally {
            // Files are removed after onSubmit has run and its result has been serialized, or when a step fails.
            deleteTempFiles(formGroups);
        }
        return null;
    }

    void createTempFiles(HttpServletRequest request, List<FormGroup> modalSubmitContent) throws IOException, ServletException {
        // A request without modal content skips file handling; deleteTempFiles has the same guard.
        if (modalSubmitContent == null) {
            return;
        }
        // Values are cleared first, so that only files written here are removed later.
        for (FormGroup group : modalSubmitContent) {
            // The cast relies on every FILE-type input being a FileInput.
            if (group.getInput().getType() == InputType.FILE) {
                ((FileInput) group.getInput()).getFiles().replaceAll((k, v) -> null);
            }
        }
        // The index i must stay the list position, because it forms the part name: e.g. group 2
        // with key "scan.dcm" is read from part "2-scan.dcm".
        for (int i = 0; i < modalSubmitContent.size(); i++) {
            BaseInput input = modalSubmitContent.get(i).getInput();
            if (input.getType() == InputType.FILE) {
                Map<String, File> files = ((FileInput) input).getFiles();
                for (String key : files.keySet()) {
                    // each upload gets its own new directory in the temp directory, and only the last name part of the client-supplied key is used
                    File file = Files.createTempDirectory(Paths.get(this.tempDir), "submit").resolve(new File(key).getName()).toFile();
                    // The path is stored before the part is written, so if the write fails, the
                    // directory already created is still removed in cleanup.
                    files.put(key, file);
                    request.getPart(i + "-" + key).write(file.getPath());
                }
            }
        }
    }
    /**
     * Removes each file that createTempFiles wrote, together with the directory it was written
     * in. Delete failures are only logged at trace level.
     */
    void deleteTempFiles(List<FormGroup> modalSubmitContent) {
        if (modalSubmitContent == null) {
            return;
        }
        // Only FILE inputs are visited; keys that createTempFiles never reached still hold null
        // and are skipped below.
        modalSubmitContent.stream().filter(item -> item.getInput().getType() == InputType.FILE)
                .forEach(item -> {
                    for (File file : ((FileInput) item.getInput()).getFiles().values()) {
                        if (file == null) {
                            continue;
                        }
                        try {
                            Files.deleteIfExists(file.toPath());
                            // The file goes first because a directory can only be removed when
                            // empty; a failure on either is caught per file, so one bad entry does
                            // not stop the rest.
                            Files.deleteIfExists(file.toPath().getParent());
                        }
                        catch (IOException e) {
                            LOG.trace("Failed remove file:{}", file, e);
                        }
                    }
                });
    }
}
