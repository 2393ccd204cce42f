package com.ellerel.meddream.settings;

import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.api.EcgAnnotationsSettingsService;
import com.ellerel.meddream.api.GlobalSettingsService;
import com.ellerel.meddream.api.HangingProtocolSettingsService;
import com.ellerel.meddream.api.SystemSettingsService;
import com.ellerel.meddream.model.property.SettingsProperties;
import com.ellerel.meddream.model.resource.hp.v1.HangingProtocolSettingsResource;
import com.ellerel.meddream.model.resource.hp.v2.HangingProtocolSettingsResourceV2;
import com.ellerel.meddream.model.resource.hp.v2.group.HPDragGroup;

import jakarta.validation.ConstraintViolationException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

@CoreTest
class SettingsServicesTest {

    @Autowired
    SettingsProperties properties;
    @Autowired
    GlobalSettingsService globalSettings;
    @Autowired
    SystemSettingsService systemSettings;
    @Autowired
    EcgAnnotationsSettingsService ecgSettings;
    @Autowired
    HangingProtocolSettingsService<HangingProtocolSettingsResource> hpV1;
    @Autowired
    HangingProtocolSettingsService<HangingProtocolSettingsResourceV2> hpV2;

    static void signIn(String name, String... authorities) {
        User user = new User(name, "x", AuthorityUtils.createAuthorityList(authorities));
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
    }

    Path file(String name) {
        return properties.getFileLocation().resolve(name);
    }

    @AfterEach
    void signOut() {
        SecurityContextHolder.clearContext();
    }

    @Test
    void globalAndSystemSettingsComeFromTheirFiles() throws Exception {
        assertThat(systemSettings.loadFileSettings().getBlackListedSopClasses()).isEmpty();
        Files.writeString(file("system.json"), "{\"blackListedSopClasses\":[\"1.2.3\"],"
                + "\"personNameConfiguration\":{\"formatIn\":\"{lastName}^{firstName}\",\"formatOut\":\"{firstName} {lastName}\"}}");
        assertThat(systemSettings.loadFileSettings().getBlackListedSopClasses()).containsExactly("1.2.3");
        assertThat(systemSettings.loadFileSettings().personNameConfiguration.getFormatOut()).isEqualTo("{firstName} {lastName}");

        Files.writeString(file("settings.json"), "{\"mdVersion\":\"1\",\"unknown\":1,\"viewer\":{\"cineModeFPS\":25}}");
        Files.writeString(file("doc_settings.json"), "{\"viewer\":{\"cineModeFPS\":12}}");
        signIn("doc", "ROLE_USER");
        assertThat(globalSettings.getGlobalSettingsResource().viewer.cineModeFPS).isEqualTo(12);
        assertThat(globalSettings.getCommonGlobalSettingsResource().viewer.cineModeFPS).isEqualTo(25);
        signIn("doc", "ROLE_ADMIN");
        assertThat(globalSettings.getGlobalSettingsResource().viewer.cineModeFPS).isEqualTo(25);
        assertThat(globalSettings.getGlobalSettingsResource().panelToolbar).isNotNull();
    }

    @Test
    void ecgDefaultsAreWrittenAtStart() {
        assertThat(file("ecgAnnotations.json")).exists();
        assertThat(ecgSettings.getEcgAnnotationsSettingsResource().getSchemes()).containsOnlyKeys("MDC", "SCPECG");
    }

    @Test
    void ecgDefaultsReplaceAnUnreadableFile() throws Exception {
        Files.writeString(file("ecgAnnotations.json"), "{");
        var service = new EcgAnnotationsSettingsServiceImpl(properties, new SettingsRepositoryFactory<>());
        service.afterPropertiesSet();
        assertThat(service.getEcgAnnotationsSettingsResource().getSchemes()).containsOnlyKeys("MDC", "SCPECG");
    }

    @Test
    void hangingProtocolsDefaultUntilStoredByAnEditor() {
        assertThat(hpV1.loadSettings().hp).isNotEmpty();
        HangingProtocolSettingsResourceV2 settings = hpV2.loadSettings();
        assertThat(settings.getHp()).hasSize(5);
        assertThat(settings.getHpDrag()).hasSize(1);

        settings.getHp().remove(4);
        signIn("doc", "ROLE_USER");
        assertThatThrownBy(() -> hpV2.storeSettings(settings)).isInstanceOf(AccessDeniedException.class);
        assertThat(hpV2.loadSettings().getHp()).hasSize(5);

        signIn("doc", "ROLE_USER", "ROLE_HANGING_PROTOCOLS_EDIT");
        hpV2.storeSettings(settings);
        assertThat(file("doc_hangingProtocolsV2.json")).exists();
        assertThat(hpV2.loadSettings().getHp()).hasSize(4);
        signIn("other", "ROLE_USER");
        assertThat(hpV2.loadSettings().getHp()).hasSize(5);
    }

    @Test
    void invalidHangingProtocolsAreRefusedWithTheValidatorsMessages() {
        signIn("admin", "ROLE_ADMIN");
        HangingProtocolSettingsResourceV2 settings = hpV2.loadSettings();
        settings.getHp().get(0).getGroupConditions().getRules().add("and");
        assertThatThrownBy(() -> hpV2.storeSettings(settings)).isInstanceOf(ConstraintViolationException.class)
                .hasMessageContaining("Invalid condition rules. [and, or] must not be the last item in rules. id: [d18171e8-0ded-432d-bd31-8046c19690ad]");
        settings.getHp().get(0).getGroupConditions().getRules().set(1, "AND");
        assertThatThrownBy(() -> hpV2.storeSettings(settings))
                .hasMessageContaining("Invalid condition rules. Expected: [and, or]. Encountered: AND.");

        HangingProtocolSettingsResourceV2 drags = hpV2.loadSettings();
        drags.getHpDrag().add(new HPDragGroup.Builder("second", "second", "").build());
        assertThatThrownBy(() -> hpV2.storeSettings(drags)).hasMessageContaining("hpDrag: size must be between 0 and 1");
        assertThat(file("hangingProtocolsV2.json")).doesNotExist();
    }
}
