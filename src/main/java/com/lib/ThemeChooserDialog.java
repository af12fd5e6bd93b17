/*
 * Shows the selectable themes as swipeable pages in a ViewPager with a circle indicator, opening
 * on the theme currently in use. Choosing a theme through selectTheme, which selectTab also calls,
 * does one of two things. A theme that is not shared, while the mode check fails, closes the
 * dialog and opens the upgrade screen. Otherwise the theme's key is stored and the theme state is
 * re-published. The pager position is saved in the instance bundle and restored when the dialog is
 * rebuilt.
 */
package com.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.appcompat.R;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.calculator.fx570es.casiocalculator.CalculatorActivity;
import com.calculator.fx570es.casiocalculator.view.upgrade.UpgradeActivity;
import com.viewpagerindicator.CirclePageIndicator;

public final class ThemeChooserDialog extends AlertDialogFragment {
    /**
     * restoreState and onSaveInstanceState write this same text as a literal.
     */
    private static final String THEME_INDEX_KEY = "td.currentThemeIndex";
    private static final float PAGER_HEIGHT_RATIO = 0.6F;
    private static final int SPACING_DP = 10;
    private static final int INDICATOR_PADDING_DP = 12;
    private static final int BACKGROUND_COLOR = -6250336;
    public ViewPager pager;
    public ThemePagerAdapter adapter;

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
    	LifecycleLogger.appendText(CalculatorItem.xorDecode(""));
        CalculatorActivity activity = UiUtils.getMainActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringResources.format(DataRow.decryptString(""), new Object[0]));
        ScrollView scrollView = new ScrollView(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        this.pager = new ViewPager(activity);
        this.pager.setId(R.id.label_name_field);
        this.adapter = new ThemePagerAdapter(this);
        this.pager.setAdapter(this.adapter);
        // Opens on the theme whose key matches the default fragment's key. indexOfTheme falls back
        // to 0, the first page, when nothing matches.
        this.pager.setCurrentItem(this.adapter.indexOfTheme((UiUtils.getDefaultFragment()).getKey()));
        // The pager takes 60 percent of the y size that UiUtils reports, so 1920 pixels gives a
        // height of 1152.
        int pagerHeight = (int)((float)(UiUtils.getDisplaySize(true)).y * 0.6F);
        // -1 is MATCH_PARENT, so the pager fills the width.
        ViewGroup.LayoutParams pagerParams = new ViewGroup.LayoutParams(-1, pagerHeight);
        content.addView(this.pager, pagerParams);
        CirclePageIndicator indicator = new CirclePageIndicator(activity);
        indicator.setViewPager(this.pager);
        indicator.setFillColor(this.getResources().getColor(R.color.material_grey_300));
        // 12 dp of padding is added above and below the indicator dots.
        int padding = (int)UiUtils.dpToPx(12.0F);
        indicator.setPadding(0, padding, 0, padding);
        indicator.setRadius(UiUtils.dpToPx(6.0F));
        indicator.setStrokeWidth(UiUtils.dpToPx(2.0F));
        content.addView(indicator);
        scrollView.addView(content);
        builder.setView(scrollView);
        // With a null listener the positive button only closes the dialog.
        builder.setPositiveButton(StringResources.format(CalculatorItem.xorDecode(""), new Object[0]), null);
        builder.setNegativeButton(StringResources.format(DataRow.decryptString(""), new Object[0]), new DialogClickListener(this));
        // Must run after the pager and adapter exist, because it calls setCurrentItem and
        // overrides the page chosen above.
        if (savedState != null)
            this.restoreState(savedState);
        
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogShowListener3(this, dialog));
        return dialog;
    }

    public void selectTheme(int position) {
        Renderer theme = this.adapter.getTheme(position);
        // This is the same test the adapter uses to decide which page titles to pass to
        // ViewFactory.wrapWithWarning.
        if (!theme.isShared() && !FeatureFlags.isModeShiftOrNormal()) {
            this.dismissSafely();
            this.openUpgrade();
            return;
        }

        ObservableValue themeState = UiUtils.getThemeState();
        Renderer current = (Renderer) themeState.getValue();
        // The key is stored before the value is re-set, so it is already in place when the state
        // change is published.
        ConstantMemory.getInstance().setLastExpression(theme.getKey());
        // Re-setting the current value makes listeners pick up the new theme
        themeState.setValue(current);
        this.dismissSafely();
    }

    public void selectTab(int position) {
        selectTheme(position);
    }

    public void restoreState(Bundle savedState) {
        // -1 means no position was saved, and the pager is left as it is.
        int index = savedState.getInt("td.currentThemeIndex", -1);
        if (index != -1) {
            this.pager.setCurrentItem(index);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            return;
        }

        // pager is null until onCreateDialog has run, and then nothing is saved.
        if (this.pager != null) {
            outState.putInt("td.currentThemeIndex", this.pager.getCurrentItem());
        }
    }

    private void openUpgrade() {
        UpgradeActivity.launch(DataRow.decryptString(""));
    }

}
