package com.ellerel.meddream.model.property;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class CachePreparationPropertiesTest {

    @Test
    void cloneKeepsEveryConfiguredValue() {
        CachePreparationProperties properties = new CachePreparationProperties();
        properties.setMaxThreadCount(80);
        properties.setCheckCrc(CachePreparationProperties.CHECK_CRC_MISMATCH_IS_FATAL);
        properties.setUpdateTagsFromPixelContent(true);
        properties.setModalitiesForFrameExtraction(List.of("US"));
        properties.setSopClassesForFrameExtraction(List.of("1.2.840.10008.5.1.4.1.1.3.1"));

        assertThat(properties.clone()).usingRecursiveComparison().isEqualTo(properties);
    }
}
