/*
 * Generic counterpart of the per-user and per-group settings lookup, parameterised by folder, file
 * name and the role that grants editing. Reads go through getLoadInstance, which prefers an
 * existing user file, then the first existing group file, then the shared file. Writes go through
 * getSaveInstance, which returns only the shared file or the caller's own user file. All
 * repositories are built through SettingsRepositoryFactory, so the same rules hold on disk and in
 * S3.
 */
package com.ellerel.meddream.settings;

import com.ellerel.meddream.Roles;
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

public class SettingsRepositoryHelper<T> {
    private static final Logger LOG = LoggerFactory.getLogger(SettingsRepositoryHelper.class);


    private final SettingsRepository<T> repository;
    private final Path location;
    private final String fileName;
    private final String editRole;
    private final SettingsRepositoryFactory<T> settingsRepositoryFactory;

    public SettingsRepositoryHelper(Path location, String fileName, String editRole,
            SettingsRepositoryFactory<T> settingsRepositoryFactory) {
        this.repository = 
                settingsRepositoryFactory.getSettingsRepository(new File(location.toFile(), fileName));
        this.location = location;
        this.fileName = fileName;
        this.editRole = editRole;
        this.settingsRepositoryFactory = settingsRepositoryFactory;
    }


    public SettingsRepository<T> getGlobalInstance() {
        return repository;
    }

    /**
     * Admins and unauthenticated threads read the shared file. For other callers, a per-user
     * repository is used only when its file already exists; otherwise the first existing group
     * file is tried, and if neither is found the shared file is read.
     */
    public SettingsRepository<T> getLoadInstance() {
        SettingsRepository<T> result = null;
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication != null && !RoleUtils.hasRole(authentication, "ROLE_ADMIN")) {
            result = getSettingsRepositoryByUserName(authentication);
            if (result == null || !result.fileExists()) {
                LOG.debug("Settings file {} by user name not found.", fileName);
                result = getSettingsRepositoryByUserGroup(authentication);
                if (result != null && !result.fileExists()) {
                    LOG.debug("Settings file {} by user group not found.", fileName);
                    result = null;
                }
            }
        }
        return result != null ? result : repository;
    }

    /**
     * Returns empty when nobody is authenticated or the caller lacks editRole. Admins write the
     * shared file. Other editors get their own user file, which need not exist yet, since a store
     * creates it.
     */
    public Optional<SettingsRepository<T>> getSaveInstance() {
        final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null || !authentication.isAuthenticated()) {
            return Optional.empty();
        }
        if (RoleUtils.hasRole(authentication, "ROLE_ADMIN")) {
            return Optional.of(repository);
        }
        String userName = AuthenticationTokenUtils.getUsername(authentication);
        if (userName != null && RoleUtils.hasRole(authentication, editRole)) {
            File file = new File(location.toFile(), userName + "_" + fileName);
            return Optional.of(settingsRepositoryFactory.getSettingsRepository(file));
        }
        // The valueOf argument is evaluated even when debug logging is off, and it throws
        // IllegalArgumentException if editRole is not the name of a Roles.AppRole constant.
        LOG.debug("Permission {} is absent for user: {}, settings file {}", 
                Roles.AppRole.valueOf(editRole).getRole(), userName, fileName);
        return Optional.empty();
    }

    /**
     * Builds the candidate without checking that its file exists, and returns null only when the
     * token yields no user name.
     */
    private SettingsRepository<T> getSettingsRepositoryByUserName(Authentication authentication) {
        String userName = AuthenticationTokenUtils.getUsername(authentication);
        SettingsRepository<T> ret = null;
        if (userName != null) {
            File file = new File(location.toFile(), userName + "_" + fileName);
            ret = settingsRepositoryFactory.getSettingsRepository(file);
        }
        return ret;
    }


    /**
     * A null or empty group list returns null at once. Otherwise groups are tried in list order
     * and the first existing file wins; for example, group rad with fileName hp.json gives
     * rad_g_hp.json.
     */
    private SettingsRepository<T> getSettingsRepositoryByUserGroup(Authentication authentication) {
        List<String> groups = AuthenticationTokenUtils.getUserGroups(authentication);

        if (groups != null && !groups.isEmpty()) {
            Optional<SettingsRepository<T>> settingsRepository = groups.stream()
                    .map(g -> settingsRepositoryFactory
                            .getSettingsRepository(new File(location.toFile(), g + "_g_" + fileName)))
                    .filter(SettingsRepository::fileExists).findFirst();
            if (settingsRepository.isPresent()) {
                return settingsRepository.get();
            } else {
                LOG.debug("Per-group file {} not found, user groups {}", fileName, groups);
            }
        }
        return null;
    }
}
