/*
 * Builds an XHTML content-list page from a set of patient/study/series relative paths. The paths
 * are nested as patients, then their studies, then their series, with each level sorted by name.
 * Each series entry links to viewer.html inside a path of that series. Each private step groups by
 * one path segment and passes each group to the next step.
 */
package com.ellerel.meddream.export.ihepdi;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class ContentListPage {

    /**
     * The single %s receives the joined list HTML.
     */
    private static final String PAGE_TEMPLATE =
            """
            <?xml version="1.0" encoding="UTF-8"?>
            <!DOCTYPE html PUBLIC "-//W3C//DTD XHTML 1.1//EN" "http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd">
            <html xmlns="http://www.w3.org/1999/xhtml">
            <head>
                <title>Content list</title>
                <style type="text/css">
                    ol {
                        list-style: none;
                    }
                </style>
            </head>
            <body>
                <h2>Media content list</h2>
                <p><a href="../index.html">Go to INDEX</a></p>
                <p><br /></p>
                %s
            </body>
            </html>
            """;
    /**
     * The first slot takes the label, the second the nested HTML of the level below.
     */
    private static final String NODE =
            """
            <ol>
                <li><p>%s</p></li>
                <li>%s</li>
            </ol>
            """;
    private static final String ITEM =
            """
            <ol>
                <li><p>%s <a href="%s">View images</a></p></li>
            </ol>
            """;

    private ContentListPage() {

    }

    public static String generate(Set<String> subDirectories) {
        return PAGE_TEMPLATE
                .formatted(collectList(subDirectories));
    }

    private static String collectList(Set<String> subDirectories) {
        return collectPatients(subDirectories);
    }

    // Sub-directory paths are nested as patient/study/series
    private static String collectPatients(Set<String> subDirectories) {
        // TreeMap keeps keys in string order; for example, A/s1/x and A/s2/y both group under A.
        Map<String, Set<String>> patients = subDirectories.stream()
                .collect(Collectors.groupingBy(s -> s.split("/")[0], TreeMap::new, Collectors.toSet()));
        return patients.entrySet().stream()
                .map(patient -> NODE
                        .formatted(patient.getKey(), collectPatientStudies(patient.getValue())))
                .collect(Collectors.joining());
    }

    private static String collectPatientStudies(Set<String> subDirectories) {
        Map<String, Set<String>> studies = subDirectories.stream()
                .collect(Collectors.groupingBy(s -> s.split("/")[1], TreeMap::new, Collectors.toSet()));
        return studies.entrySet().stream()
                .map(study -> NODE
                        .formatted(study.getKey(), colectStudySeries(study.getValue())))
                .collect(Collectors.joining());
    }

    private static String colectStudySeries(Set<String> subDirectories) {
        Map<String, Set<String>> series = subDirectories.stream()
                .collect(Collectors.groupingBy(s -> s.split("/")[2], TreeMap::new, Collectors.toSet()));
        return series.entrySet().stream()
                .map(seriesItem -> ITEM
                        .formatted(seriesItem.getKey(), "./" + seriesItem.getValue().stream().toList().get(0) + "/viewer.html"))
                .collect(Collectors.joining());
    }

}
