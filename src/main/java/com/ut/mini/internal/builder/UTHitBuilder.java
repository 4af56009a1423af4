package com.ut.mini.internal.builder;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the fields of one hit: the page, the kind of event and the properties it carries.
 */
public abstract class UTHitBuilder {

    protected final Map<String, String> fields = new HashMap<String, String>();

    protected UTHitBuilder(String pageName, String event) {
        // Without a page name the hit has no "_page" field at all.
        if (pageName != null) {
            fields.put("_page", pageName);
        }
        fields.put("_event", event);
    }

    public Map<String, String> build() {
        // A copy, so later changes to the builder's fields do not reach a built map, nor the
        // reverse.
        return new HashMap<String, String>(fields);
    }

    /**
     * The properties of a query "k1=v1&k2=v2"; a part without "=" is a property with an empty
     * value.
     */
    public static Map<String, String> toProperties(String uriQuery) {
        Map<String, String> properties = new HashMap<String, String>();
        if (uriQuery == null) {
            return properties;
        }
        // Empty parts, as in "a=1&&b=2", are skipped. A repeated key keeps its last value.
        for (String part : uriQuery.split("&")) {
            int eq = part.indexOf('=');
            // A part starting with "=", such as "=v", has no key here; it falls to the next branch
            // and is stored whole as a key. "a=b=c" gives key a with value b=c.
            if (eq > 0) {
                properties.put(part.substring(0, eq), part.substring(eq + 1));
            } else if (!part.isEmpty()) {
                properties.put(part, "");
            }
        }
        return properties;
    }
}
