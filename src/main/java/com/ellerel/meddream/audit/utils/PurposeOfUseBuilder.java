/*
 * Builds a PurposeOfUse code for event identification from a code, its code system name and
 * original text, all fixed in the constructor. Each build call returns a new object from a new
 * ObjectFactory carrying those three strings.
 */
package com.ellerel.meddream.audit.utils;

import com.ellerel.meddream.audit.model.generated.dicom.EventIdentificationContents;
import com.ellerel.meddream.audit.model.generated.dicom.ObjectFactory;

public class PurposeOfUseBuilder {

    private final String csdCode;
    private final String codeSystemName;
    private final String originalText;
    private String displayName;

    public PurposeOfUseBuilder(String csdCode, String codeSystemName, String originalText) {
        this.csdCode = csdCode;
        this.codeSystemName = codeSystemName;
        this.originalText = originalText;
    }

    public EventIdentificationContents.PurposeOfUse build() {

        final ObjectFactory factory = new ObjectFactory();

        final EventIdentificationContents.PurposeOfUse contentsPurposeOfUse = factory.createEventIdentificationContentsPurposeOfUse();

        // Values pass through unchanged, so null arguments become null fields.
        contentsPurposeOfUse.setCsdCode(csdCode);
        contentsPurposeOfUse.setCodeSystemName(codeSystemName);
        contentsPurposeOfUse.setOriginalText(originalText);
        return contentsPurposeOfUse;
    }
}
