package com.ellerel.medcad.definitions.linkmeasurment;

import com.ellerel.medcad.definitions.IntType;
import com.ellerel.medcad.definitions.links.Link;
import com.ellerel.medcad.definitions.links.OpenType;
import com.ellerel.medcad.definitions.links.SearchParam;
import com.ellerel.medcad.definitions.links.ViewPortsLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * <pre>
 * {@code
 * "measurement": "http://localhost:<port>/measurement?studyUID=1&?seriesUID=123&sopInstanceUID=555",
 * "windowWidth": 1024,
 * "windowHeight": 768,
 * "openType": "NEW_WINDOW",
 * "layout": {
 *      "columns": 1,
 *      "rows": 1
 * }
 * "before":
 * [
 *     {
 *        "url": "http://server.example/",
 *        "searchParams": [
 *            {"name": "StudyInstanceUID", "value": "", "info":""},
 *            {"name": "SeriesInstanceUID", "value": "_"}
 *        ],
 *        "openType": "HIDDEN_IFRAME" etc...
 *     },
 *     {
 *        "url": "http://server.example/",
 *        "searchParams": [
 *            {"name": "StudyInstanceUID", "value": "", "info":""},
 *            {"name": "SeriesInstanceUID", "value": "_"}
 *        ],
 *        "openType": "BOX_IFRAME" etc...
 *     }
 * ]
 * }
 * }
 * </pre>
 */

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class LinkMeasurement extends Link {

    private String measurement;

    /**
     * "before" holds links whose values are updated from "before.&lt;index&gt;.&lt;key&gt;" parameters.
     */
    private List<Link> before;

    public LinkMeasurement(String url, List<SearchParam> searchParams, OpenType openType, String measurement,
                           List<Link> before, int windowWidth, int windowHeight,
                           ViewPortsLayout layout) {
        super(url, searchParams, openType, windowWidth, windowHeight, layout);
        this.before = before;
        this.measurement = measurement;
    }

    /**
     * Consumed keys are removed from parameters, so the map must be mutable. The base Link runs
     * first and takes its own keys and searchParams.* keys before any before.* key is read.
     */
    public void updateFromParameters(Map<String, String> parameters) {
        super.updateFromParameters(parameters);
        String measurement = parameters.remove("measurement");
        if (measurement != null) {
            setMeasurement(measurement);
        }

        List<Map<String, String>> items = new ArrayList<>();

        Iterator<Map.Entry<String, String>> data = parameters.entrySet().iterator();
        while (data.hasNext()) {
            Map.Entry<String, String> mapItem = data.next();
            String key = mapItem.getKey();
            String value = mapItem.getValue();

            if (key.startsWith("before.")) {
                // The limit of 3 keeps dots in the tail: "before.0.searchParams.StudyInstanceUID"
                // gives index "0" and key "searchParams.StudyInstanceUID". Keys with fewer parts
                // are dropped but still removed.
                String[] itemKeys = key.split("\\.", 3);
                if (itemKeys.length == 3) {
                    setParameters(itemKeys[1], itemKeys[2], value, items);
                }
                data.remove();
            }
        }

        // update values
        for (int i = 0; i < items.size(); i++) {
            // Groups beyond the configured before list are ignored; before must be non-null
            // whenever a before.* key arrives.
            if (i < before.size()) {
                before.get(i).updateFromParameters(items.get(i));
            }
        }
        items.clear();
    }


    /**
     * A non-negative index joins the group of that number, padding with empty groups as needed,
     * so "before.2.url" always lands in group 2. Indices beyond the before list are dropped.
     */
    private void setParameters(String indexKey, String parameterKey, String value, List<Map<String, String>> items) {
        int index = IntType.getIntUnsigned(indexKey, 0);
        if (index >= before.size()) {
            return;
        }
        while (index > -1 && items.size() <= index) {
            items.add(new HashMap<>());
        }
        if (index > -1 && index < items.size()) {
            items.get(index).put(parameterKey, value);
        } else {
            Map<String, String> newItem = new HashMap<>();
            newItem.put(parameterKey, value);
            items.add(newItem);
        }
    }

}
