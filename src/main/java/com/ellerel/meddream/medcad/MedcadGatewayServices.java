package com.ellerel.meddream.medcad;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.medcad.definitions.Image;
import com.ellerel.medcad.services.StorageService;
import com.ellerel.medcad.services.StudyService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.springframework.stereotype.Service;

/**
 * The study and storage services of the medcad plugins, on the program's gateway: the ids of the configured
 * storages, and the key object selection and presentation state instances of a series, told by their SOP class UID
 * in the study structure of each storage that holds the study.
 */
@Service
public class MedcadGatewayServices implements StudyService, StorageService {
    private static final String KEY_OBJECT_SELECTION = "1.2.840.10008.5.1.4.1.1.88.59";
    // every Presentation State Storage SOP class (grayscale, color, blending, ...) is 1.2.840.10008.5.1.4.1.1.11.n
    private static final String PRESENTATION_STATE = "1.2.840.10008.5.1.4.1.1.11.";
    private static final List<Integer> FIELDS = List.of(Tags.SERIES_INSTANCE_UID.getTag(),
            Tags.SOP_INSTANCE_UID.getTag(), Tags.SOP_CLASS_UID.getTag());

    private final GatewayWrapper gatewayWrapper;

    public MedcadGatewayServices(GatewayWrapper gatewayWrapper) {
        this.gatewayWrapper = gatewayWrapper;
    }

    @Override
    public List<String> getStorages() {
        return new ArrayList<>(gatewayWrapper.getAvailablePacsIds());
    }

    @Override
    public List<Image> getKoObjects(String studyUid, String seriesUid) {
        return getObjects(studyUid, seriesUid, KEY_OBJECT_SELECTION::equals);
    }

    @Override
    public List<Image> getPrObjects(String studyUid, String seriesUid) {
        return getObjects(studyUid, seriesUid, sopClass -> sopClass.startsWith(PRESENTATION_STATE));
    }

    private List<Image> getObjects(String studyUid, String seriesUid, Predicate<String> sopClass) {
        List<Image> objects = new ArrayList<>();
        for (String storageId : gatewayWrapper.getAvailablePacsIds()) {
            gatewayWrapper.findStudy(storageId, studyUid, FIELDS).map(study -> study.getStudy().getSeries(seriesUid))
                    .ifPresent(series -> series.getImages().stream()
                            .filter(image -> sopClass.test(String.valueOf(image.getAttribute(Tags.SOP_CLASS_UID))))
                            .forEach(image -> objects.add(new Image(storageId, studyUid, seriesUid, image.getUid()))));
        }
        return objects;
    }
}
