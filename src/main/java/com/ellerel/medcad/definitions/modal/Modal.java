/*
 * Holds a modal dialog's title, close and submit button translation keys, and a wide-layout flag.
 * Shorter constructors chain to the full one.
 */
package com.ellerel.medcad.definitions.modal;

import lombok.Data;

@Data
public class Modal {
    public Modal(String titleTranslation, String closeButtonTranslationTitle) {
        // The submit title defaults to an empty string.
        this(titleTranslation, closeButtonTranslationTitle, "");
    }

    public Modal(String titleTranslation, String closeButtonTranslationTitle, String submitButtonTranslationTitle) {
        // Wide mode defaults to false.
        this(titleTranslation, closeButtonTranslationTitle, submitButtonTranslationTitle, false);
    }

    /**
     * The arguments take the close title before the submit title, an order unlike the field order
     * below.
     */
    public Modal(String titleTranslation, String closeButtonTranslationTitle, String submitButtonTranslationTitle, boolean wideMode) {
        this.titleTranslation = titleTranslation;
        this.closeButtonTranslationTitle = closeButtonTranslationTitle;
        this.submitButtonTranslationTitle = submitButtonTranslationTitle;
        this.wideMode = wideMode;
    }

    private String titleTranslation;
    private String submitButtonTranslationTitle;
    private String closeButtonTranslationTitle;
    private boolean wideMode;
}
