/*
 * Holds a target URL with its query parameters, how it opens, its window size and its viewport
 * layout, and applies overrides from a flat string map. updateFromParameters first lets
 * updateMainFromParameters take the scalar and layout keys, then turns each remaining
 * "searchParams.<name>" key into a parameter value. Each key it handles is removed from the map,
 * so the map must be mutable, and subclasses and descriptors that call it see only the keys that
 * are left.
 */
package com.ellerel.medcad.definitions.links;

import com.ellerel.medcad.definitions.IntType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Data;

@Data
public class Link {

    public Link(String url, List<SearchParam> searchParams) {
        this(url, searchParams, OpenType.NEW_WINDOW, 0, 0, null);
    }

    public Link(String url, List<SearchParam> searchParams,
                OpenType openType, Integer windowWidth, Integer windowHeight,
                ViewPortsLayout layout) {
        this.url = url;
        this.searchParams = searchParams;
        this.openType = openType;
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
        this.layout = layout;
    }

    private String url;
    private List<SearchParam> searchParams;
    private OpenType openType;
    private Integer windowWidth;
    private Integer windowHeight;
    private ViewPortsLayout layout;


    /**
     * Fields whose keys are absent stay unchanged. openType is set before updateLayout runs
     * because updateLayout reads the new value. An unknown openType name makes OpenType.valueOf
     * throw IllegalArgumentException.
     */
    public void updateMainFromParameters(Map<String, String> parameters) {
        String url = parameters.remove("url");
        if (url != null) {
            setUrl(url);
        }

        String windowWidth = parameters.remove("windowWidth");
        if (windowWidth != null) {
            setWindowWidth(IntType.getIntegerUnsigned(windowWidth, this.windowWidth));
        }

        String windowHeight = parameters.remove("windowHeight");
        if (windowHeight != null) {
            setWindowHeight(IntType.getIntegerUnsigned(windowHeight, this.windowHeight));
        }

        String openType = parameters.remove("openType");
        if (openType != null) {
            setOpenType(OpenType.valueOf(openType));
        }

        // All three layout keys are removed even when updateLayout ignores them, so they never
        // reach later steps.
        String columns = parameters.remove("layout.columns");
        String rows = parameters.remove("layout.rows");
        String openIn = parameters.remove("layout.openIn");
        updateLayout(columns, rows, openIn);
    }

    /**
     * The layout changes only for a CONFIGURED_VIEWPORT_IFRAME link. columns and rows apply only
     * as a pair; if just one of them is given, only openIn is used. An existing layout keeps its
     * openIn when no openIn is given.
     */
    private void updateLayout(String columns, String rows, String openIn) {
        if (openType != OpenType.CONFIGURED_VIEWPORT_IFRAME) {
            return;
        }

        if (columns != null && rows != null) {
            if (layout == null) {
                layout = new ViewPortsLayout(
                        IntType.getIntUnsigned(columns, 1),
                        IntType.getIntUnsigned(rows, 1),
                        IntType.getIntUnsigned(openIn, 0));
            } else {
                layout.setColumns(IntType.getIntUnsigned(columns, 1));
                layout.setRows(IntType.getIntUnsigned(rows, 1));
                if (openIn != null) {
                    layout.setOpenIn(IntType.getIntUnsigned(openIn, 0));
                }
            }
        } else if (openIn != null) {
            if (layout == null) {
                layout = new ViewPortsLayout(IntType.getIntUnsigned(openIn, 0));
            } else {
                layout.setOpenIn(IntType.getIntUnsigned(openIn, 0));
            }
        }
    }

    /**
     * For example, {"searchParams.StudyInstanceUID": "1.2"} sets the value of the first parameter
     * named StudyInstanceUID, or appends a new one with empty info if no name matches. The bare
     * key "searchParams." is removed but changes nothing. Removing through the iterator avoids a
     * ConcurrentModificationException.
     */
    public void updateFromParameters(Map<String, String> parameters) {
        updateMainFromParameters(parameters);

        if (searchParams == null) {
            searchParams = new ArrayList<>();
        }
        Iterator<Map.Entry<String, String>> data = parameters.entrySet().iterator();
        while (data.hasNext()) {
            Map.Entry<String, String> mapItem = data.next();
            String key = mapItem.getKey();
            String value = mapItem.getValue();

            if (key.startsWith("searchParams.")) {
                String itemKey = key.replace("searchParams.", "");
                if (!itemKey.isEmpty()) {
                    Optional<SearchParam> result = searchParams.stream().filter(item -> item.getName().equals(itemKey)).findFirst();
                    if (result.isPresent()) {
                        result.get().setValue(value);
                    } else {
                        searchParams.add(new SearchParam(itemKey, value, ""));
                    }
                }
                data.remove();
            }
        }
    }

}
