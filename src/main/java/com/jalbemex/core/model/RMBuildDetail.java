/*
 * Adds one BuildingInfo to the RMResult status fields; it stays null until setBuild is called.
 */
package com.jalbemex.core.model;

import com.jalbemex.common.model.BuildingInfo;

public class RMBuildDetail extends RMResult {

    private static final long serialVersionUID = 1L;

    private BuildingInfo build;

    public BuildingInfo getBuild() {
        return build;
    }

    public void setBuild(BuildingInfo build) {
        this.build = build;
    }
}
