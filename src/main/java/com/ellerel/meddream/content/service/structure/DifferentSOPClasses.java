/*
 * Splits series that mix SOP classes, moving instances of configured classes into a separate
 * series and rewriting the study structure in place. The static entry point asks SOPClassUidSplit
 * to partition each series and then rebuilds the series list from the result.
 * SopClassesForMoveToNewSeries parses each configured entry into a class UID and an optional
 * modality override.
 */
package com.ellerel.meddream.content.service.structure;

import com.ellerel.meddream.model.resource.StudyStructureResource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DifferentSOPClasses {

    private DifferentSOPClasses() {
    }

    /**
     * Replaces the series list of ret; with an empty configuration nothing is touched. Series
     * order is kept, and a split series yields the remaining part first, followed by the moved
     * part. Example: series 1.2.3 with classes A, A, B and config ["B:SR"] becomes 1.2.3 holding
     * the two A instances, then a series with UID 1.2.3:<hashCode of B> and modality SR holding
     * the B instance.
     */
    static void recreateStudyStructureIfNeedForDifferentSOPClasses(StudyStructureResource ret, List<String> sopClassesForMoveToNewSeries) {
        if (!sopClassesForMoveToNewSeries.isEmpty()) {
            List<StudyStructureResource.Series> seriesList = new ArrayList<>();

            for (StudyStructureResource.Series series : ret.getSeries()) {
                SOPClassUidSplit seriesInstances = new SOPClassUidSplit(series, sopClassesForMoveToNewSeries);
                if (seriesInstances.newSeriesInstances.isEmpty()) {
                    seriesList.add(series);
                } else {
                    // Skipped when every instance matched a configured class, for example a series
                    // holding only two different configured classes, so no empty series is added.
                    if (!seriesInstances.oldSeriesInstances.isEmpty()) {
                        StudyStructureResource.Series oldSeries = new StudyStructureResource.Series(
                                series.getSeriesInstanceUID(),
                                series.getModality(),
                                series.getSeriesDescription(),
                                seriesInstances.oldSeriesInstances);
                        seriesList.add(oldSeries);
                    }

                    // Instances of all matched classes share one new series, whose UID suffix is
                    // the hashCode of the first moved instance's class UID.
                    StudyStructureResource.Series newSeries = new StudyStructureResource.Series(
                            series.getSeriesInstanceUID() + ":" + seriesInstances.newSeriesInstances.get(0).getSopClassUID().hashCode(),
                            seriesInstances.newSeriesModality,
                            series.getSeriesDescription(),
                            seriesInstances.newSeriesInstances);
                    seriesList.add(newSeries);
                }
            }

            ret.setSeries(seriesList);
        }
    }

    static class SOPClassUidSplit {
        final List<StudyStructureResource.Instance> newSeriesInstances = new ArrayList<>();
        final List<StudyStructureResource.Instance> oldSeriesInstances = new ArrayList<>();
        String newSeriesModality;
        final List<SopClassesForMoveToNewSeries> sopClassesForMoveToNewSeries;

        public SOPClassUidSplit(StudyStructureResource.Series series, List<String> sopClassesForMoveToNewSeries) {
            this.sopClassesForMoveToNewSeries = sopClassesForMoveToNewSeries.stream().map(SopClassesForMoveToNewSeries::new).toList();

            Set<String> sopClassUids = new HashSet<>();

            for (StudyStructureResource.Instance instance : series.getInstances()) {
                sopClassUids.add(instance.getSopClassUID());
            }

            // A series with a single SOP class is never split: both lists stay empty, and the
            // caller keeps the series unchanged.
            if (sopClassUids.size() > 1) {
                for (StudyStructureResource.Instance instance : series.getInstances()) {
                    SopClassesForMoveToNewSeries sopClass = this.sopClassesForMoveToNewSeries.stream()
                            .filter(s -> s.sopClassUid.equals(instance.getSopClassUID())).findFirst().orElse(null);
                    if (sopClass != null) {
                        // Each match overwrites the modality, so the new series takes the override
                        // of the last matching instance, or the series modality when that entry
                        // has none.
                        this.newSeriesModality = sopClass.modality != null ? sopClass.modality : series.getModality();
                        this.newSeriesInstances.add(instance);
                    } else {
                        this.oldSeriesInstances.add(instance);
                    }
                }
            }
        }
    }

    static class SopClassesForMoveToNewSeries {
        final String sopClassUid;
        final String modality;

        public SopClassesForMoveToNewSeries(String sopClassesForMoveToNewSeries) {
            // An entry is a class UID, optionally followed by a colon and a modality. For example,
            // "X:SR" gives class X and modality SR; text after a second colon is ignored.
            String[] parts = sopClassesForMoveToNewSeries.split(":");
            this.sopClassUid = parts[0];
            this.modality = parts.length > 1 ? parts[1] : null;
        }
    }
}
