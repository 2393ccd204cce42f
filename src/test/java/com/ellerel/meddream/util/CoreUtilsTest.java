package com.ellerel.meddream.util;

import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.exception.UncheckedException;
import com.ellerel.meddream.service.EncryptionService;
import com.ellerel.toolkit.jdt.model.DicomTag;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

@CoreTest
class CoreUtilsTest {

    @Autowired
    EncryptionService encryptionService;

    @Test
    void encryptionRoundTripsAndRefusesTamperedText() throws Exception {
        String encrypted = encryptionService.encrypt("patient=P1");
        assertThat(encrypted).isNotEqualTo("patient=P1");
        assertThat(encryptionService.decrypt(encrypted)).isEqualTo("patient=P1");
        String tampered = encrypted.substring(0, encrypted.length() - 4) + (encrypted.endsWith("AAAA") ? "BBBB" : "AAAA");
        assertThatThrownBy(() -> encryptionService.decrypt(tampered)).isInstanceOf(Exception.class);
    }

    @Test
    void ipRanges() {
        assertThat(NetUtils.ipInRange(Set.of("10.0.0.0/8"), "10.1.2.3")).isTrue();
        assertThat(NetUtils.ipInRange(Set.of("127.0.0.1"), "127.0.0.2")).isFalse();
        assertThat(NetUtils.ipInRange(Set.of("localhost"), "127.0.0.1")).isTrue();
        assertThat(NetUtils.ipInRange(Set.of(), "127.0.0.1")).isFalse();
    }

    @Test
    void personNamesFollowTheFormats() {
        assertThat(AttributeFormat.formatPN("Doe^John^^Dr", null)).isEqualTo("Dr Doe John");
        assertThat(AttributeFormat.formatPNComponent("Doe^John", "{lastName}^{firstName}", "{firstName} {lastName}"))
                .isEqualTo("John Doe");
        assertThat(AttributeFormat.formatPN("", null)).isEmpty();
    }

    @Test
    void studyResponseBecomesTagMapOfOneInstance() {
        Study study = new Study("1.2");
        study.setAttribute(Tags.PATIENT_NAME, "Doe^Jane");
        study.setAttribute(Tags.MODALITY, "CT");
        Series series = new Series("1.2.3");
        series.setAttribute(Tags.MODALITY, "MR");
        Image image = new Image("1.2.3.4");
        image.setAttribute(Tags.MIN_PIXEL_VALUES, List.of(0, 10));
        image.setAttribute(Tags.MAX_PIXEL_VALUES, List.of(4095, 200));
        series.addImage(image);
        study.addSeries(series);

        Map<String, DicomTag> tags = StudyResponseToDicomTagMapConverter.makeMapFromStud(study, "1.2.3.4");
        assertThat(tags.get("00100010").getValues()).containsExactly("Doe^Jane");
        assertThat(tags.get("00100010_ORIG").getValues()).containsExactly("Doe^Jane");
        assertThat(tags.get("00080060").getValues()).containsExactly("MR");
        assertThat(tags).containsKey("TAG-CODE-CALCULATED");
        assertThatThrownBy(() -> StudyResponseToDicomTagMapConverter.makeMapFromStud(study, "9.9"))
                .isInstanceOf(UncheckedException.class).hasMessage("Instance [9.9] not found");
    }
}
