package com.ellerel.uid;

import org.junit.jupiter.api.Test;

import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.Set;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class UIDGeneratorTest {

    @Test
    void generatesUniqueValidUidsForEveryLevelAndProduct() {
        Set<String> uids = new HashSet<>();
        for (Product product : Product.values()) {
            uids.add(UIDGeneratorUtil.generateStudyUID(product, "8.1.0"));
            uids.add(UIDGeneratorUtil.generateUID(product, "8.1.0", UIDLevel.SERIES, 7));
            uids.add(UIDGeneratorUtil.generateUID(product, "8.1.0", UIDLevel.IMAGE, 12345));
        }
        assertThat(uids).hasSize(Product.values().length * 3)
                .allSatisfy(uid -> assertThat(uid).matches("[0-9.]+").hasSizeLessThanOrEqualTo(64)
                        .startsWith(StaticUIDRegistry.ELLEREL_ROOT_UID + "."));
        assertThat(UIDGeneratorUtil.generateUID(Product.DICOMLIBRARY, "v08.1", UIDLevel.IMAGE, 3))
                .startsWith(StaticUIDRegistry.ELLEREL_ROOT_UID + ".6.81.3.").hasSize(64);
    }

    @Test
    void replacesLeadingZerosOfTheRandomPart() {
        String[] sources = {"0012", "3"};
        int[] call = {0};
        UIDGenerator generator = new UIDGenerator(() -> LocalDateTime.of(2024, 1, 2, 3, 4, 5),
                length -> call[0] < sources.length ? sources[call[0]++] : "9".repeat(length));
        String uid = generator.generateUID(Product.MEDDREAM_PACS, "7", UIDLevel.SERIES, 1);
        assertThat(uid).startsWith(StaticUIDRegistry.ELLEREL_ROOT_UID + ".1.7.2.20240102030405.1.123");
    }

    @Test
    void refusesStudyLevelTooLongPartsAndVersionsWithoutDigits() {
        UIDGenerator generator = new UIDGenerator(LocalDateTime::now, "1"::repeat);
        assertThatThrownBy(() -> generator.generateUID(Product.MEDOS, "1", UIDLevel.STUDY, 1))
                .isInstanceOf(UIDGeneratorException.class);
        assertThatThrownBy(() -> generator.generateUID(Product.MEDOS, "1".repeat(40), UIDLevel.IMAGE, 1))
                .isInstanceOf(UIDGeneratorException.class).hasMessageContaining("too long");
        assertThatThrownBy(() -> generator.generateStudyUID(Product.MEDOS, "beta"))
                .isInstanceOf(UIDGeneratorException.class).hasMessageContaining("No numbers");
    }
}
