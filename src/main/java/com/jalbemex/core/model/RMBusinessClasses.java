/*
 * Adds a list of BuinessClass entries to the RMResult status. The getter returns the stored
 * ArrayList itself, which is null until it is set.
 */
package com.jalbemex.core.model;

import com.jalbemex.common.model.BuinessClass;

import java.util.ArrayList;
import java.util.List;

public class RMBusinessClasses extends RMResult {

    private static final long serialVersionUID = 1L;

    private ArrayList<BuinessClass> buinessClasses;

    public List<BuinessClass> getBuinessClasses() {
        return buinessClasses;
    }

    public void setBuinessClasses(ArrayList<BuinessClass> buinessClasses) {
        this.buinessClasses = buinessClasses;
    }
}
