package com.ellerel.meddream.model.resource.ecg;

import com.garberex.dicom.DicomObject;
import com.ellerel.meddream.settings.EcgAnnotationsSettingsServiceImpl;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class EcgStructureBuilderTest {

    @Test
    void studyTimeOfHoursAndMinutesIsShown() throws Exception {
        DicomObject dcm = new DicomObject();
        dcm.setString(0x00080020, "20240102", 0);
        dcm.setString(0x00080030, "1430", 0);
        EcgStructure structure = new EcgStructureBuilder(dcm, EcgAnnotationsSettingsServiceImpl.getDefaultSettings()).build();
        assertThat(structure.meta().getStudyDateTime()).isEqualTo("2024-01-02 14:30:00");
    }
}
