/*
 * Callback with before, during and after hooks for a text change.
 */
package com.veltara.mapkit.view;

import android.text.Editable;

public interface OnClearTextListener {
    void before(String str, int start, int count, int after);
    void onTextChanged(String str, int start, int count);
    void after(Editable editable);
}
