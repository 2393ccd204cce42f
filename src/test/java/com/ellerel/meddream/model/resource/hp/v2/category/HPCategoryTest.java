package com.ellerel.meddream.model.resource.hp.v2.category;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class HPCategoryTest {

    @Test
    void categoriesWithTheSameFieldsAreEqual() {
        HPCategory first = new HPCategory.Builder("1", "Layout 2x2", "description").openMaxPriors(2).build();
        HPCategory second = new HPCategory.Builder("1", "Layout 2x2", "description").openMaxPriors(2).build();

        assertThat(first).isEqualTo(second).hasSameHashCodeAs(second);
    }
}
