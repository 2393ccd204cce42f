/*
 * A node of a CAD content tree: text and code attributes plus lists of child contents, SOP
 * references, measured values and referenced item ids. Instances are made only through Builder,
 * and every field starts as an empty string or an immutable empty list, so getters never return
 * null. Each setter maps blank text to an empty string and null or empty lists to the empty list,
 * and copies non-empty lists.
 */
package com.ellerel.meddream.model.resource.cad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Getter;
import lombok.ToString;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Getter
@ToString
public final class Content {

    private String relationshipType = "";
    private String valueType = "";
    private String contentContinuity = "";
    private String textValue = "";
    private String graphicType = "";
    /**
     * Collections.emptyList is immutable, so a list taken from a getter can only be added to when
     * a setter stored a copied list.
     */
    private List<Double> graphicData = Collections.emptyList();
    private List<Concept> conceptNameCode = Collections.emptyList();
    private List<Concept> conceptCode = Collections.emptyList();
    /**
     * Child nodes of this same type, which lets contents nest to any depth.
     */
    private List<Content> contents = Collections.emptyList();
    private List<SOPReference> sopReferences = Collections.emptyList();
    private List<MeasuredValue> measuredValues = Collections.emptyList();
    private List<Long> referencedContentItemId = Collections.emptyList();

    private Content() { }

    /**
     * Each Builder wraps one new Content; setters return the builder for chaining and can be
     * called in any order or repeatedly, with the last call winning.
     */
    public static class Builder {
        private Content content;

        public Builder() {
            content = new Content();
        }

        public Builder setRelationshipType(String relationshipType) {
            content.relationshipType = StringUtils.hasText(relationshipType) ? relationshipType : "";
            return this;
        }

        public Builder setValueType(String valueType) {
            content.valueType = StringUtils.hasText(valueType) ? valueType : "";
            return this;
        }

        public Builder setContentContinuity(String contentContinuity) {
            content.contentContinuity = StringUtils.hasText(contentContinuity) ? contentContinuity : "";
            return this;
        }

        public Builder setTextValue(String textValue) {
            content.textValue = StringUtils.hasText(textValue) ? textValue : "";
            return this;
        }

        public Builder setGraphicType(String graphicType) {
            content.graphicType = StringUtils.hasText(graphicType) ? graphicType : "";
            return this;
        }

        public Builder setGraphicData(List<Double> graphicData) {
            // An empty input is not copied but replaced by the shared empty list, so an empty
            // ArrayList passed in yields Collections.emptyList, while a list of two points is
            // copied into a fresh ArrayList.
            content.graphicData = CollectionUtils.isEmpty(graphicData) ? Collections.emptyList() : new ArrayList<>(graphicData);
            return this;
        }

        public Builder setConceptNameCode(List<Concept> conceptNameCode) {
            content.conceptNameCode = CollectionUtils.isEmpty(conceptNameCode) ? Collections.emptyList() : new ArrayList<>(conceptNameCode);
            return this;
        }

        public Builder setConceptCode(List<Concept> conceptCode) {
            content.conceptCode = CollectionUtils.isEmpty(conceptCode) ? Collections.emptyList() : new ArrayList<>(conceptCode);
            return this;
        }

        public Builder setContents(List<Content> contents) {
            content.contents = CollectionUtils.isEmpty(contents) ? Collections.emptyList() : new ArrayList<>(contents);
            return this;
        }

        public Builder setSopReferences(List<SOPReference> sopReferences) {
            content.sopReferences = CollectionUtils.isEmpty(sopReferences) ? Collections.emptyList() : new ArrayList<>(sopReferences);
            return this;
        }

        public Builder setMeasuredValues(List<MeasuredValue> measuredValues) {
            content.measuredValues = CollectionUtils.isEmpty(measuredValues) ? Collections.emptyList() : new ArrayList<>(measuredValues);
            return this;
        }

        public Builder setReferencedContentItemId(List<Long> referencedContentItemId) {
            content.referencedContentItemId = CollectionUtils.isEmpty(referencedContentItemId) ? Collections.emptyList() : new ArrayList<>(referencedContentItemId);
            return this;
        }

        /**
         * Hands back the wrapped instance itself, so a builder reused after build alters the
         * returned node.
         */
        public Content build() {
            return content;
        }
    }

}
