/*
 * Fragment that shows a calculation result history. When the history has entries it shows a
 * scrollable EmbeddedView over them, otherwise a centered placeholder text. Setting the history,
 * number base or FSE mode rebuilds the whole view, but before onCreateView creates its container
 * those setters only store the value. History, base, mode and the item-selecting flag are kept
 * across recreation through the saved-state Bundle.
 */
package com.lib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calculator.fx570es.casiocalculator.R;
import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;

import java.io.Serializable;
import java.util.ArrayList;

public final class HistoryFragment extends Fragment {

    public static final String KEY_RESULT_HISTORY = "rhd.resultHistory";
    public static final String KEY_BASE = "";
    public static final String KEY_FSE_MODE = "";
    public static final String KEY_ITEMS_SELECTING = "rhd.itemsSelecting";

    private ArrayList resultHistory = new ArrayList();
    private NBase base;
    private NumberFSEMode fseMode;
    private LinearLayout resultsLayout;
    private EmbeddedView historyList;
    private boolean itemsSelecting;

    /**
     * These defaults, decimal base and normal FSE mode, apply until a setter or restored state
     * replaces them.
     */
    public HistoryFragment() {

        this.base = NBase.DEC;
        this.fseMode = NumberFSEMode.NORMAL;
    }

    public static HistoryFragment newInstance() {

        return new HistoryFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LifecycleLogger.appendText(EventGroup.decodeText(""));

        // State is restored before the first rebuild, so the list is built from the saved history
        // instead of the empty default.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        resultsLayout = new LinearLayout(getActivity());
        resultsLayout.setPadding(0, (int) UiUtils.dpToPx(15f), 0, 0);

        rebuildView();

        // Selection restarts only after rebuildView has run. When the history is empty, no new
        // list is built in this pass.
        if (this.itemsSelecting) {
            if (historyList != null) {
                historyList.startSelection(false);
            }
        }
        return resultsLayout;
    }

    private boolean isSelectLastEnabled() {
        return true;
    }


    /**
     * Keeps the passed list itself, so changes the caller later makes to it appear on the next
     * rebuild.
     */
    public void setResultHistory(ArrayList resultHistory) {
        this.resultHistory = resultHistory;
        rebuildView();
    }

    public void setBase(NBase base) {
        this.base = base;
        rebuildView();
    }

    public void setFseMode(NumberFSEMode fseMode) {
        this.fseMode = fseMode;
        rebuildView();
    }

    /**
     * Does nothing until onCreateView has built resultsLayout. After that it drops the old
     * children and adds either a new list scrolled to its last entry with selection enabled, or
     * the placeholder when the history is empty.
     */
    public void rebuildView() {
        if (this.resultsLayout == null) {
            return;
        }

        if (this.resultsLayout.getChildCount() > 0) {
            this.resultsLayout.removeAllViews();
        }

        if (this.resultHistory.size() > 0) {
            historyList = new EmbeddedView(getActivity(), resultHistory);
            historyList.setSelectLastEnabled(isSelectLastEnabled());
            historyList.setStickToBottom(true);
            historyList.setSelection(resultHistory.size() - 1);
            historyList.setSelectionEnabled(true);
            resultsLayout.addView(historyList);
        } else {
            TextView tv = new TextView(getActivity());
            tv.setTextAppearance(getActivity(), R.style.NotResultsText);
            tv.setText(StringResources.format(DigitBuffer.xorDecode(""), new Object[0]));
            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tv.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            resultsLayout.addView(tv);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            return;
        }
        outState.putSerializable(KEY_RESULT_HISTORY, resultHistory);
        outState.putString(KEY_BASE, base.name());
        outState.putString(KEY_FSE_MODE, fseMode.name());
        // The selecting flag is read from the live list at save time, not from itemsSelecting,
        // which is only set during restore.
        outState.putBoolean(KEY_ITEMS_SELECTING, historyList != null ? historyList.isSelecting() : false);
    }

    public void restoreState(Bundle state) {
        try {
            // Each missing entry leaves the current value in place.
            Serializable history = state.getSerializable(KEY_RESULT_HISTORY);
            if (history != null) {
                this.resultHistory = (ArrayList) history;
            }
            String base = state.getString(KEY_BASE);
            if (base != null) {
                this.base = NBase.valueOf(base);
            }
            String fseMode = state.getString(KEY_FSE_MODE);
            if (fseMode != null) {
                this.fseMode = NumberFSEMode.valueOf(fseMode);
            }
            // getBoolean returns false when the key is absent, so itemsSelecting becomes true only
            // if a true value was saved.
            Boolean selectionEnabled = state.getBoolean(KEY_ITEMS_SELECTING);
            this.itemsSelecting = selectionEnabled != null && selectionEnabled;
        } catch (OutOfMemoryError e) {
            System.gc();
            resultHistory.clear();
            System.gc();
        }
    }

    public EmbeddedView getHistoryList() {
        return this.historyList;
    }

}
