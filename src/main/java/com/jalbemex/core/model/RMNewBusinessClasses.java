/*
 * Adds a list of NewBuinessClass entries to the RMResult status. The getter returns the stored
 * ArrayList itself, which is null until it is set.
 */
package com.jalbemex.core.model;

import com.jalbemex.common.model.NewBuinessClass;

import java.util.ArrayList;
import java.util.List;

public class RMNewBusinessClasses extends RMResult {

    private static final long serialVersionUID = 1L;

    private ArrayList<NewBuinessClass> buinessClasses;

    public List<NewBuinessClass> getBuinessClasses() {
        return buinessClasses;
    }

    public void setBuinessClasses(ArrayList<NewBuinessClass> buinessClasses) {
        this.buinessClasses = buinessClasses;
    }
}
