package com.ellerel.meddream.model.resource;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class NonDicomStructureResourceTest {

    @Test
    void resourcesWithTheSameContentsAreEqual() {
        NonDicomStructureResource first = resource();
        NonDicomStructureResource second = resource();

        assertThat(first).isEqualTo(second).hasSameHashCodeAs(second);
    }

    private static NonDicomStructureResource resource() {
        return new NonDicomStructureResource("1.2.3", "AE", "20240102", "1430", "study", "Doe^John", "P1", "storage",
                false, false, "19700101", "M", "A1", List.of(new NonDicomStructureResource.Content("1.2.3.4", "application/pdf", "report")));
    }
}
