/*
 * Builds a menu popup in code and shows it as a window anchored under another view. createPopup
 * must run first: it sets the style and creates the views with the ids menu_layout1,
 * menu_container and menu_inneritems that every other method looks up. createItemView and
 * addDivider append rows to the inner scrolling list. addHeader inserts a fixed header above that
 * list. showBelow places and shows the window. Clicks on a row go to ClickHandler2, and
 * postDelayed later hands the row's index and predicate to a DismissRunnable.
 */
package com.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.appcompat.R;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** Is basically a popup window that can act like a dialog which produces no tint to the context
 * behind it when loaded onto the screen. */
public class PopupDialog extends Dialog {
	/**
	 * An icon id of -1 marks a text-only row; the four-argument createItemView passes this value.
	 */
	private static final int NO_ICON = -1;
	/**
	 * Set only by createPopup; DialogStyle.WIDE selects the larger paddings in every row and
	 * header.
	 */
	private DialogStyle style;

	/**
	 * Created on first use by tintIcons and then shared by every icon in this popup.
	 */
	private ColorFilter tintFilter = null;
	
	/**
	 * Returns the clickable row view: the text entry itself, or a horizontal wrapper that holds
	 * the icon and the entry.
	 */
	public View createItemView(Context c, int index, int icon1,
			String title, IndexPredicate p) {
		CanvasView newEntry = new CanvasView(c);
		int size = UiUtils.resolveThemeTextSize(android.R.attr.textAppearanceSmall);
		int color = c.getResources().getColor(R.color.primary_dark_material_dark);

		// Vertical padding is 13 dp for WIDE and 10 dp otherwise; addHeader uses the same numbers.
		int vPadding = (int) UiUtils.dpToPx(style==DialogStyle.WIDE?13:10);

		FormulaRenderer title1 = new FormulaRenderer(StringResources.format(title),
				"sans-serif", "sans-serif-condensed", "Times New Roman", size, color, null, 0);
		newEntry.setContent(title1);
		newEntry.setFullWidth(true);
		LinearLayout.LayoutParams params =
			new LinearLayout.LayoutParams
			(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		newEntry.setLayoutParams(params);

		// Found by the id that createPopup assigns; in a dialog built any other way this lookup is
		// null and addView fails.
		LinearLayout container = (LinearLayout)
				findViewById(R.id.menu_inneritems);
		View container2 = null;
		if (icon1 == NO_ICON) {
			// Text-only rows get the same horizontal padding on both sides: 50 dp for WIDE, 20 dp
			// otherwise.
			int horizontal = (int) UiUtils.dpToPx(style==DialogStyle.WIDE?50:20);
			newEntry.setPadding(horizontal, vPadding, horizontal, vPadding);
			container.addView(newEntry);
			container2 = newEntry;
		} else {
			int iconOffset = (int) UiUtils.dpToPx(style==DialogStyle.WIDE?20:15);
			// With an icon, the left padding drops to 20 or 15 dp because the icon sits to the
			// left, while the right padding keeps 50 or 20 dp.
			newEntry.setPadding((int) UiUtils.dpToPx(style==DialogStyle.WIDE?20:15),
					vPadding,
					(int) UiUtils.dpToPx(style==DialogStyle.WIDE?50:20),
					vPadding);
			// Only the wrapper is focusable, so focus and the ripple apply to the whole row rather
			// than to one child.
			newEntry.setFocusable(false);
			TextView icon = new TextView(c);
			// A TextView without text carries the icon as its right compound drawable, so the icon
			// is drawn just before the entry.
			icon.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon1, 0);
			icon.setPadding(iconOffset, 0, 0, 0);
			LinearLayout.LayoutParams iiparams =
					new LinearLayout.LayoutParams
					(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
			icon.setLayoutParams(iiparams);
			icon.setGravity(Gravity.CENTER_VERTICAL);
			icon.setFocusable(false);

			tintIcons(icon);
			container2 = new LinearLayout(c);
			((LinearLayout)container2).setOrientation(LinearLayout.HORIZONTAL);
			((LinearLayout)container2).addView(icon);
			((LinearLayout)container2).addView(newEntry);
			container.addView(container2);
		}
		container2.setFocusable(true);
		container2.setBackgroundDrawable(UiUtils.createRippleDrawable());
		
		// The handler receives the inner entry, not the wrapper, together with the row index and
		// predicate.
		container2.setOnClickListener(new ClickHandler2(this, newEntry, index, p));
		
		return container2;
	}
	
	/**
	 * Inserted at index 0 of menu_container, above the ScrollView, so the header stays in place
	 * while the items scroll.
	 */
	public void addHeader(String title) {
		Context context = getContext();
        CanvasView newEntry = new CanvasView(context);
        newEntry.setContent(createTextStyle(title));
        newEntry.setFullWidth(true);
        int padding = (int) UiUtils.dpToPx(style==DialogStyle.WIDE?50:20);
        int vPadding = (int) UiUtils.dpToPx(style==DialogStyle.WIDE?13:10);
        newEntry.setPadding(padding, vPadding,
                padding, vPadding);
        int bkg = 
        		context.getResources().getColor(R.color.background_floating_material_dark);
        LinearLayout container = 
        		new LinearLayout(context);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        GradientDrawable bkg2 = new GradientDrawable();
        bkg2.setShape(GradientDrawable.RECTANGLE);
        // Radii come as x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the two top corners are rounded, by 8 px.
        bkg2.setCornerRadii(new float[] { 8,8,8,8,0,0,0,0 });
        bkg2.setColor(bkg);
        container.setBackgroundDrawable(bkg2);
        container.addView(newEntry);
    	// Elevation exists only from API 21.
    	if (Build.VERSION.SDK_INT>=21) {
    		container.setElevation(UiUtils.dpToPx(3));
    	}
    	LinearLayout cc2 = new LinearLayout(context);
    	// The 3 dp bottom padding, with clipToPadding off, leaves room for the elevation shadow
    	// below the header.
    	if (Build.VERSION.SDK_INT>=21) {
    		cc2.setPadding(0, 0, 0, (int) UiUtils.dpToPx(3));
    		cc2.setClipToPadding(false);
    	}
    	cc2.addView(container);
        LinearLayout menuItems = (LinearLayout)
                findViewById(R.id.menu_container);
        menuItems.addView(cc2, 0);
    }
	/**
	 * Builds the same text style as createItemView, but uses the current activity as its context
	 * and passes 1 instead of 0 as the last argument.
	 */
	public static FormulaRenderer createTextStyle(String title) {
    	Context context = UiUtils.getCurrentActivity();
		int size = UiUtils.resolveThemeTextSize(android.R.attr.textAppearanceSmall);
		int color = context.getResources().getColor(R.color.primary_dark_material_dark);
		return new FormulaRenderer(StringResources.format(title),
                "sans-serif", "sans-serif-condensed", "Times New Roman", size, color,
                null, 1);
	}
    public static PopupDialog createPopup(Context activity, DialogStyle style) {
        LinearLayout container = new LinearLayout(activity);
    	container.setOrientation(LinearLayout.VERTICAL);
    	container.setId(R.id.menu_inneritems);
    	ScrollView scroll = new ScrollView(activity);
    	scroll.setHorizontalScrollBarEnabled(true);
    	scroll.setVerticalScrollBarEnabled(true);
    	scroll.addView(container);
        LinearLayout menuItems = new LinearLayout(activity);
        menuItems.setId(R.id.menu_container);
        menuItems.setOrientation(LinearLayout.VERTICAL);
        menuItems.addView(scroll);
        LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Right gravity keeps the white menu against the right edge of the transparent outer
        // layout.
        prms.gravity = Gravity.RIGHT;
        menuItems.setLayoutParams(prms);
        LinearLayout layout1 = new LinearLayout(activity);
        layout1.setId(R.id.menu_layout1);
        layout1.setOrientation(LinearLayout.VERTICAL);
        layout1.setBackgroundColor(Color.TRANSPARENT);
        layout1.addView(menuItems);
        // The dialog is always a TouchDismissPopup; the private constructor blocks direct
        // creation.
        PopupDialog popup = new TouchDismissPopup(activity);
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup.setContentView(layout1);
        popup.setCancelable(true);
        popup.style = style;
        // The transparent window background leaves only menuItems' white rounded shape, with all
        // four corners at 8 px, visible.
        popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        GradientDrawable bkg2 = new GradientDrawable();
        bkg2.setShape(GradientDrawable.RECTANGLE);
        bkg2.setCornerRadii(new float[] { 8,8,8,8,8,8,8,8 });
        bkg2.setColor(Color.WHITE);
        menuItems.setBackgroundDrawable(bkg2);
        return popup;
	}
	private PopupDialog(@NonNull Context context) {
		super(context);
	}
	
	private void tintIcons(TextView icon) {
		if (tintFilter == null) {
			int foreground = 
					getContext().getResources().getColor(R.color.primary_dark_material_dark);
			// A multiply of 0 plus an add of foreground turns the color of every drawn pixel into
			// foreground and keeps its alpha, so icons of any color come out in one flat tint.
			tintFilter = new LightingColorFilter(0, foreground);
		}
		Drawable[] drawables = icon.getCompoundDrawables();
		for (Drawable d1 : drawables) {
			if (d1 != null) {
				d1.setColorFilter(tintFilter);
			}
		}
	}

	/** Constructor used by TouchDismissPopup; the second argument is unused. */
	public PopupDialog(Context context, TouchDismissPopup popup) {
		this(context);
	}

	/**
	 * A static entry point to the private postDelayed, for callers outside this class.
	 */
	public static void postDelayedAction(PopupDialog dialog, View v1, int index, IndexPredicate p) {
		dialog.postDelayed(v1, index, p);
	}

	/** Perform a delayed action, such as for a click handler that performs an
	 * instantaneous action after a certain delay. */
	private void postDelayed(View v1, int index, IndexPredicate p) {
		// The action runs 350 ms after the call and is posted on the given view.
		v1.postDelayed(new DismissRunnable(this, p, index), 350); 
	}
    public void addDivider(Context context, boolean background) {
    	LinearLayout container;
		container = new LinearLayout(context);
		container.setBackgroundColor(
				context.getResources().getColor(R.color.primary_dark_material_dark));
		// The divider has no child views, so its top padding sets its height: 0.8 dp when
		// background is true, 0.4 dp otherwise.
		container.setPadding(0, (int) UiUtils.dpToPx(background?0.8f:0.4f), 0, 0);
		((LinearLayout)findViewById(R.id.menu_inneritems)).addView(container);
	}
    /**
     * Places the window's top-left corner at the anchor's left edge, 1 dp below its bottom, and
     * corrects for the decor view's padding. For example, an anchor at y = 200 px with height 96
     * px, at 2 px per dp and no decor padding, gives params.y = 298.
     */
    public void showBelow(View vw, boolean shadowvisible) {
    	UiUtils.applyImmersiveMode(getWindow());
    	int yOffset = (int) UiUtils.dpToPx(1); Window window = getWindow();
    	int[] loc = new int[2]; vw.getLocationInWindow(loc);
    	WindowManager.LayoutParams params = window.getAttributes();
    	View decorView = getWindow().getDecorView();
    	// Without the shadow, the menu is at least as wide as the anchor.
    	if (!shadowvisible)
			((LinearLayout)findViewById(R.id.menu_layout1)).setMinimumWidth(
					vw.getWidth());
	    params.x = loc[0] - decorView.getPaddingLeft();
	    params.y = loc[1] + vw.getHeight() + yOffset - decorView.getPaddingTop();
	    // Before ICS the reserved height is subtracted as well.
	    if (!UiUtils.isIcsOrLater())
			params.y -= UiUtils.getReservedHeight();
	    // Removes the dim behind the window so the content underneath keeps its normal look.
	    params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.verticalMargin = UiUtils.dpToPx(0);
		params.horizontalMargin = UiUtils.dpToPx(0);
		params.gravity = Gravity.TOP | Gravity.START;
		window.setAttributes(params);
		// The window is added while not focusable and made focusable again right after show(), so
		// showing it does not first take focus.
		window.setFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		show();
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	/**
	 * Text-only overload that passes NO_ICON.
	 */
	public View createItemView(Context c, int index,
    		String title, IndexPredicate p) {
		return createItemView(c, index, NO_ICON, title, p);
    }

    public void show(View anchor, boolean shadowVisible) {
        showBelow(anchor, shadowVisible);
    }
}
