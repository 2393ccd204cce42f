package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.LoggingInputStream;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class JsonResultMapperTest {

    @Test
    void badUtf8FilterReplacesInvalidBytes() {
        byte[] latin1 = "[{\"00100010\": {\"vr\": \"PN\", \"Value\": [{\"Alphabetic\": \"M\u00fcller\"}]}}]".getBytes(StandardCharsets.ISO_8859_1);

        var studies = new JsonResultMapper(true).parseResponse(new LoggingInputStream(new ByteArrayInputStream(latin1), 0), JsonResultMapper.DICOM_ATTRIBUTES_LIST);

        assertThat(studies.get(0).get("00100010").getValueAsObject()).hasToString("{Alphabetic=M\uFFFDller}");
        assertThatThrownBy(() -> new JsonResultMapper(false).parseResponse(new LoggingInputStream(new ByteArrayInputStream(latin1), 0), JsonResultMapper.DICOM_ATTRIBUTES_LIST))
                .isInstanceOf(DicomWebPluginException.class).hasMessage("Failed to parse JSON format of the response");
    }
}
