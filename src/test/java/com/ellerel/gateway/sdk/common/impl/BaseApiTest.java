package com.ellerel.gateway.sdk.common.impl;

import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.PacsGatewayException;
import org.junit.jupiter.api.Test;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class BaseApiTest {

    public static class TestConfiguration implements Configuration {
        boolean searchEnabled;

        public boolean isStorageApiEnabled() { return false; }
        public boolean isSearchApiEnabled() { return searchEnabled; }
        public boolean isEventApiEnabled() { return false; }
        public boolean isImageApiEnabled() { return false; }
        public boolean isForwardApiEnabled() { return false; }
        public boolean isDocumentApiEnabled() { return false; }
        public void init(Properties properties) {
            searchEnabled = Boolean.parseBoolean(getPropertyIgnoreCase(properties, "SEARCH", "true"));
        }
    }

    static class TestApi extends BaseSearchApi {
        public String getType() { return "test"; }
        public String getName() { return "Search API"; }
        public boolean isApiEnabled(Configuration configuration) { return configuration.isSearchApiEnabled(); }
        Configuration configurationOf(ExtraParameters parameters) { return getConfiguration(parameters); }
    }

    private static Properties storage(String id, String type, String search) {
        Properties properties = new Properties();
        properties.setProperty("id", id);
        properties.setProperty("type", type);
        properties.setProperty("search", search);
        return properties;
    }

    @Test
    void takesOnlyEnabledPropertySetsOfItsOwnType() {
        Map<String, Properties> map = new LinkedHashMap<>();
        map.put("a", storage("a", "test", "true"));
        map.put("b", storage("b", "other", "true"));
        map.put("c", storage("c", "test", "false"));
        TestApi api = new TestApi();
        api.configure(map, new TestConfiguration());

        assertThat(api.isAcceptableStorageId("a")).isTrue();
        assertThat(api.isAcceptableStorageId("b")).isFalse();
        assertThat(api.isAcceptableStorageId("c")).isFalse();
        ExtraParameters parameters = new ExtraParameters();
        parameters.addParameter(ExtraParameters.Parameter.STORAGE_ID, "a");
        assertThat(api.configurationOf(parameters)).isInstanceOf(TestConfiguration.class);
    }

    @Test
    void refusesAStorageIdConfiguredTwice() {
        Map<String, Properties> map = new LinkedHashMap<>();
        map.put("first", storage("same", "test", "true"));
        map.put("second", storage("same", "test", "true"));

        assertThatThrownBy(() -> new TestApi().configure(map, new TestConfiguration()))
                .isInstanceOf(PacsGatewayException.class)
                .hasMessageContaining("already configured for storage same");
    }
}
