package com.veltara.mapkit.view.loopview;

/**
 * The bottom wheel's buttons.
 */
public interface OnBottomDialogClickListner {

    /**
     * Cancel was tapped; no floor is handed back.
     */
    void clickMiss();

    /**
     * @param floorName the code of the floor chosen ("F1"), whether names or aliases are shown
     */
    void clickOk(String floorName);
}
