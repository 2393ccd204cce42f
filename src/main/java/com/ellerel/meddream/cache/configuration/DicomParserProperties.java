/*
 * Carries the parser options: default charset handling, flags for overlays, dictionary lookup and
 * parsing, extra private tags, and custom UIDs. Spring binds the fields through the Lombok setters
 * and then calls afterPropertiesSet, which pushes the bound UID lists into the toolkit's
 * process-wide configuration.
 */
package com.ellerel.meddream.cache.configuration;

import com.garberex.dicom.JdtUids;
import com.ellerel.toolkit.jdt.configuration.JdtConfig;
import com.ellerel.toolkit.jdt.model.PrivateTag;

import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

/**
 * Bound from com.ellerel.dicom-parser.*. Once bound, the custom UIDs are registered globally with
 * JdtConfig.
 */
@Validated
@ConfigurationProperties(prefix = "com.ellerel.dicom-parser")
@Getter
@Setter
public class DicomParserProperties implements InitializingBean {

    private String defaultCharset;
    /**
     * Validation rejects a null value after binding; it defaults to false.
     */
    @NotNull
    private Boolean defaultCharsetOverride = false;
    private Boolean builtInOverlayEnabled = true;
    private Boolean useJdtLookupDDict = true;
    private Boolean parseUNasILE = true;
    private List<PrivateTag> additionalPrivateTags = new ArrayList<>();
    /**
     * Three custom SOP class UIDs are present by default; configuring this property replaces the
     * whole list instead of adding to it.
     */
    private List<JdtUids.CustomUid> customSopClasses = List.of(
            new JdtUids.CustomUid("1.2.276.0.50.1.2", "VisusILE", "VISUS Implicit VR Little Endian"),
            new JdtUids.CustomUid("1.2.276.0.50.1.2.1", "VisusELE", "VISUS Explicit VR Little Endian"),
            new JdtUids.CustomUid("1.2.276.0.50.1.2.2", "VisusEBE", "VISUS Explicit VR Big Endian"));
    private List<JdtUids.CustomUid> customTransferSyntaxes = new ArrayList<>();

    @Override
    public void afterPropertiesSet() {
        // Runs after binding, so the toolkit knows the custom UIDs only once this bean has been
        // created.
        JdtConfig.addCustomUids(customSopClasses, customTransferSyntaxes);
    }
}
