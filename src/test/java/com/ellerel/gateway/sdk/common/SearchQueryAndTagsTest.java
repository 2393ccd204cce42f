package com.ellerel.gateway.sdk.common;

import com.ellerel.gateway.sdk.common.SearchAPI.Query;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Tags;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class SearchQueryAndTagsTest {

    @Test
    void builderCollectsFiltersFieldsAndSort() {
        Query query = new Query.Builder()
                .withFilter(Tags.PATIENT_ID, "P1")
                .withFilter(0x00100020, "P2")
                .withFilter(0x7777AAAA, "x")
                .withField(Tags.STUDY_DATE)
                .withField(Tags.STUDY_DATE)
                .withSort(Query.Order.asc(Tags.STUDY_DATE.getTag()))
                .withSort(Query.Order.desc(Tags.STUDY_DATE.getTag()))
                .build();

        assertThat(query.getFilters()).hasSize(2).containsEntry(0x00100020, "P2");
        assertThat(query.getTagsFilters()).containsEntry(Tags.PATIENT_ID, "P2");
        assertThat(query.getTagsFilters().keySet()).anySatisfy(tag -> assertThat(tag.getApiName()).isEqualTo("unknown"));
        assertThat(query.getFields()).containsExactly(0x00080020, 0x00080020);
        assertThat(query.getTagsFields()).containsExactly(Tags.STUDY_DATE);
        assertThat(query.getSort()).singleElement()
                .satisfies(order -> assertThat(order.type).isEqualTo(Query.Order.OrderType.ASC));
    }

    @Test
    void tagsAreFoundByTagAndByAnyOfTheirNames() {
        assertThat(Tags.getTagsByTag(0x0020000D)).isSameAs(Tags.STUDY_INSTANCE_UID);
        assertThat(Tags.getTagsByApiName("STUDY")).isSameAs(Tags.STUDY_INSTANCE_UID);
        assertThat(Tags.getTagsByApiName("accnum")).isSameAs(Tags.ACCESSION_NUMBER);
        assertThat(Tags.STUDY_INSTANCE_UID.getApiName()).isEqualTo("StudyInstanceUID");
        assertThat(Tags.getTagsByTag(0)).isNull();
        assertThat(Tags.getTagsByApiName("")).isNull();
        assertThat(Tags.getTagHexString(0x00080020)).isEqualTo("00080020");
    }

    @Test
    void extraParametersKeepNullValuesAndCopyShallowly() {
        ExtraParameters parameters = new ExtraParameters();
        parameters.addParameter(ExtraParameters.Parameter.STORAGE_ID, "s1");
        parameters.addParameter(ExtraParameters.Parameter.USERNAME, null);
        ExtraParameters copy = parameters.clone();
        copy.addParameter(ExtraParameters.Parameter.STORAGE_ID, "s2");

        assertThat(parameters.hasParameter(ExtraParameters.Parameter.USERNAME)).isTrue();
        assertThat(parameters.getParameter(ExtraParameters.Parameter.STORAGE_ID, String.class)).isEqualTo("s1");
        parameters.addParameters(copy);
        assertThat(parameters.getParameter(ExtraParameters.Parameter.STORAGE_ID)).isEqualTo("s2");
        assertThat(new ExtraParameters().isEmpty()).isTrue();
    }
}
