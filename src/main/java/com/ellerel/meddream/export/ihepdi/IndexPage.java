package com.ellerel.meddream.export.ihepdi;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.web.util.HtmlUtils;

/**
 * Builds the XHTML index page at the volume root: the institution lines, a link to the readme
 * and a link to the content list.
 */
public class IndexPage {

    private static final String PAGE_TEMPLATE =
            """
            <?xml version="1.0" encoding="UTF-8"?>
            <!DOCTYPE html PUBLIC "-//W3C//DTD XHTML 1.1//EN" "http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd">
            <html xmlns="http://www.w3.org/1999/xhtml">
            <head>
                <title>Index</title>
            </head>
            <body>
                <h2>Media index</h2>
                %s
                <p><a href="%s">Read me</a></p>
                <p><a href="%s">Content list</a></p>
            </body>
            </html>
            """;
    private static final String LINE = "<p>%s</p>";

    private IndexPage() {

    }

    public static String generate(List<String> institutionInfo, String readmeLink, String contentListLink) {
        String lines = institutionInfo.stream()
                .map(item -> LINE.formatted(HtmlUtils.htmlEscape(item)))
                .collect(Collectors.joining("\n"));
        return PAGE_TEMPLATE.formatted(lines, readmeLink, contentListLink);
    }
}
