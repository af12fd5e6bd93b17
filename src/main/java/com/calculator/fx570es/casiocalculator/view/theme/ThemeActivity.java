/*
 * Builds a theme picker from a pager of theme pages with a dot indicator beneath it. Both sit in a
 * vertical layout inside a scroll view, which is added to the theme detail container of the
 * inflated layout. The page list comes from the handler registry and keeps each selected handler's
 * key once, in registry order. The adapter turns the default fragment's current index into the
 * page position shown first.
 */
package com.calculator.fx570es.casiocalculator.view.theme;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.appcompat.R;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.calculator.fx570es.casiocalculator.AlternativeActivity;
import com.lib.LifecycleLogger;
import com.lib.DisplayElement;
import com.lib.HandlerRegistry;
import com.lib.Renderer;
import com.lib.ThemeAdapter;
import com.lib.UiUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public final class ThemeActivity extends AlternativeActivity
{
    private static final int GREY_COLOR = 0xffa0a0a0;
    /**
     * Bundle key from which onCreate reads a saved page index; -1 there means none was stored.
     */
    private static final String CURRENT_THEME_INDEX_KEY = "td.currentThemeIndex";
    private static final String CURRENT_COLOR_SCHEME_INDEX_KEY = "td.currentColorSchemeIndex";

    private static final int INDICATOR_SPACING = 50;
    private static final int ITEM_PADDING = 10;
    private static final int PADDING_DP = 12;
    private static final int STROKE_DP = 20;

    /**
     * Share of the display height given to the pager. On a 1920 px tall display the pager is 0.6 *
     * 1920 = 1152 px high; on a 1001 px display 600.6 is cast down to 600.
     */
    private static final float VIEWPORT_RATIO = 0.6f;

    public int currentThemeIndex;

    public ViewPager viewPager;
    public ThemeAdapter themeAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When shouldFinish reports true, no layout is built and no views are added.
        if (shouldFinish())
        {
            return;
        }
        
        LifecycleLogger.appendText(DisplayElement.decodeString((Object) ""));
        
        if (savedInstanceState != null)
        {
            int themeIndex = savedInstanceState.getInt(CURRENT_THEME_INDEX_KEY, -1);

            if (themeIndex != -1)
            {
                viewPager.setCurrentItem(themeIndex);
            }
        }

        // Must come before the findViewById lookup at the end of onCreate, or the theme detail
        // container would not exist yet.
        setContentView(R.layout.activity_theme);

        // put the viewPager into a ScrollView
        final ScrollView scrollView = new ScrollView(this);

        // the scroll view's only child is a layout to lay out its children vertically
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        // layout contains viewPager
        viewPager = new ViewPager(this);
        viewPager.setId(R.id.td_view_pager);

        List<String> themes = getThemeNames();
        themeAdapter = new ThemeAdapter(this, themes);
        viewPager.setAdapter(themeAdapter);
        // The adapter maps the default fragment's current index to a page position, so the pager
        // opens on the page matching that index rather than on page 0.
        viewPager.setCurrentItem(themeAdapter.getPositionForIndex(
                UiUtils.getDefaultFragment().getCurrentIndex()));

        // the view pager takes a fixed share of the display height
        final int windowHeight = UiUtils.getDisplaySize(true).y;
        final int pagerHeight = (int) (VIEWPORT_RATIO * windowHeight);

        // Width fills the layout, while height is fixed to the computed pixel count instead of
        // wrapping the pages.
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, pagerHeight);

        layout.addView(viewPager, layoutParams);

        // bind the page indicator to the view pager
        CirclePageIndicator circlePageIndicator = new CirclePageIndicator(this);
        circlePageIndicator.setViewPager(viewPager);
        circlePageIndicator.setFillColor(getResources()
                .getColor(R.color.material_grey_300));

        // The same 12 dp is used above and below the dots; dpToPx scales it for the screen
        // density, and the cast drops any fraction.
        final int pad = (int) UiUtils.dpToPx(12);

        circlePageIndicator.setPadding(0, pad, 0, pad);
        circlePageIndicator.setRadius(UiUtils.dpToPx(6));
        circlePageIndicator.setStrokeWidth(UiUtils.dpToPx(2));

        layout.addView(circlePageIndicator);

        scrollView.addView(layout);

        // add the scroll view to the theme detail layout
        final ViewGroup themeDetailLayout = (ViewGroup) findViewById(R.id.td_theme_detail_view);
        themeDetailLayout.addView(scrollView);
    }

    /**
     * Walks the registry handlers in order and collects the keys of selected ones. The contains
     * check keeps out repeats, so two selected handlers sharing a key yield one page. The result
     * is empty when none are selected.
     */
    private List<String> getThemeNames()
    {
        List<String> retValue = new ArrayList<String>();

        for (Renderer next : (List<Renderer>) HandlerRegistry.getHandlers())
        {
            String key = next.getKey();

            if (next.isSelected() && (!retValue.contains(key)))
            {
                retValue.add(key);
            }
        }

        return retValue;
    }
}
