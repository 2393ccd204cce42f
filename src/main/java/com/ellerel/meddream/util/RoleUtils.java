package com.ellerel.meddream.util;

import com.ellerel.meddream.Roles;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

import java.util.List;

/**
 * Role checks on the authorities of the current (or a given) authentication.
 */
public final class RoleUtils {

    private RoleUtils() {
    }

    public static boolean hasRole(String role) {
        return hasRole(SecurityContextHolder.getContext().getAuthentication(), role);
    }

    public static boolean hasRole(Roles.AppRole role) {
        return hasRole(role.getSpringRole());
    }

    public static boolean hasRole(Authentication authentication, String role) {
        return authentication != null && authentication.getAuthorities().stream()
                .map(GrantedAuthority::getAuthority)
                .anyMatch(role::equals);
    }

    /**
     * The storage ids of the current user's ACCESSIBLE_STORAGE_ authorities; empty when none restricts them.
     */
    public static List<String> getAccessibleStorages() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null) {
            return List.of();
        }
        return authentication.getAuthorities().stream()
                .map(GrantedAuthority::getAuthority)
                .filter(authority -> authority != null && authority.startsWith(Roles.ACCESSIBLE_STORAGE_PREFIX))
                .map(authority -> authority.substring(Roles.ACCESSIBLE_STORAGE_PREFIX.length()))
                .toList();
    }
}
