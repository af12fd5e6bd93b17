package com.lib;

import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calculator.fx570es.casiocalculator.view.theme.ThemeActivity;
import com.calculator.fx570es.casiocalculator.view.upgrade.UpgradeActivity;

import java.util.List;

/**
 * The pages of ThemeActivity, one per theme key: the theme's name over its preview. A tap on a page applies
 * that theme to the main screen and closes the activity (themes that are not shared need the upgrade).
 */
public final class ThemeAdapter extends PagerAdapter implements View.OnClickListener {
    public final ThemeActivity activity;
    public final List<String> themes;

    public ThemeAdapter(ThemeActivity activity, List<String> themes) {
        this.activity = activity;
        this.themes = themes;
    }

    // The page of the theme at the given place in HandlerRegistry's list, the first page if it has none.
    public int getPositionForIndex(int index) {
        int position = themes.indexOf(((Renderer) HandlerRegistry.getHandlers().get(index)).getKey());
        return position == -1 ? 0 : position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Renderer theme = HandlerRegistry.findHandler(themes.get(position));
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(activity);
        title.setText(StringResources.format(theme.getName(), new Object[0]));
        title.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
        title.setPadding(0, (int) UiUtils.dpToPx(10.0F), 0, (int) UiUtils.dpToPx(10.0F));
        title.setGravity(Gravity.CENTER);

        if (theme.isShared() || FeatureFlags.isModeShiftOrNormal()) {
            page.addView(title, new ViewGroup.LayoutParams(-1, -2));
        } else {
            LinearLayout wrapper = ViewFactory.wrapWithWarning(title);
            wrapper.setGravity(Gravity.CENTER_HORIZONTAL);
            page.addView(wrapper, new ViewGroup.LayoutParams(-1, -2));
        }

        LinearLayout preview = new LinearLayout(activity);
        int padding = (int) UiUtils.dpToPx(10.0F);
        preview.setPadding(padding, padding, padding, padding);
        preview.setBackgroundColor(0xffa0a0a0);
        ImageView image = new ImageView(activity);
        image.setImageResource(theme.getDensity());
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        preview.addView(image, new ViewGroup.LayoutParams(-1, -1));
        page.addView(preview, new ViewGroup.LayoutParams(-1, -2));

        page.setTag(position);
        page.setOnClickListener(this);
        container.addView(page);
        return page;
    }

    @Override
    public void onClick(View page) {
        selectTheme((Integer) page.getTag());
    }

    // As ThemeChooserDialog.selectTheme: store the key, then let the main screen redraw with it.
    public void selectTheme(int position) {
        Renderer theme = HandlerRegistry.findHandler(themes.get(position));
        if (!theme.isShared() && !FeatureFlags.isModeShiftOrNormal()) {
            UpgradeActivity.launch(DataRow.decryptString(""));
            return;
        }

        ObservableValue themeState = UiUtils.getThemeState();
        Renderer current = (Renderer) themeState.getValue();
        ConstantMemory.getInstance().setLastExpression(theme.getKey());
        themeState.setValue(current);
        activity.finish();
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
