/*
 * Builds an ECG waveform model from a DICOM object. The constructor reads study and patient
 * strings, then picks the first Waveform Sequence item marked ORIGINAL (or DERIVED if there is
 * none). It decodes that item's channels from 8- or 16-bit little-endian sample data and stores
 * annotations that refer to that item's channels. The public filter() later edits the channels in
 * place: it trims flat runs at both ends, using channel 0 as the guide, and subtracts a
 * piecewise-linear baseline anchored at R points detected on one chosen channel. The no-argument
 * collectAnnotations() then arranges the stored annotations into rows and columns following the
 * settings resource.
 */
package com.ellerel.meddream.model.resource.ecg;

import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.ellerel.meddream.model.resource.EcgAnnotationsSettingsResource;
import com.ellerel.meddream.util.DicomTagUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Getter
public class WaveForm {

    private static final Logger LOG = LoggerFactory.getLogger(WaveForm.class);

    private final String studyDate;
    private final String studyTime;
    private final String patientName;
    private final String patientId;
    private final String studyId;
    private final String seriesDescription;

    /**
     * Stays empty when no usable waveform item is found; the two counts below then stay 0.
     */
    private String frequency;
    private int numberOfChannels;
    private int numberOfSamples;
    /**
     * Null until createChannels runs; getChannels swaps a null for an empty array.
     */
    private WaveFormChannel[] channels;
    /**
     * Filled only during construction and read by the no-argument collectAnnotations and its
     * helpers.
     */
    private final List<Annotations> annotations = new ArrayList<>();
    private final EcgAnnotationsSettingsResource ecgAnnotationsSettingsResource;

    /**
     * Header strings are read first, so they are set even when the object has no Waveform Sequence
     * and the constructor returns early.
     */
    public WaveForm(DicomObject dicomObject, EcgAnnotationsSettingsResource ecgAnnotationsSettingsResource) throws DicomException {
        this.ecgAnnotationsSettingsResource = ecgAnnotationsSettingsResource;
        studyDate = DicomTagUtils.getString(dicomObject, 524320); // (0008,0020) Study Date
        studyTime = DicomTagUtils.getString(dicomObject, 524336); // (0008,0030) Study Time
        patientName = DicomTagUtils.getString(dicomObject, 1048592); // (0010,0010) Patient's Name
        patientId = DicomTagUtils.getString(dicomObject, 1048608); // (0010,0020) Patient ID
        studyId = DicomTagUtils.getString(dicomObject, 2097168); // (0020,0010) Study ID
        seriesDescription = DicomTagUtils.getString(dicomObject, 528446); // (0008,103E) Series Description
        frequency = "";

        // (5400,0100) Waveform Sequence
        DataElement waveFormAttributes = dicomObject.getDataElement(1409286400);
        if (waveFormAttributes == null) {
            return;
        }
        // DERIVED is searched only when no ORIGINAL item exists, so an ORIGINAL item always wins
        // regardless of position.
        WaveItem waveitem = getWaveFormItem("ORIGINAL", waveFormAttributes);
        if (waveitem == null) {
            waveitem = getWaveFormItem("DERIVED", waveFormAttributes);
        }
        if (waveitem != null) {
            // (003A,001A) Sampling Frequency
            frequency = DicomTagUtils.getString(waveitem.waveFormAttribute, 3801114);
            // (003A,0005) Number of Waveform Channels
            numberOfChannels = waveitem.waveFormAttribute.getInteger(3801093, 0);
            // (003A,0010) Number of Waveform Samples
            numberOfSamples = DicomTagUtils.getLongInt(waveitem.waveFormAttribute, 3801104, 0);
            // Channels must exist before annotations are collected, because getLabels builds the
            // lead list from the channel labels.
            createChannels(waveitem.waveFormAttribute);
            collectAnnotations(dicomObject, waveitem);
        }
    }

    /**
     * Returns the first item whose originality matches, with its 1-based position as the multiplex
     * index: the second item gives 2, which setLeads compares against referenced channel pairs.
     */
    private WaveItem getWaveFormItem(String originality, DataElement waveFormAttributes) throws DicomException {
        int size = waveFormAttributes.size();
        for (int i = 0; i < size; i++) {
            DicomObject dicomObject = waveFormAttributes.getSequenceItem(i);
            // (003A,0004) Waveform Originality
            if (originality.equals(DicomTagUtils.getString(dicomObject, 3801092))) {
                return new WaveItem(i + 1, dicomObject);
            }
        }
        return null;
    }

    /**
     * Selects a view of the sample bytes by bit depth; any value other than 8 or 16 logs an error
     * and leaves an empty channel array.
     */
    private void createChannels(DicomObject dicomObject) throws DicomException {
        Buffer buffer = null;

        // (5400,1004) Waveform Bits Allocated
        int bitsAllocated = dicomObject.getInteger(1409290244, 0);
        if (bitsAllocated == 8) {
            // (5400,1010) Waveform Data
            buffer = getBuffer(dicomObject);
            ((ByteBuffer) buffer).order(ByteOrder.LITTLE_ENDIAN);
        } else if (bitsAllocated == 16) {
            ByteBuffer waveformData = getBuffer(dicomObject);
            // ByteBuffer.wrap defaults to big-endian, and asShortBuffer takes the order in force
            // when it is called, so the order must be set first.
            waveformData.order(ByteOrder.LITTLE_ENDIAN);
            buffer = waveformData.asShortBuffer();
        } else {
            LOG.error("Unknown ECG bitsAllocated");
            channels = new WaveFormChannel[0];
            return;
        }

        // Clamps the channel count to 0..capacity: a negative count gives no channels, missing
        // data gives capacity 0, and 12 declared channels over 10 bytes of 16-bit data (5 shorts)
        // give 5 channels.
        int len = Math.min(Math.max(numberOfChannels, 0), buffer.capacity());
        channels = new WaveFormChannel[len];
        for (int i = 0; i < len; i++) {
            // All channels share one buffer and are distinguished only by index i.
            channels[i] = new WaveFormChannel(dicomObject, buffer, i);
            if (LOG.isWarnEnabled() && channels[i].getSamplesSize() == 0) {
                LOG.warn("Empty ECG lead data on index {}, channel {}", i, channels[i].getLabel());
            }
        }
    }

    private ByteBuffer getBuffer(DicomObject dicomObject) throws DicomException {
        // (5400,1010) Waveform Data
        byte[] bytes = dicomObject.getBytes(1409290256, 0);
        // Missing Waveform Data becomes an empty buffer instead of null, which makes capacity 0
        // and so yields no channels.
        return ByteBuffer.wrap(Objects.requireNonNullElseGet(bytes, () -> new byte[0]));
    }

    /**
     * Does nothing without channels; errors from either step are logged and swallowed, and the
     * sample count and min/max values are still refreshed afterwards.
     */
    public void filter() {
        if (getChannels().length == 0) {
            return;
        }
        try {
            clipSides();
            removeBaselineDrift();
        } catch (Exception e) {
            LOG.error("Failed to remove baseline", e);
        }
        // Clipping shortens every channel by the same amount, so channel 0 gives the new length.
        numberOfSamples = channels[0].getSamplesSize();
        for (WaveFormChannel channel: channels) {
            channel.resetMinMaxValues();
        }
    }

    /**
     * Both bounds come from channel 0 and are applied to all channels; for samples
     * [5,5,5,1,2,3,3], left is 3 and right is 4, leaving [1,2].
     */
    private void clipSides() {
        int left = findFirstInteresting(channels[0], 0);
        int right = findLastInteresting(channels[0], channels[0].getSamplesSize() - 1);
        int length = right - left + 1;
        for (WaveFormChannel channel: channels) {
            channel.slice(left, length);
        }
    }

    /**
     * Skips forward over each run of equal samples and returns the start of the first run one
     * sample long; a fully flat channel recurses past the end and returns 0, so nothing is cut on
     * the left.
     */
    private static int findFirstInteresting(WaveFormChannel channel, int from) {
        int size = channel.getSamplesSize();
        if (size <= 0 || from >= size) {
            return 0;
        }
        int index;
        double value = channel.getDouble(from);
        for (index = from + 1; index < size; index++) {
            if (channel.getDouble(index) != value) {
                break;
            }
        }
        if (index - 1 == from) {
            return index - 1;
        }
        return findFirstInteresting(channel, index);
    }

    /**
     * Mirror of findFirstInteresting scanning backwards; when a run reaches index 0 it returns the
     * last index, so a flat channel is not trimmed.
     */
    private static int findLastInteresting(WaveFormChannel channel, int from) {
        if (channel.getSamplesSize() <= 0 || from < 0) {
            return 0;
        }
        int index;
        double value = channel.getDouble(from);
        for (index = from - 1; index >= 0; index--) {
            if (channel.getDouble(index) != value) {
                break;
            }
        }
        if (index <= 0) {
            return channel.getSamplesSize() - 1;
        }
        if (index + 1 == from) {
            return index + 1;
        }
        return findLastInteresting(channel, index);
    }

    /**
     * For every channel, segments run from 0 to the first R point (flat at that point's value),
     * then between consecutive R points, then from the last R point to the end (flat at its
     * value).
     */
    private void removeBaselineDrift() {
        int p = choseAmph();
        if (p < 0 || channels.length <= p) {
            return;
        }
        List<Integer> qrs = getRPoints(channels[p]);
        if (qrs.isEmpty()) {
            return;
        }
        for (p = 0; p < channels.length; p++) {
            int i = 0;
            for (Integer item : qrs) {
                if (i == 0) {
                    fixFilterKnots(p, i, item, 1);
                } else {
                    fixFilterKnots(p, i, item, 0);
                }
                // The current R point becomes the start of the next segment; fixFilterKnots leaves
                // x2 unchanged, so that start still holds its original value.
                i = item;
            }
            fixFilterKnots(p, i, channels[p].getSamplesSize() - 1, 2);
        }
    }

    /**
     * Picks the channel whose first 5% has the largest absolute mean; means of -3 and 2 select the
     * -3 channel, and a tie keeps the earlier one.
     */
    private int choseAmph() {
        double[] result = new double [] {0, 0};
        int count = channels.length;
        for (int i = 0; i < count; i++) {
            // The first 5% of samples is averaged. With fewer than 20 samples testSize is 0 and
            // mean is NaN, which never wins the comparison, so channel 0 stays the default.
            int testSize = channels[i].getSamplesSize() / 20;
            double sum = 0;
            for (int j = 0; j < testSize; j++) {
                sum += channels[i].getDouble(j);
            }
            double mean = sum / testSize;
            if (Math.abs(result[1]) < Math.abs(mean)) {
                result[0] = i;
                result[1] = mean;
            }
        }
        return (int) result[0];
    }

    /**
     * Runs three filter stages, squares, scales by 10 and truncates, smooths with a moving
     * average, then marks where the smoothed value drops below a threshold.
     */
    private static List<Integer> getRPoints (WaveFormChannel channel) {
        List<Integer> rpoints = new ArrayList<>();

        if (channel.getSamples().length == 0) {
            return rpoints;
        }
        double[] b1 = new double[] {1, 0, 0, 0, 0, 0, -2, 0, 0, 0, 0, 0, 1};
        // With a = {1,-2,1}, each output is the b-weighted input sum plus 2·y[n-1] minus y[n-2].
        double[] a1 = new double[] {1, -2, 1};
        double[] y1 = filter(b1, a1, channel.getSamplesSize(), channel.toDoubleArray(), 0, 1);

        double[] b2 = new double[] {-1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 32, -32, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1};
        // With a = {32,-32}, each output becomes y[n-1] plus the b-weighted input sum divided by
        // 32.
        double[] a2 = new double[] {32, -32};
        double[] y2 = filter(b2, a2, y1.length, y1, 0, 1);

        double[] b3 = new double[] {0.2, 0.1, 0, -0.1, -0.2};
        // A single denominator coefficient of 1 means no feedback, so this stage is a plain
        // weighted sum of inputs.
        double[] a3 = new double[] {1};
        double[] y3 = filter(b3, a3, y2.length, y2, 0, 1);

        double[] y4 = new double[y1.length];
        for (int i = 0; i < y1.length; i++) {
            // Squaring makes every value non-negative, and the int cast truncates toward zero.
            y4[i] = (int)(10 * Math.pow(y3[i], 2));
        }

        double num;
        double average = 0;
        List<Map<String, Object>> dataTemp = new ArrayList<>();

        // moving average over the previous 32 samples
        for (int i = 32; i < y4.length; i++) {
            // Each entry keeps the sample index ii and its window mean nums; inputs of 32 samples
            // or fewer produce no entries and therefore no R points.
            double sum = 0;
            for (int j = i-32; j < i; j++) {
                sum += y4[j];
            }
            num = sum / 32;
            average += num;
            Map<String, Object> map = new HashMap<>();
            map.put("ii", i);
            map.put("nums", num);
            dataTemp.add(map);
        }
        // Divides by the full signal length rather than the window count, so with 100 samples the
        // sum of 68 window means is divided by 100, giving a threshold at or below their true
        // mean.
        average /= y1.length;
        // Extract R positions
        int pp = 0;
        // pass is true while inside a below-average run, so only the first index of each run is
        // recorded: means [5,1,1,6,2] against 3 record ii 33 and 36.
        boolean pass = false;
        for (Map<String, Object> item: dataTemp) {
            if ((double)item.get("nums") < average) {
                if ((pp < 0) || ((int) item.get("ii") - pp > 0)) {
                    if (!pass) {
                        rpoints.add((int) item.get("ii"));
                        pass = true;
                        pp = (int) item.get("ii");
                    }
                } else {
                    pass = false;
                }
            } else {
                pass = false;
            }
        }
        if (rpoints.size() > 2) {
            // With more than two points, the first is overwritten by the second; the duplicate
            // then forms a zero-width segment that fixFilterKnots skips.
            rpoints.set(0, rpoints.get(1));
        }
        return rpoints;
    }

    /**
     * Computes y[n] = (sum of b[k]·x[n-k] minus sum of a[k]·y[n-k] for k ≥ 1) / a[0] for one lead
     * at offset p. The first b.length outputs use only terms with k ≤ n, and y must already hold
     * exactly p values.
     */
    private static void filter(List<Double> y, double [] b, double [] a, double [] x,
                               int p, int wid, int cut) {
        int blen = b.length;
        int alen = a.length;

        for (int n = 0; n < blen; n++) {
            y.add(0.0);
            for (int k = 0; k <= n; k++) {
                y.set(n + p, y.get(n + p) + b[k] * x[n - k + p]);
                if (filterAccept(k, alen)) {
                    if (n >= 1) {
                        y.set(n + p, y.get(n + p) - a[k] * y.get(n - k + p));
                    }
                }
            }
            filterUpdate(y, alen, n, p, a);
        }

        for (int n = blen; n < wid - cut; n++) {
            y.add(0.0);
            for (int k = 0; k < blen; k++) {
                y.set(n + p, y.get(n + p) + b[k] * x[n - k + p]);
                if (filterAccept(k, alen)) {
                    y.set(n + p, y.get(n + p) - a[k] * y.get(n - k + p));
                }
            }
            filterUpdate(y, alen, n, p, a);
        }
    }

    /**
     * Feedback terms apply only for k from 1 to a.length-1 and only when a has more than one
     * coefficient.
     */
    private static boolean filterAccept(int k, int alen) {
        return k >= 1 && alen > 1 && k < alen;
    }

    private static void filterUpdate(List<Double> y, int alen, int n, int p, double [] a) {
        if (alen > 0) {
            y.set(n + p, y.get(n + p) / a[0]);
        }
    }

    /**
     * Filters each lead starting at offset wid·i, then appends the last cut input samples
     * unfiltered; getRPoints uses cut 0 and one lead, so with wid at least b.length the output has
     * wid values.
     */
    private static double[] filter(double[] b, double[] a, int wid, double[] x, int cut, int leads) {
        List<Double> y = new ArrayList<>();
        for (int i = 0; i < leads; i++) {
            int p = wid * i;
            filter(y, b, a, x, p, wid, cut);
            if (cut > 0) {
                for (int n = wid - cut; n < wid; n++) {
                    y.add(x[n + p]);
                }
            }
        }
        return listToArray(y);
    }

    private static double [] listToArray(List<Double> list) {
        double [] ret = new double[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ret[i] = list.get(i);
        }
        return ret;
    }

    /**
     * Subtracts the line through (x1,y1) and (x2,y2) from samples x1 up to but excluding x2.
     * nochange 1 flattens it at y2 and nochange 2 at y1, and a zero-width span is skipped.
     */
    private void fixFilterKnots(int c, int x1, int x2, int nochange){
        double y1 = channels[c].getDouble(x1);
        double y2 = channels[c].getDouble(x2);
        if (nochange == 1) {
            y1 = y2;
        }
        if (nochange == 2) {
            y2 = y1;
        }
        // subtract the straight line between the two knots
        double difY = y2 - y1;
        double difX = (double) x2 - x1;
        if (Double.compare(difX, 0) != 0) {
            for (int k = x1; k < x2; k++) {
                // Equals y1 plus slope·(k-x1): with x1=10, y1=4, x2=20, y2=14, sample 15 loses 9
                // and the knot at x1 becomes 0.
                double point = ((difY /difX)*k-(difY /difX)*x1+y1);
                channels[c].setDouble(k, channels[c].getDouble(k) - point);
            }
        }
    }

    /**
     * Guards callers and filter() against a null array, such as after the constructor returned
     * early.
     */
    public WaveFormChannel[] getChannels() {
        if (channels == null) {
            channels = new WaveFormChannel[0];
        }
        return channels;
    }

    /**
     * Reads the top-level Waveform Annotation Sequence; each item becomes a text annotation, or a
     * coded numeric one if it has no text, and items with neither are dropped.
     */
    private void collectAnnotations(DicomObject dicomObject, WaveItem waveItem) throws DicomException {
        // (0040,B020) Waveform Annotation Sequence
        DataElement annotationsAttributes = dicomObject.getDataElement(4239392);
        if (annotationsAttributes == null) {
            return;
        }
        List<LeadAttributes> allLeads = getLabels();
        int size = annotationsAttributes.size();
        for (int i = 0; i < size; i++) {
            DicomObject annotationItem = annotationsAttributes.getSequenceItem(i);
            List<LeadAttributes> leads = new ArrayList<>();
            // (0040,A0B0) Referenced Waveform Channels
            setLeads(DicomTagUtils.getTag(annotationItem, 4235440), waveItem.multiplexIndex, allLeads, leads);
            // (0040,A180) Annotation Group Number
            int group = DicomTagUtils.getInt(annotationItem, 4235648, 0);
            // (0070,0006) Unformatted Text Value
            DataElement unformatedText = DicomTagUtils.getTag(annotationItem, 7340038);
            if (unformatedText != null) {
                // "  Sinus\r\n  rhythm " trims to "Sinus\r\n  rhythm", then line breaks become
                // spaces, and the space runs collapse to "Sinus rhythm".
                String text = DicomTagUtils.getString(unformatedText)
                        .trim()
                        .replaceAll("[\\n\\r\\t]", " ")
                        .replaceAll("\\s+", " ");
                // Text annotations carry no name or unit code.
                annotations.add(new Annotations(null, null, text, group, leads));
            } else {
                // (0040,A30A) Numeric Value
                DataElement numericValue = DicomTagUtils.getTag(annotationItem, 4236042);
                if (numericValue != null) {
                    // (0040,A043) Concept Name Code Sequence
                    CodeSqItem name = getCodeSqItem(annotationItem, 4235331);
                    // (0040,08EA) Measurement Units Code Sequence
                    CodeSqItem unit = getCodeSqItem(annotationItem, 4196586);
                    // May mark the name as mismatched before the annotation is stored.
                    updateSqItemByScheme(name, unit);
                    annotations.add(new Annotations(name,
                            unit, DicomTagUtils.getString(numericValue), group, leads));
                }
            }
        }
    }

    /**
     * Reads values in pairs of multiplex group and 1-based channel number; for [1,2,2,1] with
     * index 1, only pair (1,2) matches and adds the second lead. Channel numbers outside 1..lead
     * count are dropped.
     */
    private void setLeads(DataElement referencedChannels, int index, List<LeadAttributes> allLeads, List<LeadAttributes> leads) {
         if (referencedChannels != null) {
             int size = referencedChannels.size();
             for (int i = 0; i < size; i += 2) {
                 // A missing group value defaults to 1 and a missing channel value to 0, which the
                 // range check rejects.
                 int multiplexIndex = DicomTagUtils.getInt(referencedChannels, i, 1);
                 int leadIndex = DicomTagUtils.getInt(referencedChannels, i + 1, 0);
                 if (index == multiplexIndex && leadIndex > 0 && leadIndex <= allLeads.size()) {
                     leads.add(allLeads.get(leadIndex - 1));
                 }
             }
         }
    }

    private List<LeadAttributes> getLabels() {
        List<LeadAttributes> allLeads = new ArrayList<>();
        // Kept in channel order so that channel number n maps to entry n-1.
        int count = Math.min(numberOfChannels, getChannels().length);
        for (int i = 0; i < count; i++) {
            allLeads.add(new LeadAttributes(channels[i].getLabel(), channels[i].getId(),
                                    channels[i].getCodingScheme(), channels[i].getCodeMeaning()));
        }
        return allLeads;
    }

    /**
     * Looks only at the first sequence item and returns null when the sequence is absent or empty,
     * or the code value or meaning is blank.
     */
    private CodeSqItem getCodeSqItem(DicomObject annotationItem, int sqTag) throws DicomException {
        DataElement sqItem = DicomTagUtils.getTag(annotationItem, sqTag);
        if (sqItem != null && sqItem.size() > 0) {
            DicomObject item = sqItem.getSequenceItem(0);
            String value = DicomTagUtils.getString(item, 524544); // (0008,0100) Code Value
            String designator = DicomTagUtils.getString(item, 524546); // (0008,0102) Coding Scheme Designator
            String meaning = DicomTagUtils.getString(item, 524548); // (0008,0104) Code Meaning
            if (!value.isBlank() && !meaning.isBlank()) {
                return new CodeSqItem(value, designator, meaning);
            }
        }
        return null;
    }

    /**
     * Leaves the name untouched unless its coding scheme designator is configured. A match by code
     * value takes priority over a match by meaning, and then a differing meaning or value, or a
     * unit code that differs ignoring case, flags the name.
     */
    private void updateSqItemByScheme(CodeSqItem name, CodeSqItem unit) {
        if (name == null ||
                ecgAnnotationsSettingsResource.getSchemes().isEmpty() ||
                !ecgAnnotationsSettingsResource.getSchemes().containsKey(name.getCodingScheme())) {
            return;
        }
        Optional<EcgAnnotationsSettingsSchemeItem> matchByNameCodeValue =
                ecgAnnotationsSettingsResource.getSchemes().get(name.getCodingScheme())
                        .stream()
                        .filter(item -> item.valueTheSame(name.getCodeValue()))
                        .findFirst();
        Optional<EcgAnnotationsSettingsSchemeItem> matchByNameCodeMeaning =
                ecgAnnotationsSettingsResource.getSchemes().get(name.getCodingScheme())
                        .stream()
                        .filter(item -> item.nameTheSame(name.getCodeMeaning()))
                        .findFirst();
        if (matchByNameCodeValue.isPresent()) {
            EcgAnnotationsSettingsSchemeItem nameCodeValue = matchByNameCodeValue.get();
            if (!nameCodeValue.nameTheSame(name.getCodeMeaning())) {
                LOG.warn("Invalid ECG coding scheme code meaning: {} expected: {}", name, nameCodeValue);
                name.setCodeDoNotMatch(true);
            }
            if (unit != null && !nameCodeValue.getUnitCodeValue().equalsIgnoreCase(unit.getCodeValue())) {
                LOG.warn("Invalid ECG coding scheme value: {}, unit: {}, expected: {}", name, unit, nameCodeValue);
                name.setCodeDoNotMatch(true);
            }
        } else if (matchByNameCodeMeaning.isPresent()) {
            EcgAnnotationsSettingsSchemeItem nameCodeMeaning = matchByNameCodeMeaning.get();
            if (!nameCodeMeaning.valueTheSame(name.getCodeValue())) {
                LOG.warn("Invalid ECG coding scheme code value: {} expected: {}", name, nameCodeMeaning);
                name.setCodeDoNotMatch(true);
            }
            if (unit != null && !nameCodeMeaning.getUnitCodeValue().equalsIgnoreCase(unit.getCodeValue())) {
                LOG.warn("Invalid ECG coding scheme value: {}, unit: {}, expected: {}", name, unit, nameCodeMeaning);
                name.setCodeDoNotMatch(true);
            }
        }
    }

    /**
     * Produces one row per settings list. Each settings item expands to all diagnosis annotations,
     * all non-diagnosis ones, one group's annotations, or a single item built from its own label
     * and value, in that order of checks. An annotation can therefore appear in several columns.
     */
    public List<List<EcgAnnotationsItem>> collectAnnotations() {
        List<List<EcgAnnotationsSettingsItem>> annotationsSettings =
                ecgAnnotationsSettingsResource.getAnnotations();
        List<List<EcgAnnotationsItem>> result = new ArrayList<>();
        if (annotations.isEmpty() || annotationsSettings == null || annotationsSettings.isEmpty()) {
            return result;
        }

        annotationsSettings.forEach(settingsItems -> {
            List<EcgAnnotationsItem> columns = new ArrayList<>();
            settingsItems.forEach(settingsItem -> {
                if (settingsItem.isDiagnosis()) {
                    columns.addAll(collectItems(Annotations::isDiagnosis));
                } else if (settingsItem.isNotLabelNotGroup()) {
                    columns.addAll(collectItems(item -> !item.isDiagnosis()));
                } else if (settingsItem.getGroup() > -1) {
                    columns.addAll(collectItems(item -> item.getGroup() == settingsItem.getGroup()));
                } else {
                    columns.add(getAnnotationItem(settingsItem));
                }
            });
            result.add(columns);
        });
        return result;
    }

    /**
     * Keeps the stored annotation order.
     */
    private List<EcgAnnotationsItem> collectItems(Predicate<Annotations> verify) {
        List<EcgAnnotationsItem> result = new ArrayList<>();
        annotations.forEach(item -> {
            if (verify.test(item)) {
                result.add(new EcgAnnotationsItem(item.getLabel(), item.getValue(), item.getLeads(), item.valueCanBeIncorrect()));
            }
        });
        return result;
    }

    /**
     * The first pass considers only annotations not flagged as possibly incorrect; the second runs
     * over all of them when values exist. Each accepted update copies that annotation's leads and
     * flag.
     */
    private EcgAnnotationsItem getAnnotationItem(EcgAnnotationsSettingsItem settingsItem) {
        EcgAnnotationsItem result = new EcgAnnotationsItem(settingsItem.getLabel(), settingsItem.getValue(), false);
        result.parseValues();
        annotations.forEach(item -> {
            if (!item.valueCanBeIncorrect() && result.updateValue(item.getName(), item.getValue())) {
                result.updateLeads(item.getLeads());
                result.setValueCanBeIncorrect(item.valueCanBeIncorrect());
            }
        });
        if (!result.getValues().isEmpty()) {
            annotations.forEach(item -> {
                if (result.updateValue(item.getName(), item.getValue())) {
                    result.updateLeads(item.getLeads());
                    result.setValueCanBeIncorrect(item.valueCanBeIncorrect());
                }
            });
        }
        result.cleanNonExistingValues();
        return result;
    }

    /**
     * Pairs the chosen sequence item with its 1-based position, which setLeads matches against
     * group numbers.
     */
    private record WaveItem(int multiplexIndex, DicomObject waveFormAttribute) {
    }
}
