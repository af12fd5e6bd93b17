/*
 * Supplies one page per theme to the chooser dialog's ViewPager. The theme list is filled once, in
 * the constructor, from HandlerRegistry in registry order, keeping only themes whose isSelected()
 * is true. The pager, getTheme and indexOfTheme all index this same list, so a position always
 * means the same theme. Each page is a centred title above a padded preview image. The title is
 * passed through ViewFactory.wrapWithWarning for themes that are not shared while the mode check
 * fails.
 */
package com.lib;

import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calculator.fx570es.casiocalculator.CalculatorActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ThemePagerAdapter extends PagerAdapter {
    public final ThemeChooserDialog dialog;
    /**
     * Holds Renderer objects; after the constructor it is only read.
     */
    public List themes = new ArrayList();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CalculatorActivity activity = UiUtils.getMainActivity();
        
        // position must lie within the themes list, or get throws IndexOutOfBoundsException.
        final Renderer theme = (Renderer)this.themes.get(position);
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        
        TextView title = new TextView(activity);
        title.setText(StringResources.format(theme.getName(), new Object[0]));
        title.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
        title.setPadding(0, (int)UiUtils.dpToPx(10.0F), 0, (int)UiUtils.dpToPx(10.0F));
        title.setGravity(Gravity.CENTER);
        
        if(theme.isShared() || FeatureFlags.isModeShiftOrNormal())
        	page.addView(title, new ViewGroup.LayoutParams(-1, -2));
        else {
        	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
            LinearLayout wrapper = ViewFactory.wrapWithWarning(title);
            wrapper.setGravity(Gravity.CENTER_HORIZONTAL);
            page.addView(wrapper, params);
        }

        LinearLayout preview = new LinearLayout(activity);
        preview.setPadding((int)UiUtils.dpToPx(10.0F), (int)UiUtils.dpToPx(10.0F), (int)UiUtils.dpToPx(10.0F), (int)UiUtils.dpToPx(10.0F));
        preview.setBackgroundColor(-6250336);
        ImageView image = new ImageView(activity);
        // getDensity's result is used directly as the drawable resource id.
        image.setImageResource(theme.getDensity());
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        preview.addView(image, new ViewGroup.LayoutParams(-1, -1));
        page.addView(preview, new ViewGroup.LayoutParams(-1, -2));
        // The page is added to the container and returned as the item key. isViewFromObject
        // depends on that key being the view itself.
        container.addView(page);
        return page;
    }

    public ThemePagerAdapter(ThemeChooserDialog dialog) {
        this.dialog = dialog;
        Iterator iterator = HandlerRegistry.getHandlers().iterator();

        while(iterator.hasNext()) {
            Renderer theme = (Renderer)iterator.next();
            if(theme.isSelected()) {
                this.themes.add(theme);
            }
        }
    }

    public int indexOfTheme(String key) {
        int index = 0;
        Iterator iterator = this.themes.iterator();
        int result;
        while(true) {
            if(iterator.hasNext()) {
                // Linear scan returning the first matching position. For keys [p, q, r], looking
                // up r gives 2, and an unknown key gives 0.
                if(!((Renderer)iterator.next()).getKey().equals(key)) {
                    ++index;
                    continue;
                }
                result = index;
                break;
            }

            result = 0;
            break;
        }

        return result;
    }

    @Override
    public int getCount() {
        return this.themes.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page view that instantiateItem returned, so it can be removed directly.
        container.removeView((View)object);
    }

    public Renderer getTheme(int position) {
        return (Renderer)this.themes.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because each item object is the page view itself.
        return view == object;
    }
}
