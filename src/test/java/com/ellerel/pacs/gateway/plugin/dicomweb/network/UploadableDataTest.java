package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.multipart.StreamingDecoder;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class UploadableDataTest {

    @Test
    void studyUidIsFoundPastSequencesOfUndefinedLength() {
        // implicit VR little endian: a sequence with an item of undefined length, then the study UID
        ByteBuffer b = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        b.position(128);
        b.put("DICM".getBytes(StandardCharsets.US_ASCII));
        b.putShort((short) 2).putShort((short) 0x10).put("UI".getBytes(StandardCharsets.US_ASCII)).putShort((short) 18).put("1.2.840.10008.1.2\0".getBytes(StandardCharsets.US_ASCII));
        b.putShort((short) 8).putShort((short) 0x1111).putInt(-1);
        b.putShort((short) 0xFFFE).putShort((short) 0xE000).putInt(-1);
        b.putShort((short) 8).putShort((short) 0x1150).putInt(4).put("1.23".getBytes(StandardCharsets.US_ASCII));
        b.putShort((short) 0xFFFE).putShort((short) 0xE00D).putInt(0);
        b.putShort((short) 0xFFFE).putShort((short) 0xE0DD).putInt(0);
        b.putShort((short) 0x20).putShort((short) 0x0D).putInt(6).put("1.2.3\0".getBytes(StandardCharsets.US_ASCII));
        byte[] file = new byte[b.position()];
        b.flip().get(file);

        var data = new UploadableData(new ByteArrayInputStream(file));

        String boundary = StreamingDecoder.extractBoundaryFromHeader(data.buildContentType());
        assertThat(data.getStudyUid()).isEqualTo("1.2.3");
        assertThat(new String(data.buildRequestBody(), StandardCharsets.ISO_8859_1))
                .isEqualTo("--" + boundary + "\r\nContent-Type: application/dicom\r\n\r\n" + new String(file, StandardCharsets.ISO_8859_1) + "\r\n--" + boundary + "--\r\n");
    }

    @Test
    void notDicomIsRejected() {
        assertThatThrownBy(() -> new UploadableData(new ByteArrayInputStream(new byte[200])))
                .isInstanceOf(DicomWebPluginException.class).hasMessageContaining("Not a DICOM file");
    }
}
