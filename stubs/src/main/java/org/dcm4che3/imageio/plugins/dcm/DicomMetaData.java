package org.dcm4che3.imageio.plugins.dcm;

import org.dcm4che3.data.Attributes;

/**
 * Stand-in for dcm4che3's org.dcm4che3.imageio.plugins.dcm.DicomMetaData (library not served by
 * any registry): the file meta information and the data set of an image.
 */
public class DicomMetaData {

    private final Attributes fileMetaInformation;
    private final Attributes attributes;

    public DicomMetaData(Attributes fileMetaInformation, Attributes attributes) {
        this.fileMetaInformation = fileMetaInformation;
        this.attributes = attributes;
    }

    public Attributes getFileMetaInformation() {
        return fileMetaInformation;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public String getTransferSyntaxUID() {
        return fileMetaInformation == null ? null : fileMetaInformation.getString(0x00020010, null);
    }
}
