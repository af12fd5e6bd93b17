package com.lib;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoHeightListViewTest {

    @Test
    public void growsToAllRowsWhenNotWrapping() {
        AutoHeightListView list = new AutoHeightListView(RuntimeEnvironment.getApplication());
        list.setLayoutParams(new FrameLayout.LayoutParams(200, 30));
        // No divider, so the height is the rows alone.
        list.setDividerHeight(0);
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0, new String[] {"a", "b", "c", "d"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = new View(getContext());
                row.setLayoutParams(new AbsListView.LayoutParams(200, 25));
                return row;
            }
        });
        // With wrapping off, the list measures every row.
        list.setWrapHeight(false);

        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));

        // 4 rows × 25 px = 100 px, past the exact 30 px asked for, and the list writes that height
        // into its layout params too.
        assertEquals(100, list.getMeasuredHeight());
        assertEquals(100, list.getLayoutParams().height);
    }
}
