/*
 * Rejects SOP class UIDs that are black-listed in the system file settings or listed in the
 * bundled unsupported_sop_classes.csv resource. Spring fills both maps once in afterPropertiesSet,
 * so isAcceptable must run only after initialisation. assertAcceptable turns a rejection into a
 * NotAcceptableSopClassException.
 */
package com.ellerel.meddream.cache.service;

import com.ellerel.meddream.Constants;
import com.ellerel.meddream.api.SystemSettingsService;
import com.ellerel.meddream.exception.NotAcceptableSopClassException;
import com.ellerel.meddream.model.resource.SystemFileSettingsResource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;

@Service
public class SoapAcceptanceValidator implements InitializingBean {

    /**
     * Both maps are keyed by UID. Each value only wraps the same UID, so only the keys are
     * consulted.
     */
    protected Map<String, UnsupportedSopClass> unsupportedSoapClasses;
    protected Map<String, UnsupportedSopClass> blackListedSoapClasses;

    private static final Pattern PATTERN = Pattern.compile(";");
    private final SystemSettingsService systemSettingsService;


    public SoapAcceptanceValidator(SystemSettingsService systemSettingsService) {
        this.systemSettingsService = systemSettingsService;
    }

    @Override
    public void afterPropertiesSet() throws IOException {
        blackListedSoapClasses = new HashMap<>();
        SystemFileSettingsResource systemFileSettingsResource = systemSettingsService.loadFileSettings();

        // The black list returned by the settings must not be null. A duplicate entry simply
        // overwrites the earlier one.
        if(!systemFileSettingsResource.getBlackListedSopClasses().isEmpty()) {
            for(String blackListedSoapClass: systemFileSettingsResource.getBlackListedSopClasses()) {
                blackListedSoapClasses.put(blackListedSoapClass, new UnsupportedSopClass(blackListedSoapClass));
            }
        }
        unsupportedSoapClasses = new HashMap<>();
        // The CSV is loaded through the context class loader and must be on the classpath; a
        // missing resource gives a null stream, and building the reader from it fails.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(Thread.currentThread().getContextClassLoader().getResourceAsStream("unsupported_sop_classes.csv"), Constants.DEFAULT_CHARSET))) {

            // Each non-blank line is split on ";", and the second field is the UID; for example
            // "Name;1.2.3" gives the key "1.2.3". A line with fewer than two fields, or a repeated
            // UID (Collectors.toMap throws on duplicates), makes initialisation fail.
            unsupportedSoapClasses = in.lines()
                    .filter(line -> !StringUtils.isEmpty(line.trim()))
                    .map(line -> PATTERN.split(line))
                    .map(strings -> new UnsupportedSopClass(strings[1]))
                    .collect(Collectors.toMap(UnsupportedSopClass::getUid, v -> v));
        }

    }

    public boolean isAcceptable(String soapClassUID) {
        return !unsupportedSoapClasses.containsKey(soapClassUID) && !blackListedSoapClasses.containsKey(soapClassUID);
    }

   public void assertAcceptable(String soapClassUID) {

        if (!isAcceptable(soapClassUID)) {
            throw new NotAcceptableSopClassException(soapClassUID);
        }
    }

    /**
     * Value type whose equality and hash code depend only on the UID.
     */
    public static class UnsupportedSopClass {
        String uid;

        public UnsupportedSopClass(String uid) {
            this.uid = uid;
        }

        public String getUid() {
            return uid;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            UnsupportedSopClass that = (UnsupportedSopClass) o;
            return Objects.equals(uid, that.uid);
        }

        @Override
        public int hashCode() {
            return Objects.hash(uid);
        }
    }
}
