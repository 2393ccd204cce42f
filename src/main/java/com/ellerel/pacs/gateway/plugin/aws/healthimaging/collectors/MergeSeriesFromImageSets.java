/*
 * Combines several Study objects that describe the same study, taken from different image sets,
 * into one. Study-level tags come only from the first study in the list. Series are grouped by
 * UID, and series sharing a UID are merged pairwise, each merge keeping the first series' tags and
 * one image per image UID. Series and images are then ordered by their series or instance number,
 * left-padded with zeros to 20 characters, so plain string comparison follows numeric order for
 * non-negative integers up to 20 digits.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging.collectors;

import com.ellerel.gateway.sdk.common.model.Element;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MergeSeriesFromImageSets {
    private static final Logger LOG = LoggerFactory.getLogger(MergeSeriesFromImageSets.class);

    public Study merge(List<Study> sameStudyFromMultipleImageSets) {
        // The list must not be empty: get(0) on an empty list throws IndexOutOfBoundsException.
        Study firstStudy = sameStudyFromMultipleImageSets.get(0);
        Study finalStudy = new Study(firstStudy.getUid());
        copyTagValues(finalStudy, firstStudy);

        Collection<Series> actualSeries = mergeSeries(sameStudyFromMultipleImageSets);
        actualSeries.stream()
                .sorted((s1, s2) -> {
                    String seriesNumber1 = getSeriesNumber(s1);
                    String seriesNumber2 = getSeriesNumber(s2);
                    return seriesNumber1.compareTo(seriesNumber2);
                })
                .forEach(finalStudy::addSeries);

        return finalStudy;
    }

    public Collection<Series> mergeSeries(List<Study> sameStudyFromMultipleImageSets) {
        return sameStudyFromMultipleImageSets.stream()
                .map(Study::getSeries)
                .flatMap(Collection::stream)
                .collect(Collectors.toMap(Element::getUid, series -> series, this::mergeTwoSeriesObjects))
                .values();
    }

    public Series mergeTwoSeriesObjects(Series s1, Series s2) {
        // Only s1's tags are kept; tags that exist only on s2 are dropped.
        Series result = new Series(s1.getUid());
        copyTagValues(result, s1);

        Collection<Image> actualImages = mergeImages(s1, s2);
        actualImages.stream()
                .sorted((image1, image2) -> {
                    String number1 = getInstanceNumber(image1);
                    String number2 = getInstanceNumber(image2);
                    return number1.compareTo(number2);
                })
                .forEach(result::addImage);

        return result;
    }

    public Collection<Image> mergeImages(Series s1, Series s2) {
        return Stream.of(s1, s2)
                .map(Series::getImages)
                .flatMap(Collection::stream)
                .collect(Collectors.toMap(Element::getUid, image -> image, (image1, image2) -> {
                    LOG.error("Two images with the same UID found in two different imageSets! DICOM UID {}, first image {}, second image {}", image1.getUid(), describeImage(image1), describeImage(image2));
                    return image1;
                }))
                .values().stream().toList();
    }

    private String describeImage(Image image) {
        return String.format("imageSetID %s, frameID %s", image.getAttribute(Tags.HI_IMAGE_SET_ID), image.getAttribute(Tags.HI_IMAGE_FRAME_ID));
    }

    public String getInstanceNumber(Element input) {
        // A missing attribute becomes the text "null" and maps to "0", which sorts before any
        // padded number since it is a shorter prefix of "000...".
        String instanceNumber = String.valueOf(input.getAttribute(Tags.INSTANCE_NUMBER));
        if (instanceNumber.equals("null")) {
            return "0";
        }
        instanceNumber = instanceNumber.trim();
        // zero-pad so that numbers sort correctly as strings
        return String.format("%20s", instanceNumber).replace(' ', '0');
    }

    public String getSeriesNumber(Element input) {
        String number = String.valueOf(input.getAttribute(Tags.SERIES_NUMBER));
        if (number.equals("null")) {
            return "0";
        }
        number = number.trim();
        return String.format("%20s", number).replace(' ', '0');
    }

    public void copyTagValues(Element target, Element source) {
        Map<Integer, Object> attributes = source.getAttributes();
        // Copies every source attribute onto the target, overwriting any value the target already
        // has under the same key.
        attributes.forEach(target::setAttribute);
    }
}
