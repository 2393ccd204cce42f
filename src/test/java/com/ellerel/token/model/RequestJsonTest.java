package com.ellerel.token.model;

import com.ellerel.token.model.v1.Item;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.assertj.core.api.Assertions.assertThat;

class RequestJsonTest {

    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    void v1RequestLeavesNullsOutAndReadsBack() throws Exception {
        com.ellerel.token.model.v1.Request request = new com.ellerel.token.model.v1.Request();
        Item item = new Item();
        item.setStudies(new Item.Studies("1.2.3", "pacs"));
        request.setItems(List.of(item));
        request.setRestrictions(new com.ellerel.token.model.v1.Request.Restrictions.Builder()
                .withSeries(new com.ellerel.token.model.v1.Request.Restrictions.Series("1.2.3", List.of("1.2.3.4")))
                .build());

        String json = mapper.writeValueAsString(request);
        assertThat(json).contains("\"version\":1").doesNotContain("history").doesNotContain("permissions")
                .contains("\"restrictions\":{\"patient\":null,\"series\":[{\"study\":\"1.2.3\"");

        com.ellerel.token.model.v1.Request read = mapper.readValue(json, com.ellerel.token.model.v1.Request.class);
        assertThat(read.getVersion()).isEqualTo(1);
        assertThat(read.getItems()).containsExactly(item);
        assertThat(read.getRestrictions()).isEqualTo(request.getRestrictions());
    }

    @Test
    void v4RequestCarriesV3FieldsAndPluginConfigurations() throws Exception {
        com.ellerel.token.model.v4.Request request = new com.ellerel.token.model.v4.Request(List.of(
                new com.ellerel.token.model.v4.Request.PluginConfiguration("plugin", List.of(new Parameter("key", "value")))));
        request.setUser("doctor");
        request.setPermissions(List.of("EXPORT_ISO"));

        String json = mapper.writeValueAsString(request);
        assertThat(json).contains("\"version\":4", "\"user\":\"doctor\"", "\"pluginName\":\"plugin\"").doesNotContain("null");

        com.ellerel.token.model.v4.Request read = mapper.readValue(json, com.ellerel.token.model.v4.Request.class);
        assertThat(read.getVersion()).isEqualTo(4);
        assertThat(read.getUser()).isEqualTo("doctor");
        assertThat(read.getPermissions()).containsExactly("EXPORT_ISO");
        assertThat(read.getPluginConfigurations()).isEqualTo(request.getPluginConfigurations());
    }
}
