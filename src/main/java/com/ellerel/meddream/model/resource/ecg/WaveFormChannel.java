/*
 * Decodes one channel of a DICOM waveform into calibrated values for display. The constructor
 * reads the channel's definition item for label, code, baseline, sensitivity and units. It then
 * walks the interleaved sample buffer, taking every channelCount-th value from the channel index
 * on. Each value is calibrated, stored as an 8-byte big-endian double in samples, and used to
 * update the running minimum and maximum. After slice, min and max are stale until
 * resetMinMaxValues recomputes them from the kept values.
 */
package com.ellerel.meddream.model.resource.ecg;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.ellerel.meddream.util.DicomTagUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Locale;

import lombok.Getter;

public class WaveFormChannel {
    /**
     * Each tag packs the group into the high 16 bits and the element into the low 16 bits.
     */
    private static final int WAVEFORM_CHANNEL_DEFINITION_SEQUENCE = 0x003A0200;
    private static final int WAVEFORM_BASELINE_VALUE = 0x003A0213;
    private static final int WAVEFORM_SENSITIVITY = 0x003A0210;
    private static final int WAVEFORM_SENSITIVITY_CORRECTION_FACTOR = 0x003A0212;
    private static final int WAVEFORM_CHANNEL_SENSITIVITY_UNITS_SEQUENCE = 0x003A0211;
    private static final int NUMBER_OF_WAVEFORM_SAMPLES = 0x003A0010;
    private static final int NUMBER_OF_WAVEFORM_CHANNELS = 0x003A0005;
    private static final int WAVEFORM_BITS_ALLOCATED = 0x54001004;
    private static final int CHANNEL_LABEL = 0x003A0203;
    private static final int CHANNEL_SOURCE_SEQUENCE = 0x003A0208;
    private static final int CHANNEL_IDENT = 0x003A0202;
    private static final int CODE_VALUE = 0x00080100;
    private static final int CODING_SCHEME_DESIGNATOR = 0x00080102;
    private static final int CODE_MEANING = 0x00080104;

    @Getter
    private String id = "";
    @Getter
    private String label = "";
    @Getter
    private String codeMeaning = "";
    @Getter
    private String codingScheme = "";
    @Getter
    private final float baseline;
    @Getter
    private final float sensitivity;
    @Getter
    private final float sensitivityCorrectionFactor;
    @Getter
    private float scale = 1;
    @Getter
    private final int numberOfSamples;
    /**
     * Calibrated values packed as 8 big-endian bytes each; sample i occupies bytes i*8 to i*8+7.
     */
    @Getter
    private byte[] samples;
    /**
     * Starts at the opposite extreme so the first stored value becomes both minimum and maximum.
     */
    @Getter
    private double minValue = Double.MAX_VALUE;
    @Getter
    private double maxValue = -Double.MAX_VALUE;

    public WaveFormChannel(DicomObject dicomObject, Buffer waveformData, int channelIdx) throws DicomException {
        DicomObject channel = dicomObject.getSequenceItem(WAVEFORM_CHANNEL_DEFINITION_SEQUENCE, channelIdx);

        setLabelAndId(channel);

        // Missing or unparseable values fall back to neutral defaults: baseline 0, sensitivity and
        // correction factor 1.
        baseline = getFloat(channel.getString(WAVEFORM_BASELINE_VALUE, 0), 0);
        sensitivity = getFloat(channel.getString(WAVEFORM_SENSITIVITY, 0), 1);
        sensitivityCorrectionFactor = getFloat(channel.getString(WAVEFORM_SENSITIVITY_CORRECTION_FACTOR, 0), 1);

        setScale(channel);

        numberOfSamples = DicomTagUtils.getLongInt(dicomObject, NUMBER_OF_WAVEFORM_SAMPLES, 0);

        int channelCount = dicomObject.getInteger(NUMBER_OF_WAVEFORM_CHANNELS, 0);
        // One 8-byte slot per sample of this channel, rounded up: a buffer of 12000 values over 12
        // channels gives 1000 slots and 8000 bytes.
        int size = (int) Math.ceil((double) waveformData.limit() / channelCount) * Double.BYTES;
        samples = new byte[size];

        fillChannelsSamples(waveformData, channelIdx, channelCount, dicomObject.getInteger(WAVEFORM_BITS_ALLOCATED, 0));
    }

    /**
     * Null, blank or non-numeric text returns the default, so a bad attribute never aborts
     * construction.
     */
    private float getFloat(String value, float defaultValue) {
        if (value == null || value.isBlank()) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The channel label is set first, then replaced by the filtered source code meaning when that
     * is non-empty; the id prefers the source code value and falls back to the channel identifier
     * when it is blank or no source item is returned.
     */
    private void setLabelAndId(DicomObject channel) throws DicomException {
        label = filterLabel(DicomTagUtils.getString(channel, CHANNEL_LABEL));

        DicomObject item = channel.getSequenceItem(CHANNEL_SOURCE_SEQUENCE, 0);
        if (item != null) {
            id = DicomTagUtils.getString(item, CODE_VALUE);
            if (id.isBlank()) {
                id = DicomTagUtils.getString(channel, CHANNEL_IDENT);
            }
            codeMeaning = DicomTagUtils.getString(item, CODE_MEANING);
            codingScheme = DicomTagUtils.getString(item, CODING_SCHEME_DESIGNATOR);
            String sqLabel = filterLabel(codeMeaning);
            if (!sqLabel.isEmpty()) label = sqLabel;
        } else {
            id = DicomTagUtils.getString(channel, CHANNEL_IDENT);
        }
    }

    /**
     * Strips a leading "lead " or "lead_" in any case and keeps the rest's original case: "Lead
     * II" becomes "II".
     */
    private String filterLabel(String label) {
        String lLabel = label.toLowerCase(Locale.getDefault());
        if (lLabel.startsWith("lead ") || lLabel.startsWith("lead_")) return label.substring(5).trim();
        return label.trim();
    }

    private void setScale(DicomObject channel) throws DicomException {
        DicomObject item = channel.getSequenceItem(WAVEFORM_CHANNEL_SENSITIVITY_UNITS_SEQUENCE, 0);
        if (item == null) return;

        String itemCodeValue = DicomTagUtils.getString(item, CODE_VALUE);
        String itemCodeScheme = DicomTagUtils.getString(item, CODING_SCHEME_DESIGNATOR);
        String itemCodeMeaning = DicomTagUtils.getString(item, CODE_MEANING);

        boolean isMicroVolt = isMicroVolt(itemCodeValue) || isMicroVolt(itemCodeMeaning);

        // && binds tighter than ||, so scale becomes 1/1000 for microvolt units or for an item
        // naming a coding scheme without a code value; otherwise it stays 1.
        if (isMicroVolt || !itemCodeScheme.isEmpty() && itemCodeValue.isEmpty())
            scale = 1 / 1000f;
    }

    /**
     * Matches "uV" in any case after trimming, or any text containing "microvolt".
     */
    private boolean isMicroVolt(String value) {
        value = value.toLowerCase(Locale.getDefault()).trim();
        return "uv".equals(value) || value.contains("microvolt");
    }

    private void fillChannelsSamples(Buffer waveformData, int channelIdx, int numberOfChannels, int bitsAllocated) {
        // With no data, or a bit depth other than 8 or 16, samples stays all zeros and min and max
        // keep their initial extremes.
        if (waveformData == null || waveformData.limit() <= 0) return;
        // index walks the interleaved buffer while i counts output slots: channel 2 of 12 reads
        // positions 2, 14, 26 into slots 0, 1, 2.
        int index = channelIdx;
        int i = 0;

        if (bitsAllocated == 8)
            while (index < waveformData.limit()) {
                index = setMinMaxValue(index, numberOfChannels, ((ByteBuffer) waveformData).get(index), i);
                i++;
            }
        else if (bitsAllocated == 16)
            while (index < waveformData.limit()) {
                index = setMinMaxValue(index, numberOfChannels, ((ShortBuffer) waveformData).get(index), i);
                i++;
            }
    }

    private int setMinMaxValue(int index, int numberOfChannels, double sample, int i) {
        // Example: raw 100, baseline 0, sensitivity 2.5, correction 1 and scale 1/1000 give 0.25.
        double value = ((sample + baseline) * sensitivityCorrectionFactor * sensitivity * scale);
        setMinMaxValue(value);
        setDouble(i, value);
        return index + numberOfChannels;
    }

    private void setMinMaxValue(double value) {
        if (value < minValue) minValue = value;
        if (value > maxValue) maxValue = value;
    }

    /**
     * offset and length count samples and become byte positions: offset 10, length 100 keeps bytes
     * 80 to 880, zero-padded if the end passes the array.
     */
    public void slice(int offset, int length) {
        if (samples.length > 0) {
            int start = offset * Double.BYTES;
            int end = (offset + length) * Double.BYTES;
            samples = Arrays.copyOfRange(samples, start, end);
        }
    }

    /**
     * Call after slice, which leaves the bounds of the whole channel in place.
     */
    public void resetMinMaxValues() {
        minValue = Double.MAX_VALUE;
        maxValue = -Double.MAX_VALUE;
        for (int i = 0; i < getSamplesSize(); i++)
            setMinMaxValue(getDouble(i));
    }

    public int getSamplesSize() {
        if (samples == null || samples.length == 0) return 0;
        return samples.length / Double.BYTES;
    }

    /**
     * Reads big-endian, the ByteBuffer default, matching how convertDoubleToByteArray writes the
     * bytes.
     */
    public double getDouble(int i) {
        return ByteBuffer.wrap(new byte[]{
                samples[i * Double.BYTES],
                samples[i * Double.BYTES + 1],
                samples[i * Double.BYTES + 2],
                samples[i * Double.BYTES + 3],
                samples[i * Double.BYTES + 4],
                samples[i * Double.BYTES + 5],
                samples[i * Double.BYTES + 6],
                samples[i * Double.BYTES + 7]}, 0, Double.BYTES)
                .getDouble();
    }

    public void setDouble(int i, double value) {
        // A write past the end of the array is skipped instead of throwing.
        if (i * Double.BYTES + Double.BYTES <= samples.length) {
            int j = 0;
            for (byte data : convertDoubleToByteArray(value)) {
                samples[i * Double.BYTES + j] = data;
                j++;
            }
        }
    }

    private byte[] convertDoubleToByteArray( double number) {
        final ByteBuffer byteBuffer = ByteBuffer.allocate(Double.BYTES);
        byteBuffer.putDouble(number);
        return byteBuffer.array();
    }

    public double[] toDoubleArray() {
        double[] doubles = new double[getSamplesSize()];
        for (int i = 0; i < doubles.length; i++) {
            doubles[i] = ByteBuffer.wrap(samples, i * Double.BYTES, Double.BYTES).getDouble();
        }
        return doubles;
    }
}
