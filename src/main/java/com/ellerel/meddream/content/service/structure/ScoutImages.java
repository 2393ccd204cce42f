/*
 * Detects series where scout images are mixed with other images and moves the scouts into their
 * own series. Candidate series are chosen by size and by the first instance's SOP class. The DICOM
 * Image Type of a few sampled instances is then fetched through the gateway. When exactly two
 * distinct values appear, ScoutImageSplit reads every instance again and separates them by that
 * value. All reads go through getImageTypeAttribute, which is why ScoutImageSplit is an inner
 * class.
 */
package com.ellerel.meddream.content.service.structure;

import com.garberex.dicom.CustomDicomReader;
import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomException;
import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.exception.UncheckedException;
import com.ellerel.meddream.model.resource.StudyStructureResource;
import com.ellerel.toolkit.jdt.model.CustomDicomObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.util.Strings;
import org.dcm4che3.data.Tag;

public class ScoutImages {
    private final GatewayWrapper gatewayWrapper;
    /**
     * SOP class UIDs that make a series a candidate; only the first instance's class is compared.
     */
    private final List<String> sopClassesForScoutImageMoveToNewSeries;

    public ScoutImages(GatewayWrapper gatewayWrapper,
                       List<String> sopClassesForScoutImageMoveToNewSeries) {
        this.gatewayWrapper = gatewayWrapper;
        this.sopClassesForScoutImageMoveToNewSeries = sopClassesForScoutImageMoveToNewSeries;
    }

    public void recreateStudyStructureIfNeedForScoutImages(StudyStructureResource ret) {
        List<StudyStructureResource.Series> seriesList = new ArrayList<>();

        for (StudyStructureResource.Series series : ret.getSeries()) {
            // The minimum of 5 instances keeps the sampled indexes 3 and 4 in range.
            if (series.getInstances().size() >= 5 && sopClassesForScoutImageMoveToNewSeries.contains(series.getInstances().get(0).getSopClassUID())) {
                try {
                    // Any failure, such as a read or parse error, is rethrown as
                    // UncheckedException. Because setSeries runs only after the loop, ret keeps
                    // its original series when that happens.
                    Set<String> imageTypes = getImageTypes(ret.getStudyInstanceUID(), series, ret.getStorageId());

                    // One value means a uniform series and three or more give no clear pair, so
                    // only exactly two lead to a split. The set keeps insertion order and instance
                    // 3 is read first, so its value is taken as the regular one and the other
                    // value as the scout type.
                    if (imageTypes.size() == 2) {
                        Iterator<String> iterator = imageTypes.iterator();
                        iterator.next();
                        String scoutImageType = iterator.next();

                        ScoutImageSplit scoutImageSplit = new ScoutImageSplit(ret.getStudyInstanceUID(), series, scoutImageType, ret.getStorageId());

                        StudyStructureResource.Series oldSeries = new StudyStructureResource.Series(
                                series.getSeriesInstanceUID(),
                                series.getModality(),
                                series.getSeriesDescription(),
                                scoutImageSplit.oldSeriesInstances);
                        seriesList.add(oldSeries);

                        // The scout type was read from one of this series' own instances, which
                        // gives get(0) an entry. The new UID appends the hashCode of that
                        // instance's SOP class UID, the same scheme the SOP class split uses.
                        StudyStructureResource.Series newSeries = new StudyStructureResource.Series(
                                series.getSeriesInstanceUID() + ":" + scoutImageSplit.newSeriesInstances.get(0).getSopClassUID().hashCode(),
                                series.getModality(),
                                series.getSeriesDescription(),
                                scoutImageSplit.newSeriesInstances);
                        seriesList.add(newSeries);
                    } else {
                        seriesList.add(series);
                    }
                } catch (Exception e) {
                    throw new UncheckedException("Structure recreation has failed", e);
                }
            } else {
                seriesList.add(series);
            }
        }

        ret.setSeries(seriesList);
    }

    /**
     * Samples indexes 3, 4, middle, last, 0, 1 and 2, in that order, with one download each. For a
     * series of 5, the middle is 2 and the last is 4, so some instances are fetched twice, while
     * the set drops repeated values.
     */
    Set<String> getImageTypes(String studyUid, StudyStructureResource.Series series, String storageId) throws IOException, DicomException {
        Set<String> seriesImageTypes = new LinkedHashSet<>();

        seriesImageTypes.add(getImageTypeAttribute(studyUid, series.getSeriesInstanceUID(), series.getInstances().get(3).getSopInstanceUID(), storageId));
        seriesImageTypes.add(getImageTypeAttribute(studyUid, series.getSeriesInstanceUID(), series.getInstances().get(4).getSopInstanceUID(), storageId));
        seriesImageTypes.add(getImageTypeAttribute(studyUid, series.getSeriesInstanceUID(), series.getInstances().get(series.getInstances().size() / 2).getSopInstanceUID(), storageId));
        seriesImageTypes.add(getImageTypeAttribute(studyUid, series.getSeriesInstanceUID(), series.getInstances().get(series.getInstances().size() - 1).getSopInstanceUID(), storageId));
        seriesImageTypes.add(getImageTypeAttribute(studyUid, series.getSeriesInstanceUID(), series.getInstances().get(0).getSopInstanceUID(), storageId));
        seriesImageTypes.add(getImageTypeAttribute(studyUid, series.getSeriesInstanceUID(), series.getInstances().get(1).getSopInstanceUID(), storageId));
        seriesImageTypes.add(getImageTypeAttribute(studyUid, series.getSeriesInstanceUID(), series.getInstances().get(2).getSopInstanceUID(), storageId));
        return seriesImageTypes;
    }

    /**
     * Downloads and parses one instance and returns its Image Type values joined with underscores;
     * for example, ORIGINAL, PRIMARY, LOCALIZER gives ORIGINAL_PRIMARY_LOCALIZER. An instance
     * without the attribute gives an empty string. Try-with-resources closes the stream on every
     * path.
     */
    String getImageTypeAttribute(String studyUid, String seriesUid, String instanceUid, String storageId) throws IOException, DicomException {
        try (InputStream inputStream = gatewayWrapper.getImageInputStream(storageId, studyUid, seriesUid, instanceUid)) {
            CustomDicomReader customDicomReader = new CustomDicomReader();
            CustomDicomObject dicomObject = customDicomReader.customRead(inputStream, false);
            // Image Type (0008,0008)
            DataElement dataElement = dicomObject.getDicomObject().getDataElement(Tag.ImageType);

            if (dataElement == null) {
                return "";
            }

            List<String> strings = new ArrayList<>(dataElement.size());
            for (int i = 0; i < dataElement.size(); i++) {
                strings.add(dataElement.getString(i));
            }

            return Strings.join(strings, '_');
        }
    }

    /**
     * Reads the Image Type of every instance, not only the sampled ones. Exact matches of the
     * scout type go to the new list and all others to the old list, keeping input order.
     */
    class ScoutImageSplit {
        final List<StudyStructureResource.Instance> newSeriesInstances = new ArrayList<>();
        final List<StudyStructureResource.Instance> oldSeriesInstances = new ArrayList<>();

        public ScoutImageSplit(String studyUid, StudyStructureResource.Series series, String scoutImageType, String storageId) throws DicomException, IOException {
            for (StudyStructureResource.Instance instance : series.getInstances()) {
                String imageType = getImageTypeAttribute(studyUid, series.getSeriesInstanceUID(), instance.getSopInstanceUID(), storageId);
                if (scoutImageType.equals(imageType)) {
                    newSeriesInstances.add(instance);
                } else {
                    oldSeriesInstances.add(instance);
                }
            }
        }
    }
}
