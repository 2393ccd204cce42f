package com.ellerel.medcad;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DicomAttributeTreeBuilderTest {
    @Test
    void sequencesBecomeItemMapsAndAGivenVrIsKept() {
        Map<String, DicomAttributeResource> tree = new DicomAttributeTreeBuilder().getDicomAttributeResources(Map.of(
                "00081115", List.of(Map.of("0020000E", "1.2")),
                "00091010", Map.of("vr", "LO", "value", "x")));

        DicomAttributeResource sequence = tree.get("00081115");
        assertThat(sequence.getTag()).isEqualTo(0x00081115);
        assertThat(sequence.getVr()).isEqualTo("SQ");
        DicomAttributeResource series = ((List<Map<String, DicomAttributeResource>>) sequence.getValue()).get(0).get("0020000E");
        assertThat(series.getVr() + " " + series.getValue()).isEqualTo("UI 1.2");
        assertThat(tree.get("00091010").getVr() + " " + tree.get("00091010").getValue()).isEqualTo("LO x");
        assertThat(new DicomAttributeTreeBuilder().getDicomAttributeResources(null)).isNull();
    }
}
