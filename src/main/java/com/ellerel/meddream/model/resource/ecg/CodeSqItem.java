/*
 * Holds one coded entry: a code value, coding scheme and meaning, each defaulting to an empty
 * string. It also carries a mismatch flag, which Annotations reads to mark a value that may be
 * incorrect.
 */
package com.ellerel.meddream.model.resource.ecg;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CodeSqItem {
    private String codeValue = "";
    private String codingScheme = "";
    private String codeMeaning = "";
    /**
     * The three-argument constructor leaves this flag false.
     */
    private boolean codeDoNotMatch = false;

    public CodeSqItem() {
    }

    public CodeSqItem(String codeValue, String codingScheme, String codeMeaning) {
        this.codeValue = codeValue;
        this.codingScheme = codingScheme;
        this.codeMeaning = codeMeaning;
    }

    @Override
    public String toString() {
        return "CodeSqItem{" +
                "codeValue='" + codeValue + '\'' +
                ", codingScheme='" + codingScheme + '\'' +
                ", codeMeaning='" + codeMeaning + '\'' +
                '}';
    }
}
