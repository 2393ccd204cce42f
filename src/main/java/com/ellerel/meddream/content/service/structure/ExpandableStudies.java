/*
 * Expands multi-frame instances so that each becomes its own series holding one single-frame
 * instance per frame. The input is copied, and each series is partitioned by EnhancedSplit. The
 * helper methods cut per-frame lists (minimum and maximum pixel values, checksums, alternate frame
 * IDs) down to the entry of a single frame.
 */
package com.ellerel.meddream.content.service.structure;

import com.ellerel.meddream.model.resource.StudyStructureResource;
import com.ellerel.meddream.util.UidUtils;
import com.ellerel.toolkit.jdt.utils.FrameUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ExpandableStudies {

    private ExpandableStudies() {
    }

    /**
     * Works on a copy and returns it, and the caller continues with that result. Non-expanded
     * instances of a split series stay together under the original series UID, followed by one new
     * series per expanded instance in their original order.
     */
    static StudyStructureResource recreateStudyStructureIfNeedForExpandableStudies(StudyStructureResource studyStructureResource) {
        StudyStructureResource ret = new StudyStructureResource(studyStructureResource);

        List<StudyStructureResource.Series> seriesList = new ArrayList<>();

        for (StudyStructureResource.Series series : ret.getSeries()) {
            EnhancedSplit seriesInstances = new EnhancedSplit(series);
            if (seriesInstances.enhancedInstances.isEmpty()) {
                seriesList.add(series);
            } else {
                if (!seriesInstances.notEnhancedInstances.isEmpty()) {
                    StudyStructureResource.Series newSeries = new StudyStructureResource.Series(
                            series.getSeriesInstanceUID(),
                            series.getModality(),
                            series.getSeriesDescription(),
                            seriesInstances.notEnhancedInstances);
                    seriesList.add(newSeries);
                }

                for (StudyStructureResource.Instance instance : seriesInstances.enhancedInstances) {
                    List<StudyStructureResource.Instance> instances = new ArrayList<>();
                    // Frame index i is zero-based for the list lookups, while the fake SOP
                    // instance UID receives the one-based frame number i + 1.
                    for (int i = 0; i < instance.getNumberOfFrames(); i++) {
                        StudyStructureResource.Instance parsedInstance = new StudyStructureResource.Instance(
                                instance.getTransferSyntaxUID(),
                                UidUtils.makeFakeSopInstanceUid(instance.getSopInstanceUID(), i + 1),
                                instance.getSopClassUID(),
                                1,
                                getFramePixelValue(i, instance.getMinPixelValues(), instance.getNumberOfFrames()),
                                getFramePixelValue(i, instance.getMaxPixelValues(), instance.getNumberOfFrames()),
                                getFrameCheckSumValue(i, instance.getCheckSumValues(), instance.getNumberOfFrames())
                        );
                        parsedInstance.setAlternateID(getFrameAlternateIDValue(i, instance.getAlternateID(), instance.getNumberOfFrames()));
                        instances.add(parsedInstance);
                    }

                    // The new series UID is built from both the parent series UID and the source
                    // instance's SOP instance UID.
                    StudyStructureResource.Series newSeries = new StudyStructureResource.Series(
                            UidUtils.makeFakeSeriesInstanceUid(series.getSeriesInstanceUID(), instance.getSopInstanceUID()),
                            series.getModality(),
                            series.getSeriesDescription(),
                            instances);
                    seriesList.add(newSeries);
                }
            }
        }

        ret.setSeries(seriesList);

        return ret;
    }

    /**
     * Per-frame values are used only when the list has exactly one entry per frame; otherwise,
     * including when the list is null, the frame gets null. Example: 3 frames with minimum values
     * [10, 20, 30] give frame index 1 the list [20], while a 2-entry list gives null for every
     * frame.
     */
    private static List<Integer> getFramePixelValue(int frame, List<Integer> pixelValues, Integer numberOfFrames) {
        return pixelValues != null && pixelValues.size() == numberOfFrames ? Collections.singletonList(pixelValues.get(frame)) : null;
    }

    private static List<Long> getFrameCheckSumValue(int frame, List<Long> checkSumValues, Integer numberOfFrames) {
        return checkSumValues != null && checkSumValues.size() == numberOfFrames ? Collections.singletonList(checkSumValues.get(frame)) : null;
    }

    /**
     * Alternate IDs follow the same rule: the URI is kept and only the matching frame ID is
     * carried over. The result is null when the frame ID list is absent or its size differs from
     * the frame count.
     */
    private static StudyStructureResource.AlternativeImageIdScheme getFrameAlternateIDValue(int frame, StudyStructureResource.AlternativeImageIdScheme alternate, Integer numberOfFrames) {
        return alternate != null && alternate.getFrameIDs() != null && alternate.getFrameIDs().size() == numberOfFrames ? new StudyStructureResource.AlternativeImageIdScheme(alternate.getUri(), Collections.singletonList(alternate.getFrameIDs().get(frame))) : null;
    }

    /**
     * Partitions the instances by FrameUtils.shouldExtractFrames on the instance's SOP class, the
     * series modality and the frame count, keeping input order in both lists.
     */
    static class EnhancedSplit {
        List<StudyStructureResource.Instance> enhancedInstances = new ArrayList<>();
        List<StudyStructureResource.Instance> notEnhancedInstances = new ArrayList<>();

        public EnhancedSplit(StudyStructureResource.Series series) {
            for (StudyStructureResource.Instance instance : series.getInstances()) {
                if (FrameUtils.shouldExtractFrames(instance.getSopClassUID(), series.getModality(), instance.getNumberOfFrames())) {
                    this.enhancedInstances.add(instance);
                } else {
                    this.notEnhancedInstances.add(instance);
                }
            }
        }
    }
}
