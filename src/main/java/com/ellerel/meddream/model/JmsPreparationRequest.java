/*
 * Serializable request naming a DICOM item, a storage, a session and an action to perform. Extra
 * parameters arrive as an ExtraParameters object but are stored as a plain map keyed by parameter
 * name. covertToExtraParameters rebuilds the object from that map.
 */
package com.ellerel.meddream.model;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings({"UnusedDeclaration", "FieldMayBeFinal"})
public class JmsPreparationRequest implements Serializable {

    public enum Action {
        STORE_TO_CACHE, STORE_FRAMES_TO_CACHE, STORE_MULTI_FRAMES_TO_CACHE_AND_CONVERT_TO_VIDEO
    }

    String studyUid;
    String seriesUid;
    String instanceUid;
    String storageId;
    String dicomFile;
    // Null when no extra parameters were given or the given set was empty, so the full constructor
    // never leaves an empty map here.
    Map<String, Object> extraParameters;
    String sessionId;
    Action action;

    public JmsPreparationRequest() {
    }

    public JmsPreparationRequest(String studyUid, String seriesUid, String instanceUid, String storageId, String dicomFile, ExtraParameters extraParameters, String sessionId, Action action) {
        this.studyUid = studyUid;
        this.seriesUid = seriesUid;
        this.instanceUid = instanceUid;
        this.storageId = storageId;
        this.dicomFile = dicomFile;
        this.sessionId = sessionId;
        this.action = action;
        // Copies only the parameters present in the input, keyed by each constant's toString. For
        // example, if two of the constants are set, the map gets exactly two entries.
        if (extraParameters != null && !extraParameters.isEmpty()) {
            this.extraParameters = new HashMap<>();
            for (ExtraParameters.Parameter parameter : ExtraParameters.Parameter.values()) {
                if (extraParameters.hasParameter(parameter)) {
                    this.extraParameters.put(parameter.toString(), extraParameters.getParameter(parameter));
                }
            }
        }
    }

    // Returns null for a null map and an empty ExtraParameters for an empty map. Each key must
    // match a Parameter constant name exactly, otherwise valueOf throws IllegalArgumentException;
    // a null key throws NullPointerException.
    public static ExtraParameters covertToExtraParameters(Map<String, Object> extraParameters) {
        ExtraParameters ret = null;

        if (extraParameters != null) {
            ret = new ExtraParameters();

            Iterator<Map.Entry<String, Object>> iterator = extraParameters.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();

                ret.addParameter(ExtraParameters.Parameter.valueOf(entry.getKey()), entry.getValue());
            }
        }

        return ret;
    }


    public String getStudyUid() {
        return studyUid;
    }

    public String getSeriesUid() {
        return seriesUid;
    }

    public String getInstanceUid() {
        return instanceUid;
    }

    public String getStorageId() {
        return storageId;
    }

    public String getDicomFile() {
        return dicomFile;
    }

    public Map<String, Object> getExtraParameters() {
        return extraParameters;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Action getAction() {
        return action;
    }

}
