/*
 * Describes a matching rule: lists of accepted name code values and name meanings, paired with a
 * unit code value. The two match methods compare a string, ignoring case, against every entry in
 * their list. The setters take Object, so input can supply either one string or a list.
 */
package com.ellerel.meddream.model.resource.ecg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@ToString
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
public class EcgAnnotationsSettingsSchemeItem {
    private List<String> nameCodeValue = new ArrayList<>();
    private List<String> nameCodeMeaning = new ArrayList<>();
    private String unitCodeValue = "";

    public EcgAnnotationsSettingsSchemeItem(String nameCodeValue, String nameCodeMeaning, String unitCodeValue) {
        this.nameCodeValue.add(nameCodeValue);
        this.nameCodeMeaning.add(nameCodeMeaning);
        this.unitCodeValue = unitCodeValue;
    }

    /**
     * Copies the given meanings into this item's own list.
     */
    public EcgAnnotationsSettingsSchemeItem(String nameCodeValue, List<String> nameCodeMeaning, String unitCodeValue) {
        this.nameCodeValue.add(nameCodeValue);
        this.nameCodeMeaning.addAll(nameCodeMeaning);
        this.unitCodeValue = unitCodeValue;
    }

    public boolean valueTheSame(String value) {
        return this.nameCodeValue.stream().anyMatch(item -> item.equalsIgnoreCase(value));
    }

    public void setNameCodeValue(Object nameCodeValue) {
        setCodeList(this.nameCodeValue, nameCodeValue);
    }

    public boolean nameTheSame(String name) {
        return this.nameCodeMeaning.stream().anyMatch(item -> item.equalsIgnoreCase(name));
    }

    public void setNameCodeMeaning(Object nameCodeMeaning) {
        setCodeList(this.nameCodeMeaning, nameCodeMeaning);
    }

    /**
     * A list replaces the current contents and a string is appended to them. Any other type,
     * including null, leaves the list unchanged.
     */
    public void setCodeList(List<String> itemsList, Object itemValue) {
        if (itemValue instanceof List<?> nameList) {
            itemsList.clear();
            itemsList.addAll((Collection<? extends String>) nameList);
        } else if (itemValue instanceof String value) {
            itemsList.add(value);
        }
    }
}
