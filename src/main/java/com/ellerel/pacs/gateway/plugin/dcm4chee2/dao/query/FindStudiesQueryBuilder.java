package com.ellerel.pacs.gateway.plugin.dcm4chee2.dao.query;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.exception.Dcm4chee2PluginException;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The study search: one row per study and source AE title of its series, in the column order
 * Search reads (study UID, date-time, description, accession number, received time, modalities,
 * referring physician's three name groups, study ID, patient ID, patient's three name groups,
 * birth date, sex, source AE title), newest study first and the rows of a study next to each
 * other. Every filter value is a named parameter.
 */
public class FindStudiesQueryBuilder
{
    private static final String SELECT = "SELECT DISTINCT s.uid, s.dateTime, s.description, s.accessionNumber, s.createdTime,"
        + " s.modalities, s.referringPhysician, s.ideographicReferringPhysician, s.phoneticReferringPhysician, s.studyId,"
        + " p.id, p.name, p.ideographicName, p.phoneticName, p.birthdate, p.sex, coalesce(sr.sourceAET, '')"
        + " FROM StudyEntity s JOIN s.patient p LEFT JOIN s.series sr";
    private static final String ORDER = " ORDER BY s.dateTime DESC, s.uid";
    private static final Pattern NAME_SPLITTER = Pattern.compile("[,\\s\\^=]+");
    private static final DateTimeFormatter DICOM_DATE = DateTimeFormatter.ofPattern("yyyyMMdd");

    private final PluginConfiguration config;
    private final Map<Tags, Object> filter;

    public FindStudiesQueryBuilder(PluginConfiguration config, Map<Tags, Object> filter)
    {
        this.config = config;
        this.filter = filter == null ? new HashMap<>() : filter;
    }

    public FindStudiesQuery build()
    {
        List<FindStudiesFilter> filters = new ArrayList<>();
        addEqual(filters, Tags.STUDY_INSTANCE_UID, "s.uid", "studyUid");
        addExists(filters, Tags.SERIES_INSTANCE_UID, "SeriesEntity fs WHERE fs.study = s AND fs.uid = :seriesUid", "seriesUid");
        addExists(filters, Tags.SOP_INSTANCE_UID,
            "InstanceEntity fi WHERE fi.series.study = s AND fi.sopInstanceUID = :sopInstanceUid", "sopInstanceUid");
        addStrictOrLike(filters, Tags.PATIENT_ID, Tags.STRICT_PATIENT_ID, "p.id", "patientId");
        addPatientName(filters);
        addStrictOrLike(filters, Tags.ACCESSION_NUMBER, Tags.STRICT_ACCESSION_NUMBER, "s.accessionNumber", "accessionNumber");
        addLike(filters, Tags.STUDY_ID, "s.studyId", "studyId");
        addLike(filters, Tags.STUDY_DESCRIPTION, "s.description", "studyDescription");
        addLike(filters, Tags.REFERRING_PHYSICIAN_NAME, "s.referringPhysician", "referringPhysician");
        addDateRange(filters, Tags.STUDY_DATE, "s.dateTime", "studyDate");
        addDateRange(filters, Tags.STUDY_RECEIVED_DATE, "s.createdTime", "receivedDate");
        addModalities(filters);
        addExistsLike(filters, Tags.SOURCE_AE_TITLE, "SeriesEntity fa WHERE fa.study = s AND lower(fa.sourceAET) LIKE :sourceAet",
            "sourceAet");

        Map<String, Object> parameters = new LinkedHashMap<>();
        filters.forEach(item -> parameters.putAll(item.getParameters()));
        String where = filters.stream().map(FindStudiesFilter::getWhereClause).collect(Collectors.joining(" AND "));
        return new FindStudiesQuery(SELECT + (where.isEmpty() ? "" : " WHERE " + where) + ORDER, parameters);
    }

    /**
     * With a charset configured, the value is turned into the stored form that Search decodes with
     * it (DataUtil.getUnicode).
     */
    private String value(Tags tag)
    {
        Object value = filter.get(tag);
        String text = value == null ? "" : value.toString().trim();
        if (text.isEmpty() || DataUtil.isEmpty(config.getCharset()))
        {
            return text;
        }
        return new String(text.getBytes(Charset.forName(config.getCharset().trim())), StandardCharsets.ISO_8859_1);
    }

    /**
     * DICOM wildcards ('*', '?') become LIKE ones; the value matches anywhere, ignoring case.
     */
    private static String likeValue(String value)
    {
        return "%" + value.toLowerCase(Locale.ROOT).replace('*', '%').replace('?', '_') + "%";
    }

    private void addEqual(List<FindStudiesFilter> filters, Tags tag, String column, String name)
    {
        String value = value(tag);
        if (!value.isEmpty())
        {
            filters.add(new FindStudiesFilter(column + " = :" + name, Map.of(name, value)));
        }
    }

    private void addLike(List<FindStudiesFilter> filters, Tags tag, String column, String name)
    {
        String value = value(tag);
        if (!value.isEmpty())
        {
            filters.add(new FindStudiesFilter("lower(" + column + ") LIKE :" + name, Map.of(name, likeValue(value))));
        }
    }

    /**
     * The strict tag, present with any value, asks for the exact value instead of a part of it.
     */
    private void addStrictOrLike(List<FindStudiesFilter> filters, Tags tag, Tags strictTag, String column, String name)
    {
        if (filter.containsKey(strictTag))
        {
            addEqual(filters, tag, column, name);
        }
        else
        {
            addLike(filters, tag, column, name);
        }
    }

    private void addExists(List<FindStudiesFilter> filters, Tags tag, String subquery, String name)
    {
        String value = value(tag);
        if (!value.isEmpty())
        {
            filters.add(new FindStudiesFilter("EXISTS (SELECT 1 FROM " + subquery + ")", Map.of(name, value)));
        }
    }

    private void addExistsLike(List<FindStudiesFilter> filters, Tags tag, String subquery, String name)
    {
        String value = value(tag);
        if (!value.isEmpty())
        {
            filters.add(new FindStudiesFilter("EXISTS (SELECT 1 FROM " + subquery + ")", Map.of(name, likeValue(value))));
        }
    }

    /**
     * Strict: the stored name as given. Otherwise each part of the name ("Doe^John", "doe john")
     * must occur in one of the patient's three name groups, ignoring case.
     */
    private void addPatientName(List<FindStudiesFilter> filters)
    {
        String value = value(Tags.PATIENT_NAME);
        if (value.isEmpty())
        {
            return;
        }
        if (filter.containsKey(Tags.STRICT_PATIENT_NAME))
        {
            filters.add(new FindStudiesFilter("p.name = :patientName", Map.of("patientName", value)));
            return;
        }
        List<String> clauses = new ArrayList<>();
        Map<String, Object> parameters = new LinkedHashMap<>();
        for (String part : NAME_SPLITTER.split(value))
        {
            if (part.isEmpty())
            {
                continue;
            }
            String name = "patientName" + parameters.size();
            clauses.add("(lower(p.name) LIKE :" + name + " OR lower(p.ideographicName) LIKE :" + name
                + " OR lower(p.phoneticName) LIKE :" + name + ")");
            parameters.put(name, likeValue(part));
        }
        if (!clauses.isEmpty())
        {
            filters.add(new FindStudiesFilter(String.join(" AND ", clauses), parameters));
        }
    }

    /**
     * A DICOM date range: "from-to", "from-", "-to" or one day, each date as yyyyMMdd; the days are
     * whole, so "to" includes its day.
     */
    private void addDateRange(List<FindStudiesFilter> filters, Tags tag, String column, String name)
    {
        String value = value(tag);
        if (value.isEmpty())
        {
            return;
        }
        String[] range = value.contains("-") ? value.split("-", 2) : new String[]{value, value};
        List<String> clauses = new ArrayList<>();
        Map<String, Object> parameters = new LinkedHashMap<>();
        if (!range[0].isBlank())
        {
            clauses.add(column + " >= :" + name + "From");
            parameters.put(name + "From", parseDate(range[0]).atStartOfDay());
        }
        if (!range[1].isBlank())
        {
            clauses.add(column + " < :" + name + "To");
            parameters.put(name + "To", parseDate(range[1]).plusDays(1).atStartOfDay());
        }
        if (!clauses.isEmpty())
        {
            filters.add(new FindStudiesFilter(String.join(" AND ", clauses), parameters));
        }
    }

    private static LocalDate parseDate(String value)
    {
        try
        {
            return LocalDate.parse(value.trim(), DICOM_DATE);
        }
        catch (DateTimeParseException e)
        {
            throw new Dcm4chee2PluginException("Invalid date: " + value, e);
        }
    }

    /**
     * Modality and ModalitiesInStudy, each one or several backslash-separated values: studies with
     * a series of any of them.
     */
    private void addModalities(List<FindStudiesFilter> filters)
    {
        List<String> modalities = Arrays.stream((value(Tags.MODALITY) + "\\" + value(Tags.MODALITIES_IN_STUDY)).split("\\\\"))
            .map(String::trim)
            .filter(item -> !DataUtil.isEmpty(item))
            .distinct()
            .toList();
        if (!modalities.isEmpty())
        {
            filters.add(new FindStudiesFilter("EXISTS (SELECT 1 FROM SeriesEntity fm WHERE fm.study = s AND fm.modality IN (:modalities))",
                Map.of("modalities", modalities)));
        }
    }
}
