/*
 * Declares the authority strings for each application permission, an AppRole enum that pairs a
 * short name with each of those strings, and a Factory that maps short names back to enum
 * constants. A caller holding a short name such as "SEARCH" calls Factory.getRole to get the
 * AppRole, and that constant's toString yields the prefixed form "ROLE_SEARCH". The string
 * constants and the enum entries are kept in step by hand. Adding a permission means adding both a
 * constant and an enum entry, or Factory will not recognize the new short name.
 */
package com.ellerel.meddream;

import com.ellerel.meddream.exception.UncheckedException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

public class Roles {
    /**
     * Neither prefix has an AppRole entry, so passing either one to Factory.getRole throws.
     */
    public static final String TAG_VALUE_PREFIX = "TAG_VALUE_";
    public static final String ACCESSIBLE_STORAGE_PREFIX = "ACCESSIBLE_STORAGE_";
    public static final String ROLE_SEARCH = "ROLE_SEARCH";
    public static final String ROLE_EXPORT_ISO = "ROLE_EXPORT_ISO";
    public static final String ROLE_EXPORT_ARCH = "ROLE_EXPORT_ARCH";
    public static final String ROLE_FORWARD = "ROLE_FORWARD";
    public static final String ROLE_REPORT_VIEW = "ROLE_REPORT_VIEW";
    public static final String ROLE_REPORT_UPLOAD = "ROLE_REPORT_UPLOAD";
    public static final String ROLE_PATIENT_HISTORY = "ROLE_PATIENT_HISTORY";
    public static final String ROLE_ADMIN = "ROLE_ADMIN";
    public static final String ROLE_USER = "ROLE_USER";
    public static final String ROLE_HIS_USER = "ROLE_HIS_USER";
    public static final String ROLE_PACSONE_VIEW_ONLY_PUBLIC = "ROLE_PACSONE_VIEW_ONLY_PUBLIC";
    public static final String ROLE_UPLOAD_DICOM_LIBRARY = "ROLE_UPLOAD_DICOM_LIBRARY";
    public static final String ROLE_ANONYMOUS_VIEW = "ROLE_ANONYMOUS_VIEW";
    public static final String ROLE_DOCUMENT_VIEW = "ROLE_DOCUMENT_VIEW";
    public static final String ROLE_MANAGER = "ROLE_MANAGER";
    public static final String ROLE_BOUNDING_BOX_VIEW = "ROLE_BOUNDING_BOX_VIEW";
    public static final String ROLE_BOUNDING_BOX_EDIT = "ROLE_BOUNDING_BOX_EDIT";
    public static final String ROLE_FREE_DRAW_VIEW = "ROLE_FREE_DRAW_VIEW";
    public static final String ROLE_FREE_DRAW_EDIT = "ROLE_FREE_DRAW_EDIT";
    public static final String ROLE_SMART_DRAW_VIEW = "ROLE_SMART_DRAW_VIEW";
    public static final String ROLE_SMART_DRAW_EDIT = "ROLE_SMART_DRAW_EDIT";
    public static final String ROLE_LIVESHARE_GUEST = "ROLE_LIVESHARE_GUEST";
    public static final String ROLE_COPY_TO_DICOM = "ROLE_COPY_TO_DICOM";
    public static final String ROLE_USER_SETTINGS = "ROLE_USER_SETTINGS";
    public static final String ROLE_CLEAR_CACHE = "ROLE_CLEAR_CACHE";
    public static final String ROLE_SHORTCUTS_EDIT = "ROLE_SHORTCUTS_EDIT";
    public static final String ROLE_HANGING_PROTOCOLS_EDIT = "ROLE_HANGING_PROTOCOLS_EDIT";
    public static final String ROLE_KO_PR_EDIT = "ROLE_KO_PR_EDIT";
    public static final String ROLE_KO_PR_VIEW = "ROLE_KO_PR_VIEW";
    public static final String ROLE_3D_RENDERING = "ROLE_3D_RENDERING";
    public static final String ROLE_VIEW_PRIVATE = "ROLE_VIEW_PRIVATE";
	public static final String ROLE_UPLOAD_DICOM_FILES = "ROLE_UPLOAD_DICOM_FILES";

    /**
     * Lombok's Getter generates getRole and getSpringRole accessors for the two fields declared
     * below.
     */
    @Getter
    public enum AppRole {
        ROLE_SEARCH("SEARCH", Roles.ROLE_SEARCH),
        ROLE_EXPORT_ISO("EXPORT_ISO", Roles.ROLE_EXPORT_ISO),
        ROLE_EXPORT_ARCH("EXPORT_ARCH", Roles.ROLE_EXPORT_ARCH),
        ROLE_FORWARD("FORWARD", Roles.ROLE_FORWARD),
        ROLE_REPORT_VIEW("REPORT_VIEW", Roles.ROLE_REPORT_VIEW),
        ROLE_REPORT_UPLOAD("REPORT_UPLOAD", Roles.ROLE_REPORT_UPLOAD),
        ROLE_PATIENT_HISTORY("PATIENT_HISTORY", Roles.ROLE_PATIENT_HISTORY),
        ROLE_ADMIN("ADMIN", Roles.ROLE_ADMIN),
        ROLE_USER("USER", Roles.ROLE_USER),
        ROLE_HIS_USER("HIS_USER", Roles.ROLE_HIS_USER),
        ROLE_PACSONE_VIEW_ONLY_PUBLIC("PACSONE_VIEW_ONLY_PUBLIC", Roles.ROLE_PACSONE_VIEW_ONLY_PUBLIC),
        ROLE_UPLOAD_DICOM_LIBRARY("UPLOAD_DICOM_LIBRARY", Roles.ROLE_UPLOAD_DICOM_LIBRARY),
        /**
         * The constant name and the short name differ here: Factory.getRole("ANONYMOUS_VIEW")
         * returns ROLE_ANONYMIZE, while "ANONYMIZE" is not recognized.
         */
        ROLE_ANONYMIZE("ANONYMOUS_VIEW", Roles.ROLE_ANONYMOUS_VIEW),
        ROLE_DOCUMENT_VIEW("DOCUMENT_VIEW", Roles.ROLE_DOCUMENT_VIEW),
        ROLE_MANAGER("MANAGER", Roles.ROLE_MANAGER),
        ROLE_BOUNDING_BOX_VIEW("BOUNDING_BOX_VIEW", Roles.ROLE_BOUNDING_BOX_VIEW),
        ROLE_BOUNDING_BOX_EDIT("BOUNDING_BOX_EDIT", Roles.ROLE_BOUNDING_BOX_EDIT),
        ROLE_FREE_DRAW_VIEW("FREE_DRAW_VIEW", Roles.ROLE_FREE_DRAW_VIEW),
        ROLE_FREE_DRAW_EDIT("FREE_DRAW_EDIT", Roles.ROLE_FREE_DRAW_EDIT),
        ROLE_SMART_DRAW_VIEW("SMART_DRAW_VIEW", Roles.ROLE_SMART_DRAW_VIEW),
        ROLE_SMART_DRAW_EDIT("SMART_DRAW_EDIT", Roles.ROLE_SMART_DRAW_EDIT),
        ROLE_LIVESHARE_GUEST("LIVESHARE_GUEST", Roles.ROLE_LIVESHARE_GUEST),
        ROLE_COPY_TO_DICOM("COPY_TO_DICOM", Roles.ROLE_COPY_TO_DICOM),
        ROLE_USER_SETTINGS("USER_SETTINGS", Roles.ROLE_USER_SETTINGS),
        ROLE_CLEAR_CACHE("CLEAR_CACHE", Roles.ROLE_CLEAR_CACHE),
        ROLE_SHORTCUTS_EDIT("SHORTCUTS_EDIT", Roles.ROLE_SHORTCUTS_EDIT),
        ROLE_HANGING_PROTOCOLS_EDIT("HANGING_PROTOCOLS_EDIT", Roles.ROLE_HANGING_PROTOCOLS_EDIT),
        ROLE_KO_PR_EDIT("KO_PR_EDIT", Roles.ROLE_KO_PR_EDIT),
        ROLE_KO_PR_VIEW("KO_PR_VIEW", Roles.ROLE_KO_PR_VIEW),
        ROLE_3D_RENDERING("3D_RENDERING", Roles.ROLE_3D_RENDERING),
        ROLE_VIEW_PRIVATE("VIEW_PRIVATE", Roles.ROLE_VIEW_PRIVATE),
		ROLE_UPLOAD_DICOM_FILES("UPLOAD_DICOM_FILES", Roles.ROLE_UPLOAD_DICOM_FILES);

		/**
		 * role is the key Factory indexes by, and springRole is the string returned from toString.
		 */
		private final String role;
		private final String springRole;

		AppRole(String role, String springRole) {
            this.role = role;
            this.springRole = springRole;
        }

        /**
         * Returning springRole means ROLE_ANONYMIZE prints as "ROLE_ANONYMOUS_VIEW" rather than
         * its enum name, so a constant can stand in wherever the authority string is expected.
         */
        @Override
        public String toString() {
            return springRole;
        }
    }

    public static class Factory {
        /**
         * Filled once in the static block below and not changed afterwards. Every short name in
         * AppRole is distinct, so no put overwrites another entry.
         */
        private static final Map<String, AppRole> roles = new HashMap<>();

        static {
            // Indexes by the short name rather than the enum name, so "SEARCH" resolves but
            // "ROLE_SEARCH" does not.
            Arrays.stream(AppRole.values()).forEach(role -> roles.put(role.role, role));
        }
        private Factory() {
        }

        /**
         * Exact, case-sensitive lookup. "search", null or any unknown name throws
         * UncheckedException with the name in the message instead of returning null.
         */
        public static AppRole getRole(String role) {
            AppRole appRole = roles.get(role);
            if (appRole != null) {
                return appRole;
            }
            throw new UncheckedException("Unrecognized role '" + role + "'");
        }
    }
}
