package com.ellerel.pacs.gateway.plugin.pacsone;

import com.ellerel.gateway.sdk.common.Configuration;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings of one PacsOne storage. The DBMS is told by the JDBC URL: PostgreSQL gets the
 * PostgreSQL study and patient entities, every other DBMS the MySQL ones.
 */
@Getter
public class PluginConfiguration implements Configuration {

    private static final Logger LOG = LoggerFactory.getLogger(PluginConfiguration.class);

    public static final String PLUGIN_TYPE = "PacsOne";

    private String id;
    private String url;
    private String username;
    private String password = "";
    private String mappedStorageLocation;
    private String encoding = "";
    private String encodingTo = "";
    private String connectionInitSql = "";
    private boolean dicomPersonName = true;
    private String defaultStartDate = "";
    private String defaultEndDate = "";
    private List<String> strictFilterByAETs = List.of();
    private Boolean useModalityAggregation = true;
    private boolean optimized;
    private boolean strictUserAetIsEnabled;
    private boolean strictGroupAetIsEnabled;
    private boolean studyStructureCountersEnabled;
    private boolean postgreSql;
    private boolean searchApiEnabled;
    private boolean imageApiEnabled;
    private boolean forwardApiEnabled;

    @Override
    public void init(Properties configuration) {
        id = getPropertyIgnoreCase(configuration, "id", "");
        url = getPropertyIgnoreCase(configuration, "url", "");
        username = getPropertyIgnoreCase(configuration, "username", "");
        password = getPropertyIgnoreCase(configuration, "password", "");
        mappedStorageLocation = getPropertyIgnoreCase(configuration, "mappedStorageLocation", "");
        encoding = getPropertyIgnoreCase(configuration, "encoding", "");
        encodingTo = getPropertyIgnoreCase(configuration, "encodingTo", "");
        connectionInitSql = getPropertyIgnoreCase(configuration, "connectionInitSql", "");
        dicomPersonName = Boolean.parseBoolean(getPropertyIgnoreCase(configuration, "dicomPersonName", Boolean.TRUE.toString()));
        defaultStartDate = getPropertyIgnoreCase(configuration, "defaultStartDate", "");
        defaultEndDate = getPropertyIgnoreCase(configuration, "defaultEndDate", "");
        // A comma separated list; blank items are dropped, so an empty value gives an empty list.
        strictFilterByAETs = Arrays.stream(getPropertyIgnoreCase(configuration, "strictFilterByAETs", "").split(","))
                .map(String::trim)
                .filter(aet -> !aet.isEmpty())
                .toList();
        useModalityAggregation = Boolean.parseBoolean(getPropertyIgnoreCase(configuration, "useModalityAggregation", Boolean.TRUE.toString()));
        optimized = Boolean.parseBoolean(getPropertyIgnoreCase(configuration, "optimized", Boolean.FALSE.toString()));
        strictUserAetIsEnabled = Boolean.parseBoolean(getPropertyIgnoreCase(configuration, "strictUserAetIsEnabled", Boolean.FALSE.toString()));
        strictGroupAetIsEnabled = Boolean.parseBoolean(getPropertyIgnoreCase(configuration, "strictGroupAetIsEnabled", Boolean.FALSE.toString()));
        studyStructureCountersEnabled = Boolean.parseBoolean(getPropertyIgnoreCase(configuration, "studyStructureCountersEnabled", Boolean.FALSE.toString()));
        postgreSql = url.contains("jdbc:postgresql");

        searchApiEnabled = Boolean.parseBoolean(getPropertyIgnoreCase(configuration, "searchApiEnabled", Boolean.TRUE.toString()));
        imageApiEnabled = Boolean.parseBoolean(getPropertyIgnoreCase(configuration, "imageApiEnabled", Boolean.TRUE.toString()));
        forwardApiEnabled = Boolean.parseBoolean(getPropertyIgnoreCase(configuration, "forwardApiEnabled", Boolean.FALSE.toString()));

        if (CommonUtil.isEmpty(url)) {
            LOG.error("Missing database connection address parameter 'url'");
            throw new PacsOnePluginException("Missing database connection address parameter 'url'");
        }
        if (CommonUtil.isEmpty(username)) {
            LOG.error("Missing database connection user name parameter 'username'");
            throw new PacsOnePluginException("Missing database connection user name parameter 'username'");
        }
        if (CommonUtil.isEmpty(password)) {
            LOG.error("Missing database connection user password parameter 'password'");
            throw new PacsOnePluginException("Missing database connection user password parameter 'password'");
        }
    }

    /**
     * HQL name of the study entity for this DBMS.
     */
    public String getStudyEntity() {
        return postgreSql ? "StudyPostgreSqlEntity" : "StudyMySqlEntity";
    }

    /**
     * HQL name of the patient entity for this DBMS.
     */
    public String getPatientEntity() {
        return postgreSql ? "PatientPostgreSqlEntity" : "PatientMySqlEntity";
    }

    @Override
    public boolean isEventApiEnabled() {
        return false;
    }

    @Override
    public boolean isStorageApiEnabled() {
        return false;
    }

    @Override
    public boolean isDocumentApiEnabled() {
        return false;
    }

    // the password itself is not printed, only whether it is set
    @Override
    public String toString() {
        return "{id='" + id + "', url='" + url + "', username='" + username + "', password=" + !password.isEmpty()
                + ", mappedStorageLocation='" + mappedStorageLocation + "', encoding='" + encoding + "', encodingTo='"
                + encodingTo + "', dicomPersonName=" + dicomPersonName + ", defaultStartDate='" + defaultStartDate
                + "', defaultEndDate='" + defaultEndDate + "', strictFilterByAETs=" + strictFilterByAETs
                + ", useModalityAggregation=" + useModalityAggregation + ", optimized=" + optimized
                + ", strictUserAetIsEnabled=" + strictUserAetIsEnabled + ", strictGroupAetIsEnabled="
                + strictGroupAetIsEnabled + ", studyStructureCountersEnabled=" + studyStructureCountersEnabled
                + ", searchApiEnabled=" + searchApiEnabled + ", imageApiEnabled=" + imageApiEnabled
                + ", forwardApiEnabled=" + forwardApiEnabled + ", connectionInitSql='" + connectionInitSql + "'}";
    }
}
