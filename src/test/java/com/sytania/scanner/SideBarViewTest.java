/*
 * Checks that SideBarView turns a touch into a section and selects that section's first row in its
 * ListView. It uses a fixed SectionIndexer adapter and a ListView that records setSelection
 * instead of scrolling. A second bar over an adapter with no sections must leave its label empty
 * and the selection unchanged.
 */
package com.sytania.scanner;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sytania.scanner.customview.SideBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SideBarViewTest {

    /** A list of names whose sections A, B, C start at rows 0, 3 and 5. */
    static class Indexed extends ArrayAdapter<String> implements SectionIndexer {
        Indexed(Context context) {
            super(context, android.R.layout.simple_list_item_1,
                    new String[]{"Ann", "Amy", "Al", "Bob", "Bea", "Cy"});
        }

        public Object[] getSections() {
            return new String[]{"A", "B", "C"};
        }

        /**
         * Maps section indexes 0, 1 and 2 to rows 0, 3 and 5. Any other index throws
         * ArrayIndexOutOfBoundsException.
         */
        public int getPositionForSection(int section) {
            return new int[]{0, 3, 5}[section];
        }

        public int getSectionForPosition(int position) {
            // The inverse mapping: rows 0 to 2 fall in A, rows 3 and 4 in B, and everything from 5
            // on in C.
            return position < 3 ? 0 : position < 5 ? 1 : 2;
        }
    }

    @Test
    public void touchingALetterSelectsItsSectionOfTheListAndABarWithoutLettersShowsNone() {
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous ListView record the last selected position for
        // the test to read.
        int[] selected = {-1};
        ListView list = new ListView(context) {
            @Override
            public void setSelection(int position) {
                selected[0] = position;
            }
        };
        list.setAdapter(new Indexed(context));
        SideBarView bar = new SideBarView(context);
        bar.setListView(list);
        // Lays the bar out 100 by 304 pixels so that touches have real coordinates to map to
        // letters.
        bar.layout(0, 0, 100, 304);

        long now = SystemClock.uptimeMillis();
        // A touch at y 160 must select row 3, B's first row. A move to y 303, the last pixel, must
        // select row 5 for C. A touch at x 10 must leave row 5 selected.
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 95, 160, 0));
        assertEquals(3, selected[0]);
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 95, 303, 0));
        assertEquals(5, selected[0]);
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(5, selected[0]);

        // This subclass reports no sections and -1 for every section, so the bar has no letters to
        // offer.
        list.setAdapter(new Indexed(context) {
            @Override
            public Object[] getSections() {
                return new String[0];
            }

            @Override
            public int getPositionForSection(int section) {
                return -1;
            }
        });
        SideBarView empty = new SideBarView(context);
        empty.setListView(list);
        TextView label = new TextView(context);
        empty.setTextView(label);
        empty.layout(0, 0, 100, 304);
        empty.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 95, 160, 0));
        // The label stays empty, and the shared ListView keeps row 5 from earlier, since nothing
        // was selected.
        assertEquals("", label.getText().toString());
        assertEquals(5, selected[0]);
    }
}
