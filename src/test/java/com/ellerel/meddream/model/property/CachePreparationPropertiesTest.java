package com.ellerel.meddream.model.property;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class CachePreparationPropertiesTest {

    @Test
    void cloneKeepsEveryConfiguredValue() {
        CachePreparationProperties properties = new CachePreparationProperties();
        properties.setMaxThreadCount(80);
        properties.setCheckCrc(CachePreparationProperties.CHECK_CRC_MISMATCH_IS_FATAL);

        assertThat(properties.clone()).usingRecursiveComparison().isEqualTo(properties);
    }
}
