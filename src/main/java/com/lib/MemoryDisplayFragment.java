/*
 * Fragment that shows one memory list inside a vertical LinearLayout: a MemoryListView2 when
 * showVariables is set, otherwise a MemoryListView, each given the current mode. refreshView
 * rebuilds that child from scratch on view creation and on every resume, so setMode and
 * setShowVariables only take effect at the next refresh. mode and showVariables survive recreation
 * through the saved-instance bundle.
 */
package com.lib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calculator.fx570es.casiocalculator.view.memory.MemoryFragment$Mode;

public final class MemoryDisplayFragment extends Fragment {

    /**
     * Same strings that onSaveInstanceState and restoreState use as literals; keep them in step.
     */
    public static final String MODE_KEY = "md.mode";
    public static final String SHOW_VARIABLES_KEY = "md.showVariables";

    private MemoryListView modeView;
    private MemoryListView2 variablesView;
    private MemoryFragment$Mode mode;
    private boolean showVariables;
    private LinearLayout container;
    /**
     * Only stored and returned here.
     */
    private boolean attached;

    public MemoryDisplayFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String message = ViewFactory.decodeString("");
        LifecycleLogger.appendText(message);
        // Restoring first lets the refresh below build the list with the saved mode and view
        // choice.
        boolean notNull = savedInstanceState != null;
        if (notNull) {
            restoreState(savedInstanceState);
        }
        FragmentActivity activity = getActivity();
        this.container = new LinearLayout(activity);
        int orientation = LinearLayout.VERTICAL;
        this.container.setOrientation(orientation);
        // 10 dp top and bottom padding, converted to pixels and truncated to int.
        float paddingDp = 10F;
        float paddingPx = UiUtils.dpToPx(paddingDp);
        int paddingInt = (int) paddingPx;
        this.container.setPadding(0, paddingInt, 0, paddingInt);
        refreshView();
        return this.container;
    }

    public static MemoryDisplayFragment newInstance() {
        return new MemoryDisplayFragment();
    }

    public boolean isShowVariables() {
        return showVariables;
    }

    public MemoryFragment$Mode getMode() {
        return mode;
    }

    public boolean isAttached() {
        return attached;
    }

    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    public void refreshView() {
        // Null until onCreateView runs, so earlier calls do nothing.
        if (container == null) {
            return;
        }
        int childCount = container.getChildCount();
        if (childCount > 0) {
            // Clearing first keeps exactly one list view in the container.
            container.removeAllViews();
        }
        boolean alignVertically = isShowVariables();
        if (alignVertically) {
            FragmentActivity activity = getActivity();
            variablesView = new MemoryListView2(activity);
            MemoryFragment$Mode mode = this.mode;
            variablesView.setMemoryMode(mode);
            View variablesView = this.variablesView;
            container.addView(variablesView);
        } else {
            FragmentActivity activity2 = getActivity();
            modeView = new MemoryListView(activity2);
            MemoryListView modeView = this.modeView;
            MemoryFragment$Mode mode2 = this.mode;
            modeView.setMode(mode2);
            View modeView2 = this.modeView;
            container.addView(modeView2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshView();
    }

    public void restoreState(Bundle bundle) {
        String modeName = bundle.getString("md.mode");
        MemoryFragment$Mode mode = MemoryFragment$Mode.valueOf(modeName);
        // List views that already exist get the restored mode at once; new ones pick it up in
        // refreshView.
        if (mode != null) {
            this.mode = mode;
            MemoryListView relocatedModeView = modeView;
            if (relocatedModeView != null) {
                relocatedModeView.setMode(mode);
            }
            MemoryListView2 relocatedVariablesView = variablesView;
            if (relocatedVariablesView != null) {
                relocatedVariablesView.setMemoryMode(mode);
            }
        }
        // getBoolean gives false when the key is missing, so a bundle without it selects the
        // MemoryListView.
        Boolean isShowVariables = bundle.getBoolean("md.showVariables");
        if (isShowVariables != null) {
            showVariables = isShowVariables;
        }
    }

    public void setMode(MemoryFragment$Mode mode) {
        this.mode = mode;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // mode must be set before state is saved, since name() is called on it; the keys used here
        // must match the ones read in restoreState.
        String name = mode.name();
        bundle.putString("md.mode", name);
        boolean showVariables = isShowVariables();
        bundle.putBoolean("md.showVariables", showVariables);
    }

    public void setShowVariables(boolean showVariables) {
        this.showVariables = showVariables;
    }
}
