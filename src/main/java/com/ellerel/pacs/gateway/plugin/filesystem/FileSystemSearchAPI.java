/*
 * Answers study searches by study UID or by a path-to-study filter, delegating to one lazily built
 * FileSystemDicomParser and turning its results into Study objects through StudyBuilder with the
 * requested tag fields. The UID filter wins when both are given. Building the parser validates the
 * depth and cache settings once, on first use.
 */
package com.ellerel.pacs.gateway.plugin.filesystem;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.filesystem.util.CommonUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileSystemSearchAPI implements SearchAPI {

    private static final Logger LOG = LoggerFactory.getLogger(FileSystemSearchAPI.class);

    final PluginConfiguration configuration;
    private FileSystemDicomParser fileSystemDicomParser;

    public FileSystemSearchAPI(PluginConfiguration pluginConfiguration) {
        this.configuration = pluginConfiguration;
    }

    /**
     * Maps a missing filter to an empty string, so the isBlank checks treat absent and blank
     * filters alike.
     */
    private static String getString(Object o) {
        return o == null ? "" : o.toString();
    }

    /**
     * Only the 'StudyInstanceUID' and path-to-study filters are supported.
     * A study UID yields at most one study; a path yields all studies parsed from it.
     * Any other filters find nothing.
     */
    @Override
    public Collection<Study> findStudies(Query query, ExtraParameters ignored) {
        // The value is converted with toString here, but findStudy(Query) only accepts a String
        // UID; a non-String UID value therefore falls through there to the path filter.
        String studyUid = getString(query.getFilters().get(Tags.STUDY_INSTANCE_UID.getTag()));
        if (!studyUid.isBlank()) {
            Optional<Study> study = findStudy(query, null);
            return study.map(Collections::singletonList).orElse(Collections.emptyList());
        }
        String pathToStudy = getString(query.getFilters().get(Tags.PATH_TO_STUDY.getTag()));
        if (!pathToStudy.isBlank()) {
            try {
                // An ExecutionException from the parser is logged as an interruption and rethrown
                // as a PluginException.
                return getFileSystemDicomParser().getStudiesBy(pathToStudy).stream()
                        .map(study -> new StudyBuilder(query.getTagsFields()).buildFrom(study))
                        .collect(Collectors.toList());
            } catch (ExecutionException e) {
                LOG.error("Interrupted parsing for {}", pathToStudy);
                throw new PluginException("Interrupted parsing of study", e);
            }
        }
        // Reached when neither filter has a non-blank value; the log level separates a query with
        // no filters from one with unsupported filters.
        if (query.getFilters().isEmpty()) {
            LOG.warn("Search without filters is not supported. Use HIS integration to view studies or individual images.");
        } else {
            LOG.info("Unrecognized filter(s): '{}', will find nothing.", query.getTagsFilters());
        }
        return Collections.emptyList();
    }

    /**
     * @param uid StudyInstanceUID to filter
     */
    @Override
    public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters ignored) {
        // Fields are mapped first so the error log below can show them.
        Set<Tags> fieldTags = SearchAPI.Query.mapTagsFields(fields);
        if (CommonUtil.isBadUid(uid)) {
            LOG.error("Invalid study UID:{} with fields:{}", uid, fieldTags);
            throw new PluginException("Invalid study UID");
        }
        var foundStudy = getFileSystemDicomParser().getByUid(uid);
        // The parser's Optional is mapped, so an empty result stays empty and a found study is
        // rebuilt with the requested field tags.
        return foundStudy.map(study -> new StudyBuilder(fieldTags).buildFrom(study));
    }

    /**
     * Looks up by the study UID filter, otherwise by the path-to-study filter (first study found).
     */
    @Override
    public Optional<Study> findStudy(Query query, ExtraParameters ignored) {
        Object studyUid = query.getFilters().get(Tags.STUDY_INSTANCE_UID.getTag());
        // A blank UID string is skipped like a missing one, which lets the path filter apply.
        if (studyUid instanceof String && !((String) studyUid).isBlank()) {
            return findStudy((String) studyUid, query.getFields(), null);
        }
        Object pathToStudy = query.getFilters().get(Tags.PATH_TO_STUDY.getTag());
        // Unlike findStudies, a blank path string still goes to the parser here; only the first
        // study it returns is used.
        if (pathToStudy instanceof String) {
            var studyPath = (String) pathToStudy;
            try {
                List<Study> foundStudies = getFileSystemDicomParser().getStudiesBy(studyPath);
                return foundStudies.stream().findFirst()
                        .map(study -> new StudyBuilder(query.getTagsFields()).buildFrom(study));
            } catch (ExecutionException e) {
                LOG.error("Interrupted parsing for {}", studyPath);
                throw new PluginException("Interrupted parsing of study", e);
            }
        }
        LOG.info("Unrecognized filter(s): '{}', will find nothing.", query.getFilters());
        return Optional.empty();
    }

    /**
     * Synchronized so that concurrent first calls build a single parser. The checks run only while
     * the field is null; if one throws, nothing is stored and the next call checks again.
     * Configuration changes after the first successful build are not seen.
     */
    synchronized FileSystemDicomParser getFileSystemDicomParser() {
        if (fileSystemDicomParser == null) {
            if (configuration.getMaxDepth() < 0) {
                throw new PluginException("'maxDepth' in plugin configuration must be >= 0");
            }
            if (configuration.getCacheMaxSize() < 1) {
                throw new PluginException("'cacheMaxSize' in plugin configuration must be >= 1");
            }
            if (configuration.getCacheMaxAgeSec() < 1) {
                throw new PluginException("'cacheMaxAgeSec' in plugin configuration must be >= 1");
            }
            fileSystemDicomParser = new FileSystemDicomParser(
                    configuration.getRootDirectory(),
                    configuration.isRootDirectoryOptional(),
                    configuration.isIgnoreUnparseable(),
                    configuration.isUseDicomdirForStruct(),
                    configuration.getMaxDepth(),
                    configuration.getCacheMaxSize(),
                    configuration.getCacheMaxAgeSec()
            );
        }
        return fileSystemDicomParser;
    }

}
