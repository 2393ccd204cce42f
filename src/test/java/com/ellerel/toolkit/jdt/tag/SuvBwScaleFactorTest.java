package com.ellerel.toolkit.jdt.tag;

import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.model.ListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.within;

/**
 * The SUV body weight factor, read through TagUtils from tags in their JSON-ready form.
 */
class SuvBwScaleFactorTest {

    private static void put(Map<String, DicomTag> tags, String code, Object... values) {
        tags.put(code, new DicomTag(code, new ArrayList<>(List.of(values))));
    }

    private static Map<String, DicomTag> petTags(String... corrected) {
        Map<String, DicomTag> tags = new HashMap<>();
        put(tags, "00280051", (Object[]) corrected);
        put(tags, "00541102", "START");
        put(tags, "00541001", "BQML");
        put(tags, "00101030", 70.0);
        put(tags, "00080021", "20240101");
        put(tags, "00080031", "113000.000");
        put(tags, "00080022", "20240101");
        put(tags, "00080032", "113000");
        ListItem dose = new ListItem();
        dose.getValues().add(new DicomTag("00181072", new ArrayList<>(List.of("100000"))));
        dose.getValues().add(new DicomTag("00181074", new ArrayList<>(List.of(3.7e8))));
        dose.getValues().add(new DicomTag("00181075", new ArrayList<>(List.of(5400.0))));
        put(tags, "00540016", dose);
        return tags;
    }

    @Test
    void doseDecaysFromInjectionToScanTime() {
        // 1.5 h between injection and scan is one half-life: 70 kg * 1000 / (3.7e8 / 2)
        assertThat(SuvBwScaleFactor.getSuvBwScaleFactor(petTags("ATTN", "DECY"))).isCloseTo(3.7837838e-4, within(1e-10));
    }

    @Test
    void aSeriesTimeAfterTheAcquisitionIsNoScanTime() {
        Map<String, DicomTag> tags = petTags("ATTN", "DECY");
        put(tags, "00080031", "114500");
        assertThat(SuvBwScaleFactor.getSuvBwScaleFactor(tags)).isNull();
    }

    @Test
    void withoutDecayCorrectionOrRadiopharmaceuticalThereIsNoFactor() {
        assertThat(SuvBwScaleFactor.getSuvBwScaleFactor(petTags("ATTN"))).isZero();

        Map<String, DicomTag> noDose = petTags("ATTN", "DECY");
        noDose.put("00540016", new DicomTag("00540016", new ArrayList<>()));
        assertThat(SuvBwScaleFactor.getSuvBwScaleFactor(noDose)).isZero();
    }
}
