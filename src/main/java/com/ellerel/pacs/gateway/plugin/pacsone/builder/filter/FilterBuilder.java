/*
 * Turns a map of search tags into query WHERE fragments, each with its named bind values. Each
 * setter reads one tag, adds a bracketed condition to the filters list and stores its value under
 * the placeholder name. Some setters also set the need flags that tell the caller which joined
 * aliases (series, instance, AE assignment) the query must declare. build() joins the fragments
 * with AND, and getParameters() gives the values the caller must bind. Subclasses supply the
 * text-field setters. hasNotImplemented is a separate check on the same tags.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder.filter;

import static com.ellerel.gateway.sdk.common.model.Tags.*;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginExtraParameters;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.BaseBuilder;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Getter
public abstract class FilterBuilder extends BaseBuilder {
    private static final Logger LOG = LoggerFactory.getLogger(FilterBuilder.class);

    public static final Pattern SPLIT_BY_SPACE = Pattern.compile("\\s+");
    /**
     * Tags that hasNotImplemented counts as searchable; any tag outside this list and IGNORED_TAGS
     * makes it return true.
     */
    public static final List<Tags> SUPPORTED_TAGS = Collections.unmodifiableList(Arrays.asList(
            TRANSFER_SYNTAX_UID,
            STUDY_INSTANCE_UID,
            STUDY_ID,
            SOP_INSTANCE_UID,
            SERIES_INSTANCE_UID,
            STUDY_DATE,
            MODALITY,
            MODALITIES_IN_STUDY,
            STRICT_ACCESSION_NUMBER,
            STRICT_PATIENT_ID,
            PATIENT_NAME,
            PATIENT_ID,
            STUDY_DESCRIPTION,
            ACCESSION_NUMBER,
            SOURCE_AE_TITLE,
            SERIES_DESCRIPTION));

    /**
     * Tags that are tolerated but produce no filter; if only these are present, hasNotImplemented
     * still rejects the search.
     */
    public static final List<Tags> IGNORED_TAGS = Collections.singletonList(NON_DICOM_FOLDER_STUDY_UID);

    public static final String PATIENT_ID_KEY = "patientId";

    /**
     * Fragments kept in insertion order; build() joins them with AND.
     */
    private final List<String> filters = new LinkedList<>();
    /**
     * Keys must match the :name placeholders used in the fragments; putting an existing key again
     * overwrites its value, and insertion order is kept for binding.
     */
    private final Map<String, Object> parameters = new LinkedHashMap<>();
    /**
     * Input criteria. clear() does not reset them; only setFilterTags replaces them.
     */
    private final Map<Tags, Object> filterTags = new HashMap<>();

    protected FilterBuilder(final PluginConfiguration config, final boolean postgreSql) {
        super(config, postgreSql);
    }

    public Object getFilterTag(final Tags item) {
        return filterTags.get(item);
    }

    public FilterBuilder setFilterTags(final Map<Tags, Object> filterTags) {
        // Emptying the map first keeps tags from an earlier search from leaking into this one;
        // entries are copied, so later changes to the caller's map have no effect.
        this.filterTags.clear();
        this.filterTags.putAll(filterTags);

        return this;
    }

    public String getEncodeFrom() {
        return getConfig().getEncodingTo();
    }

    public String getEncodeTo() {
        return getConfig().getEncoding();
    }

    /**
     * STUDY_DATE is read as "from-to", and a missing side falls back to the configured default.
     * For example, "-20201231" splits into ["", "20201231"], so the start comes from the default.
     * A single "20200101" gives only index 0, so the end comes from the default.
     */
    public FilterBuilder setDate() {
        final String value = getTagString(STUDY_DATE).trim();
        String dateFrom = CommonUtil.getString(getConfig().getDefaultStartDate());
        String dateTo = CommonUtil.getString(getConfig().getDefaultEndDate());

        // No tag value and no defaults means no date condition at all.
        if (value.isEmpty() && dateFrom.isEmpty() && dateTo.isEmpty()) {
            return this;
        }

        if (!value.isEmpty()) {
            final String[] dates = value.split("-");

            dateFrom = getArrayItem(dates, 0, dateFrom).trim();
            dateTo = getArrayItem(dates, 1, dateTo).trim();
        }

        // Both sides can still be empty, e.g. value "-" splits into an empty array and both
        // defaults are empty, so no filter is added.
        if (!dateFrom.isEmpty() || !dateTo.isEmpty()) {
            addStudyDate(dateFrom, dateTo);
        }

        return this;
    }

    /**
     * Callers guarantee that at least one bound is non-empty. Equal bounds collapse to an equality
     * test under the separate dateEquals parameter instead of a range.
     */
    private void addStudyDate(final String dateFrom, final String dateTo) {
        if (!dateFrom.isEmpty() && !dateTo.isEmpty()) {
            if (dateFrom.equals(dateTo)) {
                filters.add("(study.studyDate=:dateEquals)");
                parameters.put("dateEquals", getDate(dateFrom));
            } else {
                filters.add("(study.studyDate>=:dateFrom AND study.studyDate<=:dateTo)");
                parameters.put("dateFrom", getDate(dateFrom));
                parameters.put("dateTo", getDate(dateTo));
            }
        } else if (!dateFrom.isEmpty()) {
            filters.add("(study.studyDate>=:dateFrom)");
            parameters.put("dateFrom", getDate(dateFrom));
        } else {
            filters.add("(study.studyDate<=:dateTo)");
            parameters.put("dateTo", getDate(dateTo));
        }
    }

    private Object getDate(final String value) {
        // PostgreSQL is given the date object built by dateStringToDate, and other databases get
        // the string from validDateString, so the bound value's type depends on the builder's
        // database flag.
        if (isPostgreSql()) {
            return CommonUtil.dateStringToDate(value);
        }

        return CommonUtil.validDateString(value);
    }

    private static String getArrayItem(final String[] items, final int index, final String defaultItem) {
        // Falls back when the index is past the end or the element is empty, e.g. items ["",
        // "20201231"] with index 0 returns defaultItem.
        if (items.length > index && !items[index].isEmpty()) {
            return items[index];
        }

        return defaultItem;
    }

    public abstract FilterBuilder setModality();

    public abstract FilterBuilder setPatientName();

    public abstract FilterBuilder setSeriesDescription();

    public abstract FilterBuilder setStudyDescription();

    public abstract FilterBuilder setSourceAETitle();

    public abstract FilterBuilder setAccessionNumber();

    public abstract FilterBuilder setPatientId();

    public FilterBuilder setSOPInstanceUid() {
        final String value = getTagString(SOP_INSTANCE_UID);

        if (value.isEmpty()) {
            return this;
        }

        // The instance alias joins through series in SearchBuilder.addJoins, so both need flags
        // are set.
        filters.add("(instance.sopInstanceUID = :instanceUID)");
        parameters.put("instanceUID", value);

        setNeedSeries(true);
        setNeedInstance(true);

        return this;
    }

    public FilterBuilder setSeriesInstanceUid() {
        final String value = getTagString(SERIES_INSTANCE_UID);

        if (value.isEmpty()) {
            return this;
        }

        filters.add("(series.seriesInstanceUID = :seriesUID)");
        parameters.put("seriesUID", value);

        // The series alias is only declared when this flag reaches SearchBuilder.addJoins.
        setNeedSeries(true);

        return this;
    }

    public FilterBuilder setStudyInstanceUid() {
        setStudyInstanceUid(getTagString(STUDY_INSTANCE_UID));

        return this;
    }

    /**
     * An empty or null value adds nothing, so callers can pass optional values directly.
     */
    public FilterBuilder setStudyInstanceUid(final String value) {
        if (CommonUtil.isEmpty(value)) {
            return this;
        }

        filters.add("(study.studyUID = :studyUID)");
        parameters.put("studyUID", value);

        return this;
    }

    public FilterBuilder setSeriesStudyUid(final String value) {
        if (CommonUtil.isEmpty(value)) {
            return this;
        }

        // Filters on the series table's study column rather than study.studyUID, and sets no need
        // flag, so the series alias must already be part of the query.
        filters.add("(series.studyUID = :seriesStudyUID)");
        parameters.put("seriesStudyUID", value);

        return this;
    }

    public String getTagString(final Tags i) {
        return CommonUtil.getString(filterTags.get(i));
    }

    public FilterBuilder setTransferSyntax() {
        final String value = getTagString(TRANSFER_SYNTAX_UID);

        if (value.isEmpty()) {
            return this;
        }

        // Same join requirement as setSOPInstanceUid: the condition is on instance, which is
        // reached through series.
        filters.add("(instance.transferSyntaxUID = :transferSyntaxUID)");
        parameters.put("transferSyntaxUID", value);

        setNeedSeries(true);
        setNeedInstance(true);

        return this;
    }

    public abstract FilterBuilder setStudyId();

    /**
     * Restricts visibility of private studies to the current user. Nothing is added when there are
     * no extras or the user may view private studies. A study passes if any of these holds: it is
     * public, a physician field matches the user's name, or the AE rule from addStrictByAet
     * matches.
     */
    public FilterBuilder addExtraParameters(final PluginExtraParameters extraParameters) {
        if (extraParameters == null || extraParameters.isEmpty() || extraParameters.isViewPrivate()) {
            return this;
        }

        final String userName = extraParameters.getUserFirstName();
        final String userLastName = extraParameters.getUserLastName();
        final boolean noName = userName.isEmpty();
        final boolean noLastName = userLastName.isEmpty();

        final List<String> internalFilter = new LinkedList<>();

        if (noName && noLastName) {
            // With no name at all, only public studies remain visible, unless the AE rule below
            // adds an alternative.
            internalFilter.add("study.isPrivate=false");
        } else if (!noName && noLastName || noName) {
            internalFilter.add("(study.isPrivate=false OR study.referringPhysician LIKE :physician OR study.readingPhysician LIKE :physician)");
            parameters.put("physician", "%" + CommonUtil.getEncoded(userName + userLastName, getEncodeFrom(), getEncodeTo()) + "%");
        } else {
            // With both parts, two patterns cover either name order, e.g. "Ann" and "Lee" give
            // "%Ann%Lee%" and "%Lee%Ann%", each tried against both physician columns.
            internalFilter.add("(study.isPrivate=false OR study.referringPhysician LIKE :physician OR study.referringPhysician LIKE :physician1 OR study.readingPhysician LIKE :physician OR study.readingPhysician LIKE :physician1)");
            parameters.put("physician", "%" + CommonUtil.getEncoded(userName, getEncodeFrom(), getEncodeTo()) + "%"
                    + CommonUtil.getEncoded(userLastName, getEncodeFrom(), getEncodeTo()) + "%");
            parameters.put("physician1", "%" + CommonUtil.getEncoded(userLastName, getEncodeFrom(), getEncodeTo()) + "%"
                    + CommonUtil.getEncoded(userName, getEncodeFrom(), getEncodeTo()) + "%");
        }

        addStrictByAet(extraParameters, internalFilter);

        // A single alternative is added as is. Several are wrapped in one bracket so their OR does
        // not mix with the other AND-joined filters.
        if (!internalFilter.isEmpty()) {
            if (internalFilter.size() == 1) {
                filters.add(internalFilter.get(0));
            } else {
                filters.add("(" + String.join(" OR ", internalFilter) + ")");
            }
        }

        return this;
    }

    /**
     * Runs only for a non-blank user name with at least one strict AE mode enabled. The
     * assigned-user alias is always required, and the group-member alias only in group mode. The
     * condition is added to the caller's OR list rather than to filters.
     */
    public void addStrictByAet(final PluginExtraParameters extraParameters, final List<String> internalFilter) {
        final PluginConfiguration config = getConfig();
        final boolean userAet = config.isStrictUserAetIsEnabled();
        final boolean groupAet = config.isStrictGroupAetIsEnabled();

        if (!extraParameters.getUserName().isBlank() && (userAet || groupAet)) {
            setNeedAeAssignedUser(true);
            setNeedAeGroupUser(groupAet);

            if (userAet && groupAet) {
                internalFilter.add("(study.sourceAE=aeAssignedUser.aetitle AND aeAssignedUser.assigned=true AND (aeAssignedUser.username=:userName OR (aeAssignedUser.username=groupMember.groupName AND groupMember.userName=:userName)))");
            } else if (userAet) {
                internalFilter.add("(study.sourceAE=aeAssignedUser.aetitle AND aeAssignedUser.assigned=true AND aeAssignedUser.username=:userName)");
            } else {
                internalFilter.add("(study.sourceAE=aeAssignedUser.aetitle AND aeAssignedUser.assigned=true AND aeAssignedUser.username=groupMember.groupName AND groupMember.userName=:userName)");
            }

            parameters.put("userName", CommonUtil.getEncoded(extraParameters.getUserName(), getEncodeFrom(), getEncodeTo()));
        }
    }

    public void addStrictByAets(final PluginExtraParameters extraParameters) {
        // Applies the configured AE whitelist only when no per-user restriction applies: extras
        // are null or empty, or the user may view private studies and has no user.
        if (extraParameters == null || extraParameters.isEmpty() || (extraParameters.isViewPrivate() && extraParameters.isNoUser())) {
            final PluginConfiguration config = getConfig();

            if (!config.getStrictFilterByAETs().isEmpty()) {
                filters.add("(study.sourceAE in :aetList)");
                // The whole list is bound to one placeholder for the IN test, and an empty list
                // adds nothing.
                parameters.put("aetList", config.getStrictFilterByAETs());

                setNeedStudy(true);
            }
        }
    }

    public String build() {
        // An empty result tells the caller there is no condition to add.
        if (filters.isEmpty()) {
            return "";
        }

        return String.join(" AND ", filters);
    }

    @Override
    public void clear() {
        // Resets fragments and bind values along with the base state, but keeps filterTags.
        super.clear();

        filters.clear();
        parameters.clear();
    }

    /**
     * Validate the filter tags for unsupported tags.
     *
     * @return true if a filter tag is not implemented or only ignored tags remain
     */
    public boolean hasNotImplemented() {
        // An unknown tag returns true at once. Ignorable tags are only collected for the log. For
        // example, {NON_DICOM_FOLDER_STUDY_UID} alone returns true, adding STUDY_DATE makes it
        // false, and an empty map returns false.
        final List<String> foundIgnorable = new ArrayList<>();
        int foundSupported = 0;

        for (final Tags tag : filterTags.keySet()) {
            if (SUPPORTED_TAGS.contains(tag)) {
                foundSupported++;
            } else if (IGNORED_TAGS.contains(tag)) {
                foundIgnorable.add(tag.toString());
            } else {
                if (LOG.isWarnEnabled()) {
                    LOG.warn("Filter tag={} is not implemented.", tag);
                }

                return true;
            }
        }

        if (!foundIgnorable.isEmpty() && foundSupported == 0) {
            LOG.warn("After ignoring known unsupported filter(s) {}, no filters remain. Will not fetch the entire database.", foundIgnorable);
            return true;
        }

        return false;
    }
}
