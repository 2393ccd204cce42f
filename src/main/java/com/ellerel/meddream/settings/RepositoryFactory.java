/*
 * Picks which global settings repository a request should read, based on the Spring Security
 * authentication held for the current thread. The constructor builds the shared global repository
 * from the configured folder and global file name. getInstance then tries a per-user file, then
 * per-group files, and otherwise falls back to that shared repository. Every candidate is built
 * through SettingsRepositoryFactory, so the same file naming applies whether it lives on disk or
 * in S3.
 */
package com.ellerel.meddream.settings;

import com.ellerel.meddream.model.property.SettingsProperties;
import com.ellerel.meddream.model.resource.GlobalSettingsFileResource;
import com.ellerel.meddream.util.AuthenticationTokenUtils;
import com.ellerel.meddream.util.RoleUtils;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class RepositoryFactory {
    private static final Logger log = LoggerFactory.getLogger(RepositoryFactory.class);
    public final SettingsRepository<GlobalSettingsFileResource> repository;
    private final Path fileLocation;
    private final SettingsProperties settingsProperties;
    private final SettingsRepositoryFactory<GlobalSettingsFileResource> settingsRepositoryFactory;

    public RepositoryFactory(SettingsProperties settingsProperties,
            SettingsRepositoryFactory<GlobalSettingsFileResource> settingsRepositoryFactory) {
        this.settingsProperties = settingsProperties;
        this.settingsRepositoryFactory = settingsRepositoryFactory;
        repository = settingsRepositoryFactory.getSettingsRepository(
                new File(settingsProperties.getFileLocation().toFile(), settingsProperties.getGlobalFileName()));
        fileLocation = settingsProperties.getFileLocation();
    }

    /**
     * Admins and threads with no authentication always get the shared repository. For other
     * callers, a non-null per-user result wins. Group files are tried only when that result is
     * null, and a null from both also yields the shared repository.
     */
    SettingsRepository<GlobalSettingsFileResource> getInstance() {
        SettingsRepository<GlobalSettingsFileResource> ret = null;
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication != null) {
            if (!RoleUtils.hasRole(authentication, "ROLE_ADMIN")) {
                ret = getSettingsRepositoryByUserName(authentication);
                if (ret == null) {
                    ret = getSettingsRepositoryByUserGroup(authentication);
                }
            }
        }
        return ret != null ? ret : repository;
    }

    private SettingsRepository<GlobalSettingsFileResource> getSettingsRepositoryByUserName(
            Authentication authentication) {

        String userName = AuthenticationTokenUtils.getUsername(authentication);

        SettingsRepository<GlobalSettingsFileResource> ret = null;
        if (userName != null) {
            // The per-user name is the user name, an underscore and the global file name; for
            // example, user ann with settings.json gives ann_settings.json.
            File file = new File(fileLocation.toFile(), userName + "_" + settingsProperties.getGlobalFileName());
            ret = settingsRepositoryFactory.getSettingsRepository(file);
            // A missing per-user file is still returned to holders of ROLE_USER_SETTINGS, so
            // getInstance hands them their own file. Everyone else falls through to the group
            // lookup.
            if (!ret.fileExists()) {
                if (!RoleUtils.hasRole(authentication, "ROLE_USER_SETTINGS")) {
                    ret = null;
                    log.debug("Per-user file {} not found", file.getName());
                }
            }
        }
        return ret;
    }

    private SettingsRepository<GlobalSettingsFileResource> getSettingsRepositoryByUserGroup(
            Authentication authentication) {

        SettingsRepository<GlobalSettingsFileResource> ret = null;
        List<String> groups = AuthenticationTokenUtils.getUserGroups(authentication);

        // Groups are tried in the order AuthenticationTokenUtils returns them, and the first
        // existing file wins; for example, group rad maps to rad_g_settings.json. Each candidate
        // costs one existence check, which is a HEAD request when S3 is used.
        Optional<SettingsRepository<GlobalSettingsFileResource>> settingsRepository = groups.stream()
                .map(g -> settingsRepositoryFactory.getSettingsRepository(
                        new File(fileLocation.toFile(), g + "_g_" + settingsProperties.getGlobalFileName())))
                .filter(SettingsRepository::fileExists).findFirst();

        if (settingsRepository.isPresent()) {
            ret = settingsRepository.get();
        } else {
            log.debug("Per-group file not found, user groups {}", groups);
        }

        return ret;
    }

    SettingsRepository<GlobalSettingsFileResource> getGlobalInstance() {
        return repository;
    }
}
