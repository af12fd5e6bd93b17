package com.lib;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calculator.fx570es.casiocalculator.view.MasterDetailActivity;

/**
 * The list of headers of a master-detail screen (constants, help, settings). Its rows are
 * wrapped by {@link #decorate}: the ListViews hide their own dividers, so each row draws the
 * line below it; a row marked as the end of a section gets a thicker line.
 */
public class BaseFragment extends Fragment {

    private static final int LINE_COLOR = 0xffd0d0d0;
    private static final int SECTION_LINE_COLOR = 0xffa0a0a0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MasterDetailActivity; any other host throws ClassCastException here.
        MasterDetailActivity activity = (MasterDetailActivity) getActivity();
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(activity.getTitle());
        }
        // No view of its own is returned; this only sets the title.
        return null;
    }

    /** Wraps a row: the line below it unless it is the last row, thicker after a section's last row. */
    public static View decorate(Context context, View content, int position, int count, boolean sectionEnd) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The last row gets no line, so a count of 0 or 1 gives no lines at all.
        if (position < count - 1) {
            View line = new View(context);
            line.setBackgroundColor(sectionEnd ? SECTION_LINE_COLOR : LINE_COLOR);
            int height = (int) UiUtils.dpToPx(sectionEnd ? 2.0F : 1.0F);
            // At least 1 pixel, since the cast to int truncates and could turn a small dp value
            // into 0.
            layout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, height)));
        }
        return layout;
    }

    /** A header row: padded content, decorated as by {@link #decorate}. */
    public View wrapListItem(View view, int index, int count, boolean sectionEnd) {
        FragmentActivity activity = getActivity();
        // 12 dp of padding goes above and below the content and to the sides of the outer
        // container, so the line is inset from the sides too.
        int padding = (int) UiUtils.dpToPx(12.0F);
        view.setPadding(0, padding, 0, padding);
        LinearLayout container = new LinearLayout(activity);
        container.setPadding(padding, 0, padding, 0);
        container.addView(decorate(activity, view, index, count, sectionEnd));
        return container;
    }

    public View buildItemView(View view, int index, int count, boolean sectionEnd) {
        return wrapListItem(view, index, count, sectionEnd);
    }

    /** Opens the page of the header with the given id. */
    public void onItemSelected(String item) {
        ((MasterDetailActivity) getActivity()).onItemSelected(item);
    }

    public void selectItem(String item) {
        onItemSelected(item);
    }

    public void openEntry(String item) {
        onItemSelected(item);
    }
}
