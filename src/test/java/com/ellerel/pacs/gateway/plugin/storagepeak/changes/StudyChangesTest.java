package com.ellerel.pacs.gateway.plugin.storagepeak.changes;

import static org.assertj.core.api.Assertions.assertThat;

import com.ellerel.pacs.gateway.plugin.storagepeak.PluginConfiguration;

import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StudyChangesTest {

    static DbStudyChanges study(long patientDbId, long seriesDeleted) {
        DbStudyChanges study = new DbStudyChanges("1.2.3");
        study.addParameter("studyPatientDbIdCurrent", patientDbId);
        DbSeriesChanges series = new DbSeriesChanges("1.2.3.1");
        series.addParameter("seriesDeleted", seriesDeleted);
        series.setIsArchived(seriesDeleted);
        study.addChanges(series);
        return study;
    }

    @Test
    void idleChangesAreKeptInTheStudyUpdateCacheAndComparedFromThere(@TempDir Path dir) throws Exception {
        Properties properties = new Properties();
        properties.putAll(java.util.Map.of("id", "changes", "url", "jdbc:mariadb://127.0.0.1:1/none", "username", "u",
                "password", "p", "studyUpdateCacheDir", dir.toString()));
        PluginConfiguration cfg = new PluginConfiguration();
        cfg.init(properties);
        try (StudyChanges changes = new StudyChanges(cfg, 50, 1)) {
            // nothing known yet: an archived series is a difference, a present one is not
            assertThat(changes.studyChangesDifferent("1.2.3", "", study(1, 0))).isFalse();
            assertThat(changes.studyChangesDifferent("1.2.3", "", study(1, 2))).isTrue();
            changes.saveStudyChanges("1.2.3", "", study(1, 2));

            // the idle entry is written to its file and leaves the memory
            for (int i = 0; i < 100 && StudyChanges.getChanges().containsKey(changes.getId("1.2.3", "")); i++) {
                Thread.sleep(50);
            }
            assertThat(changes.getCacheFile("1.2.3", "")).startsWith(dir.resolve("changes")).content()
                    .contains("\"studyPatientDbIdCurrent\":1");

            // read back from the file: the same tree is no difference, another patient or a series
            // brought back from the archive is
            assertThat(changes.studyChangesDifferent("1.2.3", "", study(1, 2))).isFalse();
            assertThat(changes.studyChangesDifferent("1.2.3", "", study(2, 2))).isTrue();
            assertThat(changes.studyChangesDifferent("1.2.3", "", study(1, 0))).isTrue();
        }
    }
}
