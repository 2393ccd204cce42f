package com.ellerel.meddream.medcad;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * The program with a plugin folder that does not exist.
 */
@SpringBootTest(classes = MedcadProgramTest.Program.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"spring.datasource.url=jdbc:h2:mem:medcad-none", "com.ellerel.medcad.plugins-directory=${java.io.tmpdir}/medcad-none/plugins",
                "com.ellerel.medcad.frontend-plugins-directory=${java.io.tmpdir}/medcad-none/fe"})
class MedcadNoPluginsTest {
    @Autowired
    private TestRestTemplate http;

    @Test
    void pluginsAnswersAnEmptyList() {
        assertThat(http.getForObject("/plugins", String.class)).isEqualTo("[]");
    }
}
