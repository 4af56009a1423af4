/*
 * Holds a NumberPicker over a list of floor labels. setData and scrollToPosition store the labels
 * and the wanted label, and show copies them into the picker once onCreateView has built it; all
 * three call show, so data and view may come in either order. Index i in names and in floors names
 * the same floor, so the wheel's value indexes both lists.
 */
package com.veltara.mapkit.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.jalbemex.common.model.Floor;
import com.veltara.mapkit.R;
import com.veltara.mapkit.view.loopview.OnBottomDialogClickListner;
import com.veltara.mapkit.view.loopview.OnStringItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of a building's floors, by name or by alias, with OK and cancel. OK hands back the code
 * of the floor chosen. The floors and the position may be given before the view exists; they are
 * shown when it does.
 */
public class BottomWheelFragment extends Fragment {

    /**
     * Receives the OK and cancel clicks; set through setActivity.
     */
    private OnBottomDialogClickListner buttons;
    private OnStringItemListener itemListener;
    private List<Floor> floors = new ArrayList<Floor>();
    private final List<String> names = new ArrayList<String>();
    /**
     * Label to select, compared with names by equals; may be null.
     */
    private String position;
    private NumberPicker wheel;

    public void setActivity(Activity activity, OnBottomDialogClickListner listener) {
        buttons = listener;
    }

    public void setData(List<Floor> floors, boolean isShowAlias, OnStringItemListener listener) {
        // The fragment keeps its own copy, so later changes to the caller's list cannot break the
        // index pairing with names.
        this.floors = new ArrayList<Floor>(floors);
        itemListener = listener;
        names.clear();
        for (Floor floor : floors) {
            // Each label is the alias or the floor code; if two labels are equal, indexOf in show
            // picks the first.
            names.add(isShowAlias ? floor.getFloorAlias() : floor.getFloor());
        }
        show();
    }

    /**
     * Turns the wheel to the floor shown under that name.
     */
    public void scrollToPosition(String name) {
        position = name;
        show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_bottom_wheel_lay, container, false);
        wheel = (NumberPicker) view.findViewById(R.id.np_wheel);
        // No wrapping, so the first and last floors are the ends of the wheel.
        wheel.setWrapSelectorWheel(false);
        // Keeps the picker's inner text field from taking focus, so labels cannot be typed over.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (itemListener != null) {
                    // newVal is an index into names, valid because show sets the range to
                    // 0..names.size()-1.
                    itemListener.onClick(names.get(newVal));
                }
            }
        });
        view.findViewById(R.id.tv_wheel_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttons != null) {
                    buttons.clickMiss();
                }
            }
        });
        view.findViewById(R.id.tv_wheel_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check covers OK pressed before any data; the floor code is passed even
                // when aliases are shown.
                if (buttons != null && !floors.isEmpty()) {
                    buttons.clickOk(floors.get(wheel.getValue()).getFloor());
                }
            }
        });
        show();
        return view;
    }

    private void show() {
        // Does nothing until both the view and data exist; whichever of the two comes last fills
        // the wheel.
        if (wheel == null || names.isEmpty()) {
            return;
        }
        // Clearing the labels first means an old, shorter array is never paired with a new, larger
        // range that the picker would index past.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.size() - 1);
        wheel.setDisplayedValues(names.toArray(new String[0]));
        // If position is null or not among the labels, the wheel keeps its value within the new
        // range.
        if (names.contains(position)) {
            wheel.setValue(names.indexOf(position));
        }
    }
}
