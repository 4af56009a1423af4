package com.ut.mini.internal.builder;

/**
 * A custom event of a page, its query's properties among its fields.
 */
public class UTCustomHitBuilder extends UTHitBuilder {

    public UTCustomHitBuilder(String pageName, String uriQuery) {
        super(pageName, "custom");
        // The properties are put after "_page" and "_event", so a query key of that name
        // overwrites them.
        fields.putAll(toProperties(uriQuery));
    }
}
