package com.ut.mini.internal.builder;

/**
 * An original custom event of a page: with bAttr its query's properties are among its fields,
 * without it the query is kept whole as its arguments ("_args").
 */
public class UTOriginalCustomHitBuilder extends UTHitBuilder {

    public UTOriginalCustomHitBuilder(String pageName, String uriQuery, boolean bAttr) {
        super(pageName, "original");
        if (bAttr) {
            fields.putAll(toProperties(uriQuery));
        } else if (uriQuery != null) {
            fields.put("_args", uriQuery);
        }
    }
}
