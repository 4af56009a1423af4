/*
 * Drives SelectPoiActivity under Robolectric and checks the result each action leaves on it. Every
 * test opens the activity with the sample building id, the sample floors and a select mode. The
 * keyword test then polls ServerRule.until until search rows appear before reading them.
 */
package com.veltara.mapkit;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalbemex.common.model.POI;
import com.jalbemex.server.ServerRule;
import com.veltara.mapkit.view.ClearEditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static com.veltara.mapkit.Screens.BUILD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectPoiActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * setup() creates, starts and resumes the activity, so its views are ready when the test
     * touches them; this file uses only modes 300 and 301.
     */
    private static SelectPoiActivity open(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPoiActivity.class)
                .putExtra("buildId", BUILD).putExtra("floorAlias", Screens.floors()).putExtra("selectmode", mode);
        return Robolectric.buildActivity(SelectPoiActivity.class, intent).setup().get();
    }

    @Test
    public void aPoiFoundByKeywordIsTheChosenEnd() {
        SelectPoiActivity activity = open(301);
        ((ClearEditText) activity.findViewById(R.id.et_select)).setText("ash");
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_select);
        // Search results arrive asynchronously, so this waits for at least one row; reading row 0
        // before that would find no view holder.
        ServerRule.until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        // Screens.row lays the list out at 480 by 2000 px on each call, so row 0 is bound before
        // its views are read.
        TextView set = (TextView) Screens.row(list, 0).findViewById(R.id.tv_select_set);
        assertEquals("设为终点", set.getText().toString());
        assertEquals("2F", ((TextView) Screens.row(list, 0).findViewById(R.id.tv_select_floor)).getText().toString());
        // The click should set RESULT_OK with the chosen POI under "selectpoi"; for keyword "ash"
        // that is Ashley on 2F.
        set.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Ashley", ((POI) shadowOf(activity).getResultIntent().getSerializableExtra("selectpoi")).getName());
    }

    @Test
    public void myLocationPickingOnTheMapAndBack() {
        SelectPoiActivity activity = open(300);
        activity.findViewById(R.id.tv_select_mine).performClick();
        assertEquals(302, shadowOf(activity).getResultIntent().getIntExtra("mypoi", 0));

        // Each action gets a fresh activity in mode 300, so each result checked comes from that
        // one action alone.
        activity = open(300);
        activity.findViewById(R.id.tv_select_map).performClick();
        assertEquals("show_map", shadowOf(activity).getResultIntent().getStringExtra("action"));

        activity = open(300);
        // Backing out without a choice must finish with RESULT_CANCELED.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
