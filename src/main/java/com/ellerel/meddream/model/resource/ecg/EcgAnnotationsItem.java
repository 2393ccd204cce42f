/*
 * Holds one annotation ready for display: a label, value text, leads and a flag. The value text
 * may contain parenthesized placeholders. parseValues collects them into values, updateValue
 * replaces a placeholder whose alternatives match a code, and cleanNonExistingValues strips
 * whatever is left. parseValues must run first, or updateValue finds nothing to replace.
 */
package com.ellerel.meddream.model.resource.ecg;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

@Getter
@Setter
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class EcgAnnotationsItem {
    private String label = "";
    private String value = "";
    private Set<String> leads = new HashSet<>();
    private boolean valueCanBeIncorrect = false;
    /**
     * Holds the placeholders not yet resolved; JsonIgnore keeps the list out of the output.
     */
    @JsonIgnore
    private List<ParsedValue> values = new ArrayList<>();

    public EcgAnnotationsItem() {
    }

    public EcgAnnotationsItem(String label, String value, boolean valueCanBeIncorrect) {
        this.label = label;
        this.value = value;
        this.valueCanBeIncorrect = valueCanBeIncorrect;
    }

    public EcgAnnotationsItem(String label, String value, Set<String> leads, boolean valueCanBeIncorrect) {
        this.label = label;
        this.value = value;
        this.leads = leads;
        this.valueCanBeIncorrect = valueCanBeIncorrect;
    }

    public void parseValues() {
        if (!this.value.isBlank()) {
            // For value "HR (HR;heart rate) bpm" this yields the placeholder "HR;heart rate" with
            // alternatives "HR" and "heart rate". If the text has no parenthesized part, the
            // result is null and nothing is added.
            String[] codes = StringUtils.substringsBetween(this.value, "(", ")");
            if (codes == null) {
                return;
            }
            for (String code : codes) {
                String[] codeAlternatives = code.split(";");
                // A placeholder made only of separators, such as "(;)", splits into an empty array
                // and is skipped.
                if (codeAlternatives.length > 0) {
                    this.values.add(new ParsedValue(Arrays.asList(codeAlternatives), code));
                }
            }
        }
    }

    /**
     * Compares, ignoring case, against both the code value and the code meaning of name, and
     * resolves at most one placeholder per call. It returns immediately after removing from values
     * because the list is being iterated. A null name returns false.
     */
    public boolean updateValue(CodeSqItem name, String newValue) {
        if (name == null) {
            return false;
        }
        for (ParsedValue item : values) {
            for (String itemValue : item.values) {
                if (itemValue.equalsIgnoreCase(name.getCodeValue()) || itemValue.equalsIgnoreCase(name.getCodeMeaning())) {
                    // Every occurrence of that placeholder, parentheses included, becomes
                    // newValue.
                    this.value = this.value.replace("(" + item.placeholder + ")", newValue);
                    this.values.remove(item);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Example: "QT (QT) ms" becomes "QT  ms" when that placeholder was never resolved.
     */
    public void cleanNonExistingValues() {
        this.values.forEach(item -> this.value = this.value.replace("(" + item.placeholder + ")", ""));
        this.values.clear();
    }

    /**
     * Merges into the current set, so labels already present are not duplicated.
     */
    public void updateLeads(Set<String> leads) {
        this.leads.addAll(leads);
    }

    @Override
    public String toString() {
        return "EcgAnnotationsItem{" +
                "label='" + label + '\'' +
                ", value='" + value + '\'' +
                ", leads=" + leads +
                ", valueCanBeIncorrect=" + valueCanBeIncorrect +
                '}';
    }

    private record ParsedValue(List<String> values, String placeholder) {
    }
}
