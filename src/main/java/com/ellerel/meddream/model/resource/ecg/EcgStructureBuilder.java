/*
 * Builds an EcgStructure from a DICOM object. The constructor wraps the object in a WaveForm
 * together with the annotation settings, reads the SOP Class UID, and collects annotations once.
 * build and buildFiltered then copy header fields into Metadata and each channel into a Wave.
 * buildFiltered calls filter on the shared WaveForm before building.
 */
package com.ellerel.meddream.model.resource.ecg;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Tag;
import com.ellerel.meddream.model.resource.EcgAnnotationsSettingsResource;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Getter
public class EcgStructureBuilder {
    private static final Logger LOG = LoggerFactory.getLogger(EcgStructureBuilder.class);

    private final String sopClassUid;
    private final WaveForm waveForm;
    /**
     * Collected in the constructor, before any filter call, and returned by both build methods.
     */
    private final List<List<EcgAnnotationsItem>> annotations;

    public EcgStructureBuilder(DicomObject dicomObject, EcgAnnotationsSettingsResource ecgAnnotationsSettingsResource) throws DicomException {
        this.waveForm = new WaveForm(dicomObject, ecgAnnotationsSettingsResource);
        this.sopClassUid = dicomObject.getString(Tag.SOPClassUID, 0);
        this.annotations = waveForm.collectAnnotations();
    }

    public EcgStructure buildFiltered() {
        waveForm.filter();
        return buildStructure(waveForm);
    }

    public EcgStructure build() {
        return buildStructure(waveForm);
    }

    private EcgStructure buildStructure(WaveForm waveForm) {
        Metadata meta = new Metadata();

        // Each part becomes empty on failure, so a bad date yields " 14:30:05" with a leading
        // space.
        meta.setStudyDateTime(formatDate(waveForm.getStudyDate()) + " " + formatTime(waveForm.getStudyTime()));
        meta.setPatientName(formatPatientName(waveForm.getPatientName()));
        meta.setPatientId(waveForm.getPatientId());
        meta.setStudyId(waveForm.getStudyId());
        meta.setFrequency(waveForm.getFrequency());
        meta.setChannelCount(waveForm.getNumberOfChannels());
        meta.setSampleCount(waveForm.getNumberOfSamples());
        meta.setSeriesDescription(waveForm.getSeriesDescription());

        // Metadata starts its minimum at Double.MAX_VALUE and its maximum at -Double.MAX_VALUE, so
        // the first channel sets both. With no channels, both stay at those extremes.
        WaveFormChannel[] channels = waveForm.getChannels();
        List<Wave> data = new ArrayList<>(channels.length);
        for (WaveFormChannel channel : channels) {
            if (channel.getMinValue() < meta.getMinValue()) {
                meta.setMinValue(channel.getMinValue());
            }
            if (channel.getMaxValue() > meta.getMaxValue()) {
                meta.setMaxValue(channel.getMaxValue());
            }
            data.add(new Wave(channel.getId(), new WaveAttributes(channel.getLabel(), channel.getSamples())));
        }

        return new EcgStructure(meta, data, annotations);
    }

    /**
     * Convert null to empty string and trim the surrounding whitespace
     * Convert name separator '^' into a white space - used when encoding PatientName
     * Expected data format is "Family Name^Given Name^Middle Name^Prefix^Suffix"
     */
    private static String formatPatientName(String name) {
        if (name == null) {
            return "";
        }
        return name.replace("^", " ").trim();
    }

    /**
     * Expects exactly eight digits in the yyyyMMdd form and returns yyyy-MM-dd. A parse failure is
     * logged and yields an empty string.
     */
    private static String formatDate(String dateAsString) {
        try {
            LocalDate localDate = LocalDate.parse(dateAsString, DateTimeFormatter.ofPattern("yyyyMMdd"));
            return localDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
        } catch (DateTimeParseException e) {
            LOG.error(e.getMessage());
        }
        return "";
    }

    private static String formatTime(String timeAsString) {
        // A missing time yields an empty string without logging.
        if (timeAsString == null) {
            return "";
        }
        try {
            // Only the first six characters are read: "143005.123" becomes "14:30:05", and the
            // fraction is dropped. Shorter forms such as "1430" or "14" are padded with zeros.
            LocalTime localTime = LocalTime.parse((timeAsString + "0000").substring(0, 6), DateTimeFormatter.ofPattern("HHmmss"));
            return localTime.format(DateTimeFormatter.ISO_LOCAL_TIME);
        } catch (DateTimeParseException | IndexOutOfBoundsException e) {
            LOG.error(e.getMessage());
        }
        return "";
    }
}
