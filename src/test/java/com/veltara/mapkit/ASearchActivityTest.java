/*
 * Drives the search screen under Robolectric with the ServerRule, covering keyword search, the
 * facility grid, hot categories, grids from storage, history chips and cancel. Tests open the
 * screen with building, floor and floor-alias extras and wait through ServerRule.until for the
 * asynchronous answers. They then read its RecyclerViews and search box through small helpers.
 * Results are checked through the result code and intent extras the screen finishes with, the
 * messages read by Screens.tip, and the values the screen stores with SPUtil.
 */
package com.veltara.mapkit;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalbemex.common.model.POI;
import com.jalbemex.server.ServerRule;
import com.veltara.mapkit.model.PoiArray;
import com.veltara.mapkit.utils.SPUtil;
import com.veltara.mapkit.view.ClearEditText;
import com.veltara.mapkit.view.FluidLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.veltara.mapkit.Screens.BUILD;
import static com.veltara.mapkit.Screens.row;
import static com.veltara.mapkit.Screens.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ASearchActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Waits until the all-facilities grid holds three items, so each test starts only after that
     * grid has loaded.
     */
    private ASearchActivity open(String floor) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ASearchActivity.class)
                .putExtra("buildId", BUILD).putExtra("floor", floor).putExtra("floorAlias", Screens.floors());
        final ASearchActivity activity = Robolectric.buildActivity(ASearchActivity.class, intent).setup().get();
        ServerRule.until(new Callable<Boolean>() {
            public Boolean call() {
                return list(activity, R.id.rv_all).getAdapter().getItemCount() == 3;
            }
        });
        return activity;
    }

    private static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /**
     * Stops waiting on either rows or a message, so an empty or failed search also ends the wait.
     */
    private static void awaitRows(final Activity activity) {
        ServerRule.until(new Callable<Boolean>() {
            public Boolean call() {
                return list(activity, R.id.list).getAdapter().getItemCount() > 0 || tip() != null;
            }
        });
    }

    private static ClearEditText box(Activity activity) {
        return (ClearEditText) activity.findViewById(R.id.esearch);
    }

    /**
     * Same pattern for a pick: either the screen finishes or it shows a message saying why it
     * cannot.
     */
    private static void awaitFinish(final Activity activity) {
        ServerRule.until(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing() || tip() != null;
            }
        });
    }

    /**
     * Search history is stored under the building id; as asserted below, it is a run of names each
     * followed by a comma, and an empty string when nothing is stored.
     */
    private static String history() {
        return (String) SPUtil.get(RuntimeEnvironment.getApplication(), BUILD, "");
    }

    @Test
    public void aKeywordFindsHighlightedRowsWhosePickIsReturnedAndRemembered() {
        ASearchActivity activity = open("F1");
        box(activity).setText("blue");
        awaitRows(activity);
        View row = row(list(activity, R.id.list), 0);
        // The row shows the alias 1F for the POI's floor F1, taken from the floor-alias list
        // passed in.
        assertEquals("1F", ((TextView) row.findViewById(R.id.tv_select_floor)).getText().toString());
        Spanned name = (Spanned) ((TextView) row.findViewById(R.id.stv_select_name)).getText();
        assertEquals("Blue Frog", name.toString());
        // The lowercase keyword "blue" still gives the first four letters of "Blue Frog" a colour
        // span of 0xFFFF5151.
        assertEquals(0xFFFF5151, name.getSpans(0, 4, ForegroundColorSpan.class)[0].getForegroundColor());
        row.performClick();
        // Tapping a row ends the screen with RESULT_OK and the chosen POI, number 94, under the
        // "poi" extra.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(94, ((POI) shadowOf(activity).getResultIntent().getSerializableExtra("poi")).getPoiNO());

        activity = open("F1");
        box(activity).setText("ATM");
        awaitRows(activity);
        // The row's set button returns its POI under "endpoi" instead.
        row(list(activity, R.id.list), 0).findViewById(R.id.tv_select_set).performClick();
        assertEquals("ATM", ((POI) shadowOf(activity).getResultIntent().getSerializableExtra("endpoi")).getName());
        // Both picks, made on two separate screens, are stored in pick order, each followed by a
        // comma.
        assertEquals("Blue Frog,ATM,", history());

        // Without B1 in the floor list, a B1 result rebound into the same row shows no floor.
        Intent twoFloors = new Intent(RuntimeEnvironment.getApplication(), ASearchActivity.class).putExtra("buildId", BUILD)
                .putExtra("floor", "F1").putExtra("floorAlias", new ArrayList<>(Screens.floors().subList(1, 3)));
        // subList(1, 3) keeps only the second and third aliases of the list.
        activity = Robolectric.buildActivity(ASearchActivity.class, twoFloors).setup().get();
        box(activity).setText("blue");
        awaitRows(activity);
        // Checking 1F first proves that the later empty floor text replaced a value left in the
        // same row.
        assertEquals("1F", ((TextView) row(list(activity, R.id.list), 0).findViewById(R.id.tv_select_floor)).getText().toString());
        box(activity).setText("dogway");
        Screens.settle();
        row = row(list(activity, R.id.list), 0);
        assertEquals("DogWay狗道", ((TextView) row.findViewById(R.id.stv_select_name)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.tv_select_floor)).getText().toString());
    }

    @Test
    public void aFacilityReturnsItsPoisOfTheFloorOrSaysWhyNot() {
        ASearchActivity activity = open("F1");
        // The icon loads asynchronously, so the test waits for its drawable before reading a
        // pixel.
        final android.widget.ImageView icon = (android.widget.ImageView) row(list(activity, R.id.rv_all), 0).findViewById(R.id.iv_search);
        ServerRule.until(new Callable<Boolean>() {
            public Boolean call() {
                return icon.getDrawable() != null;
            }
        });
        assertEquals(0xFF1E88E5, ((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(24, 24));
        // The first facility on F1 finishes the screen with a PoiArray under "pois" that holds one
        // POI of that floor.
        row(list(activity, R.id.rv_all), 0).performClick();
        awaitFinish(activity);
        List<POI> pois = ((PoiArray) shadowOf(activity).getResultIntent().getSerializableExtra("pois")).getPois();
        assertEquals(1, pois.size());
        assertEquals("卫生间", pois.get(0).getName());
        assertEquals("F1", pois.get(0).getFloor());

        activity = open("F2");
        // On F2 the second facility has no POIs, so the screen shows a message and stays open.
        row(list(activity, R.id.rv_all), 1).performClick();
        awaitFinish(activity);
        assertEquals("暂无数据", tip());
        assertFalse(activity.isFinishing());

        // With the server down, the same kind of pick fails with a different message.
        rule.goDown();
        // Clearing the recorded toasts first keeps the earlier message from ending awaitFinish at
        // once.
        org.robolectric.shadows.ShadowToast.reset();
        row(list(activity, R.id.rv_all), 0).performClick();
        awaitFinish(activity);
        assertEquals("获取数据失败", tip());
    }

    @Test
    public void aHotCategoryListsItsPoisUnderFloorHeadersAndLocksTheBoxUntilCleared() {
        ASearchActivity activity = open("F1");
        // Choosing a hot category fills and locks the box and lists the category's POIs.
        row(list(activity, R.id.rv_hot), 0).performClick();
        ClearEditText box = box(activity);
        assertEquals("美食", box.getText().toString());
        assertFalse(box.isFocusable());
        awaitRows(activity);
        RecyclerView rows = list(activity, R.id.list);
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // View type 0 marks a floor header row, and the headers are expected in the order F1,
            // F2, B1.
            if (rows.getAdapter().getItemViewType(i) == 0) {
                headers.add(((TextView) row(rows, i).findViewById(R.id.tv_ye_floor)).getText().toString());
            }
        }
        assertEquals("[F1, F2, B1]", headers.toString());
        assertEquals(View.GONE, activity.findViewById(R.id.hotcat).getVisibility());

        // Laying the box out 400 wide puts the touch at x 395 on its right edge, where the clear
        // control is expected to react.
        box.layout(0, 0, 400, 80);
        box.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 395, 40, 0));
        box.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 395, 40, 0));
        // Clearing empties the box, makes it focusable again and brings the categories back.
        assertEquals("", box.getText().toString());
        assertTrue(box.isFocusable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hotcat).getVisibility());
    }

    @Test
    public void theGridsComeFromTheServerAndFromTheCacheWhenItIsDown() {
        open("F1");
        // The first open stores the hot data as one string that splits on "┇" into five parts.
        assertEquals(5, ((String) SPUtil.get(RuntimeEnvironment.getApplication(), "hot-data", "")).split("┇").length);

        // With the server down and no floor-alias extra, a new screen still fills both grids from
        // storage: three facilities and two hot categories.
        rule.goDown();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ASearchActivity.class)
                .putExtra("buildId", BUILD).putExtra("floor", "F1");
        ASearchActivity cached = Robolectric.buildActivity(ASearchActivity.class, intent).setup().get();
        assertEquals(3, list(cached, R.id.rv_all).getAdapter().getItemCount());
        assertEquals(2, list(cached, R.id.rv_hot).getAdapter().getItemCount());
    }

    @Test
    public void historyChipsFillTheBoxAndClearEmptiesThem() {
        // Two history names are stored before opening, so the chips come from storage.
        SPUtil.put(RuntimeEnvironment.getApplication(), BUILD, "Blue Frog,ATM,");
        ASearchActivity activity = open("F1");
        FluidLayout chips = (FluidLayout) activity.findViewById(R.id.fl_history);
        assertEquals(2, chips.getChildCount());
        // Tapping a chip fills the box with that chip's name.
        chips.getChildAt(1).performClick();
        assertEquals("ATM", box(activity).getText().toString());

        // Clearing erases the stored history and swaps the history block for the empty-history
        // view.
        activity.findViewById(R.id.tv_histrory_clear).performClick();
        assertEquals("", history());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_history).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_have_history).getVisibility());
    }

    @Test
    public void anEmptyKeywordShowsTheCategoriesAgainAndCancelReturnsNothing() {
        ASearchActivity activity = open("F1");
        box(activity).setText("ATM");
        awaitRows(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.hotcat).getVisibility());
        // Erasing the keyword shows the categories again and empties the result list.
        box(activity).setText("");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hotcat).getVisibility());
        assertEquals(0, list(activity, R.id.list).getAdapter().getItemCount());
        // The answer for a keyword erased before it came is dropped.
        box(activity).setText("ATM");
        box(activity).setText("");
        Screens.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hotcat).getVisibility());
        assertEquals(0, list(activity, R.id.list).getAdapter().getItemCount());

        // Cancel finishes the screen with RESULT_CANCELED.
        activity.findViewById(R.id.tv_cencle).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
