package com.ellerel.medcad.definitions;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.ellerel.medcad.definitions.links.CloseParams;
import com.ellerel.medcad.definitions.links.Link;
import com.ellerel.medcad.definitions.links.LinkDescriptor;
import com.ellerel.medcad.definitions.links.OpenType;
import com.ellerel.medcad.definitions.linkmeasurment.LinkMeasurement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DescriptorParametersTest {
    private LinkDescriptor link() {
        return new LinkDescriptor("link-to-0", "A", new Link("u", new ArrayList<>()));
    }

    @Test
    void closeSettingsNeedConfirmOrUrl() {
        LinkDescriptor onlyResult = link();
        onlyResult.updateFromParameters(new HashMap<>(Map.of("close.urlResult", "r")));
        assertThat(onlyResult.getClose()).isNull();

        LinkDescriptor withUrl = link();
        withUrl.updateFromParameters(new HashMap<>(Map.of("close.url", "c", "close.urlResult", "r", "autoStartOnStudy", "true")));
        assertThat(withUrl.getClose()).isEqualTo(new CloseParams(false, "c", "r"));
        assertThat(withUrl.getParameters()).containsOnly(Map.entry("autoStartOnStudy", true));
    }

    @Test
    void beforeLinksTakeTheValuesOfTheirOwnIndex() {
        LinkMeasurement link = new LinkMeasurement("m", new ArrayList<>(), OpenType.NEW_WINDOW, "x",
                List.of(new Link("a", new ArrayList<>()), new Link("b", new ArrayList<>())), 0, 0, null);
        link.updateFromParameters(new HashMap<>(Map.of("before.1.url", "b2")));
        assertThat(link.getBefore()).extracting(Link::getUrl).containsExactly("a", "b2");
    }

    @Test
    void unparsableNumberParameterThrows() {
        assertThatThrownBy(() -> link().updateFromParameters(new HashMap<>(Map.of("closeIframeAfterSec", "abc"))))
                .isInstanceOf(NumberFormatException.class);
    }

    @Test
    void measurementsGetTheirVrFromTheDictionary() {
        Map<String, com.ellerel.medcad.DicomAttributeResource> dicom = new DicomBuilder()
                .addTagWithValue(0x00100010, "Doe^John").addTagWithValue("00280030", "0.5\\0.5").build();
        assertThat(dicom.get("00100010").getVr()).isEqualTo("PN");
        assertThat(dicom.get("00280030").getVr()).isEqualTo("DS");
    }
}
