package com.veltara.mapkit;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbemex.common.model.Floor;
import com.jalbemex.location.LocationApp;
import com.jalbemex.server.ServerRule;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the screen tests share: the sample building's floors, list taps and the tip shown.
 */
public class Screens {

    /**
     * The building id the screen tests send as buildId.
     */
    public static final String BUILD = "862200050030300012";

    /**
     * A new list each call, so a test that changes it leaves the other tests' floors as given.
     */
    public static ArrayList<Floor> floors() {
        ArrayList<Floor> floors = new ArrayList<>();
        floors.add(new Floor("B1", "B1"));
        floors.add(new Floor("F1", "1F"));
        floors.add(new Floor("F2", "2F"));
        return floors;
    }

    /**
     * The row of a list at a position, laid out as the screen would.
     */
    public static View row(RecyclerView list, int position) {
        // RecyclerView makes view holders only in a layout pass, so it is measured and laid out
        // first. Only rows that fit in the 2000 px height get a holder; for a position beyond them
        // this gives null and the next line throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Has the positioning engine play these fixes, a second each.
     */
    public static void fixes(String... lines) throws IOException {
        // The file is removed when the JVM exits. The property keeps naming it for later tests in
        // the same JVM until it is set again.
        File file = File.createTempFile("fixes", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), Arrays.asList(lines));
        System.setProperty(LocationApp.FIXES_PROPERTY, file.getPath());
    }

    /**
     * Lets a second pass, with the fix of that second and the server's answers to what it asked.
     */
    public static void second() {
        // Moves the paused main looper's clock on by 1000 ms, running whatever falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        settle();
    }

    /**
     * Lets the server's answers come in, the clock standing.
     */
    public static void settle() {
        // The condition is wall time alone: it gives 600 ms of real time, whatever the server
        // answers. The looper's clock does not move meanwhile.
        final long end = System.currentTimeMillis() + 600;
        ServerRule.until(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /**
     * The children of a layout that are of a kind.
     */
    public static <T extends View> List<T> children(ViewGroup group, Class<T> type) {
        // Direct children only; views nested deeper are not searched.
        List<T> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                found.add(type.cast(group.getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * The text of the last tip (TipsToast) shown, or null.
     */
    public static String tip() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown. Otherwise the toast's own view must hold tips_msg.
        return toast == null ? null : ((TextView) toast.getView().findViewById(com.solrotro.libnar.R.id.tips_msg)).getText().toString();
    }
}
