package com.ellerel.meddream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

import static org.assertj.core.api.Assertions.assertThat;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MedDreamApplicationTest {

    @Autowired
    private TestRestTemplate restTemplate;

    @Test
    void answersAnUnknownPathWithNotFound() {
        assertThat(restTemplate.getForEntity("/no-such-path", String.class).getStatusCode().value()).isEqualTo(404);
    }
}
