package com.veltara.mapkit.api;

import com.jalbemex.core.model.RMResult;
import com.solrotro.libnar.entity.TourPOI;

import java.util.ArrayList;

/**
 * A building's guided tour: its stops in order, and the holiday it is dressed for ("0" for none).
 */
public class ToursData extends RMResult {

    /**
     * Kept fixed so that serialized results stay readable after changes to this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Stays "0", no holiday, until set; setHoliday can replace it with null.
     */
    private String holiday = "0";
    /**
     * Null until set, rather than an empty list.
     */
    private ArrayList<TourPOI> pointlist;

    public String getHoliday() {
        return holiday;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    public ArrayList<TourPOI> getPointlist() {
        return pointlist;
    }

    public void setPointlist(ArrayList<TourPOI> pointlist) {
        this.pointlist = pointlist;
    }
}
