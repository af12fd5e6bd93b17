/*
 * Static helpers for the calculator UI. Fields hold the main and alternative activities, and
 * getCurrentActivity prefers the alternative one; most display, resource and dialog helpers go
 * through it, so a setter must run first. Width and height scales are kept per button group. Other
 * helpers derive lighter or darker colors by a fixed factor, walk view trees, convert dp and
 * pixels, and set window and orientation flags from settings.
 */
package com.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.calculator.fx570es.casiocalculator.AlternativeActivity;
import com.calculator.fx570es.casiocalculator.CalculatorActivity;
import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;
import com.calculator.fx570es.casiocalculator.utils.Layout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class UiUtils {

	/**
	 * getCalculatorState, hideKeyboard and loadTypeface read this field directly, so they need it
	 * even while the alternative activity is current.
	 */
	private static CalculatorActivity mainActivity;
	/**
	 * When non-null, this takes precedence over mainActivity in getCurrentActivity.
	 */
	private static AlternativeActivity alternativeActivity;

	/**
	 * darkenColor multiplies by this factor and lightenColor divides by it, so a channel of 200
	 * darkens to 140 and lightens back to 200.
	 */
	private static final double darkenFactor = 0.70;

    /**
     * Main-group scales; the secondary pair follows. All four start at 1 and change only through
     * setScales.
     */
    private static float primaryWidthScale = 1;
    private static float primaryHeightScale = 1;
    private static float secondaryWidthScale = 1;
    private static float secondaryHeightScale = 1;

	public static int getReservedHeight() {
		final Activity activity = getCurrentActivity();
		final int resourceId = activity.getResources().getIdentifier(ViewFactory.decodeString(""), CalculatorItem.xorDecode(""), ViewFactory.decodeString(""));
		// getIdentifier gives 0 when no resource matches the looked-up name, and that case yields
		// a height of 0.
		if (resourceId > 0) {
			return activity.getResources().getDimensionPixelSize(resourceId);
		} else {
			return 0;
		}
	}

	public static CalculatorActivity getMainActivity() {
		return mainActivity;
	}

    public static void setScaleLimited(boolean mainGroupOfButtons, float widthScale, float heightScale) {

        // limit height scale relative to width scale
        final float heightScaleLimit = 1.2f;

        // Only non-BASIC modes cap height at 1.2 times width. For example, width 1.0 with height
        // 1.5 stores 1.2, while BASIC stores both values as given.
        if (CalculatorEngine.getInstance().getCalculatorMode() != CalculatorMode.BASIC) {
            if (heightScale > heightScaleLimit*widthScale) {
                heightScale = heightScaleLimit*widthScale;
            }
        }

        setScales(mainGroupOfButtons, widthScale, heightScale);
    }

	public static CalculatorEngine findStateFor(View context) {
		Context context2 = context.getContext();

		// Climbs the context chain until a DataSourceProvider yields a non-null engine. A provider
		// returning null is passed over, and a context that is neither an Activity nor a
		// ContextWrapper ends the walk with the singleton.
		while (context2 != null) {
			if (context2 instanceof DataSourceProvider) {
				CalculatorEngine it = ((DataSourceProvider) context2).getSource();
				if (it != null) {
					return it;
				}
			}

			// Activity is itself a ContextWrapper, so this test must come first to follow the
			// parent activity rather than the base context. A non-embedded activity's parent is
			// null, which ends the loop.
			if (context2 instanceof Activity) {
				context2 = ((Activity) context2).getParent();
			} else if (context2 instanceof ContextWrapper) {
				context2 = ((ContextWrapper) context2).getBaseContext();
			} else {
				break;
			}
		}

		return CalculatorEngine.getInstance();
	}

	public static AlternativeActivity getAlternativeActivity() {
		return alternativeActivity;
	}

	public static Renderer findFragment(String optionalKey) {
		// A non-null key goes to the handler registry. Null means the main activity's calculator
		// view value, which must be a Renderer for the cast to succeed.
		if (optionalKey != null) {
			return HandlerRegistry.findHandler(optionalKey);
		} else {
			return (Renderer) getCalculatorState().getValue();
		}
	}

    public static void setScales(boolean mainGroupOfButtons, float widthScale, float heightScale) {
        if (mainGroupOfButtons) {
            primaryWidthScale = widthScale;
            primaryHeightScale = heightScale;
        } else {
            secondaryWidthScale = widthScale;
            secondaryHeightScale = heightScale;
        }
    }

	public static CalcView getCalculatorState() {
		return mainActivity.getCalculatorView();
	}

	public static Renderer findFragmentFor(boolean primary) {
		// The primary group gets a non-null key and so the registry lookup, while the secondary
		// group gets the default renderer.
		return findFragment(getOptionalKey(primary));
	}

    public static float getWidthScale(boolean mainGroupOfButtons) {
        if (mainGroupOfButtons) {
            return primaryWidthScale;
        } else {
            return secondaryWidthScale;
        }
    }

	public static void setMainActivity(CalculatorActivity activity) {
		mainActivity = activity;
	}

    public static boolean isPortrait() {
        return getCurrentActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

	public static FragmentActivity getCurrentActivity() {
		FragmentActivity it = alternativeActivity;
		if (it != null) {
			return it;
		} else {
			return mainActivity;
		}
	}

	public static Renderer getDefaultFragment() {
		return findFragment(null);
	}

    public static void setAlternativeActivity(AlternativeActivity activity) {
        alternativeActivity = activity;
    }

    public static float getHeightScale(boolean mainGroupOfButtons) {
        if (mainGroupOfButtons) {
            return primaryHeightScale;
        } else {
            return secondaryHeightScale;
        }
    }

    public static void applyOrientation(Activity activity, Layout newLayout, boolean portrait) {
        // Compact and visible leaves orientation free. Compact alone requests the opposite of the
        // portrait argument. Otherwise the request matches the argument.
        final KeyLayout config = KeyLayout.forLayout(newLayout, false);
        if (config.isCompact() && config.isVisible()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (config.isCompact()) {
            activity.setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(!portrait ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

	public static int resolveThemeTextSize(int textAppearanceId) {
		final Activity activity = getCurrentActivity();
		final int[] textSizeAttr = new int[]{android.R.attr.textSize};
		final TypedValue out = new TypedValue();
		// Resolves the attribute to a style resource, then reads android:textSize from that style.
		// A style without textSize yields -1.
		activity.getTheme().resolveAttribute(textAppearanceId, out, true);
		final TypedArray typedArray = activity.obtainStyledAttributes(out.data, textSizeAttr);
		final int result = typedArray.getDimensionPixelSize(0, -1);
		return result;
	}

    private static final android.graphics.drawable.Drawable createBackgroundDrawable() {
        final GradientDrawable rect = new GradientDrawable();

        // The radius and size are given in dp, so their pixel values follow the current activity's
        // density.
        float pxCornerRadius = (float) UiUtils.dpToPx(8);
        rect.setCornerRadius(pxCornerRadius);

        int size = (int) UiUtils.dpToPx(4);
        rect.setSize(size, size);

        int currentColor = getDefaultFragment().getColor("");
        int red = Color.red(currentColor);
        int green = Color.green(currentColor);
        int blue = Color.blue(currentColor);

        // Alpha 80 of 255 is about 31% opacity. The renderer color's own alpha is dropped.
        int transparency = 80;
        rect.setColor(Color.argb(transparency, red, green, blue));

        return rect;
    }

    // replaces a drawable deep inside the view through reflection
    public static final void applyDrawableByReflection(View view) {
        // Reads a field declared on View, then a field declared on that object's class, then
        // invokes a one-Drawable method on the inner object with the rounded background. All three
        // names are resolved at runtime.
        try {
            final Field outerField = View.class.getDeclaredField(CalculatorItem.xorDecode(""));
            outerField.setAccessible(true);
            final Object outerObject = outerField.get(view);

            final Field innerField = outerObject.getClass().getDeclaredField(ViewFactory.decodeString(""));
            innerField.setAccessible(true);
            final Object innerObject = innerField.get(outerObject);

            final Method method = innerObject.getClass().getDeclaredMethod(CalculatorItem.xorDecode(""), Drawable.class);
            method.setAccessible(true);
            final Drawable replacementDrawable = createBackgroundDrawable();
            method.invoke(innerObject, replacementDrawable);
        }

        catch (Exception e)
        {
            // Any failure along the chain is only printed: a missing member, refused access, or a
            // null object. Nothing is rethrown.
            e.printStackTrace();
        }
    }

	public static int darkenColor(int original) {
		final int a = Color.alpha(original);
		// Alpha is kept and each channel is scaled and truncated, so (200, 100, 50) becomes (140,
		// 70, 35).
		final int r = Math.max((int) (Color.red(original) * darkenFactor), 0);
		final int g = Math.max((int) (Color.green(original) * darkenFactor), 0);
		final int b = Math.max((int) (Color.blue(original) * darkenFactor), 0);
		return Color.argb(a, r, g, b);
	}

	public static void showAlert(String title, String text) {
		final FragmentActivity activity = getCurrentActivity();

		new AlertDialog.Builder(activity).setTitle(StringResources.format(title)).setMessage(text).setPositiveButton(StringResources.format(CalculatorItem.xorDecode("")), new NoOpClickListener()).create().show();
	}

    public static Drawable createRippleDrawable() {
        // API 21 and later get a light gray ripple with no content and a ShapeDrawable mask. Older
        // versions get null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new RippleDrawable(ColorStateList.valueOf(Color.LTGRAY), null, new ShapeDrawable());
        }

        return null;
    }

    public static Point getDisplaySize(boolean fullSize) {
        DisplayMetrics metrics = new DisplayMetrics();
        getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Point size = new Point(metrics.widthPixels, metrics.heightPixels);
        if (!fullSize) {
            // subtract reserved height
            size.y -= getReservedHeight();
        }
        return size;
    }

    public static float dpToPx(float dp) {
        // Multiplies by the display density, so 8dp at density 2.0 is 16px. pxToDp divides by the
        // same factor.
        return dp * getCurrentActivity().getResources().getDisplayMetrics().density;
    }

	public static int lightenColor(final int original) {
		final int r = Color.red(original);
		final int g = Color.green(original);
		final int b = Color.blue(original);
		final int a = Color.alpha(original);
		// Black would stay black under division, so it jumps straight to (3, 3, 3) with alpha
		// kept.
		if (r == 0 && g == 0 && b == 0) {
			return Color.argb(a, 3, 3, 3);
		}

		// Channels of 1 or 2 are raised to 3 because dividing truncates them back to themselves (2
		// / 0.7 = 2.86), while 3 moves to 4. A 0 channel in a non-black color stays 0.
		final int g2 = g > 0 && g < 3 ? 3 : g;
		final int b2 = b > 0 && b < 3 ? 3 : b;
		final int r2 = r > 0 && r < 3 ? 3 : r;

		// Divides and caps at 255, so (0, 2, 200) becomes (0, 4, 255).
		final int r3 = Math.min((int) (r2 / darkenFactor), 255);
		final int g3 = Math.min((int) (g2 / darkenFactor), 255);
		final int b3 = Math.min((int) (b2 / darkenFactor), 255);

		return Color.argb(a, r3, g3, b3);
	}

	public static void invalidateTree(View from) {
		// postInvalidate may be called off the UI thread. The recursion reaches every descendant
		// depth-first.
		from.postInvalidate();
		if (from instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) from).getChildCount(); i++) {
				invalidateTree(((ViewGroup) from).getChildAt(i));
			}
		}
	}

	public static void requestLayoutTree(View from) {
		from.requestLayout();
		if (from instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) from).getChildCount(); i++) {
				requestLayoutTree(((ViewGroup) from).getChildAt(i));
			}
		}
	}

	public static void setMargins(final View childView, final int left, final int top, final int right, final int bottom) {
		// The parent is cast to View, and the margins go to a LayoutRunnable posted on the
		// parent's queue. The work therefore runs after this method returns.
		final View parentView = (View) childView.getParent();
		parentView.post(new LayoutRunnable(left, top, right, bottom, childView, parentView));
	}

	public static Point getRelativePosition(View parent, View html, int x, int y) {
		int location1[] = new int[2];
		int location2[] = new int[2];

		parent.getLocationOnScreen(location1);
		html.getLocationOnScreen(location2);

		// Maps (x, y) from parent's coordinates into html's via screen positions. Parent at (100,
		// 200), html at (150, 180) and point (10, 10) give (-40, 30).
		return new Point(location1[0] + x - location2[0], location1[1] + y - location2[1]);
	}

	public static void setMarginsAll(View v, int size) {
		UiUtils.setMargins(v, size, size, size, size);
	}

	public static int lightenColorSteps(int original, int steps) {
		int result = original;
		// Zero or negative steps return the color unchanged.
		for (int i = 0; i < steps; i++) {
			result = lightenColor(result);
		}
		return result;
	}

	public static int darkenColorSteps(int original, int steps) {
		int result = original;
		// Each pass multiplies again, so two steps take 200 to 140 and then 98.
		for (int i = 0; i < steps; i++) {
			result = darkenColor(result);
		}
		return result;
	}

    public static float pxToDp(float px) {
        return px / getCurrentActivity().getResources().getDisplayMetrics().density;
    }

	private static String describeViewTree(View view, String prefix) {
		final LayoutParams layoutParams = view.getLayoutParams();
		final String newLine = System.getProperty(CalculatorItem.xorDecode(""));

		// One line per view holds class name, position, size, padding and layout width and height.
		// MATCH_PARENT and WRAP_CONTENT print as labels, and other values print as numbers.
		String result = prefix + view.getClass().getSimpleName() + ViewFactory.decodeString("") + view.getX() + "" + view.getY() + CalculatorItem.xorDecode("") + view.getWidth() + "" + view.getHeight() + ViewFactory.decodeString("") //
				+ view.getPaddingLeft() + "" + view.getPaddingTop() + "" + view.getPaddingRight() + "" + view.getPaddingBottom() + CalculatorItem.xorDecode("") //
				+ (layoutParams.width == LayoutParams.MATCH_PARENT ? ViewFactory.decodeString("") : layoutParams.width == LayoutParams.WRAP_CONTENT ? CalculatorItem.xorDecode("") : layoutParams.width) + "" //
				+ (layoutParams.height == LayoutParams.MATCH_PARENT ? ViewFactory.decodeString("") : layoutParams.height == LayoutParams.WRAP_CONTENT ? CalculatorItem.xorDecode("") : layoutParams.height) + ViewFactory.decodeString("") //
				+ newLine;

		if (view instanceof ViewGroup) {
			final ViewGroup viewgroup = (ViewGroup) view;
			// Each nesting level puts one more fixed piece in front of the prefix, so depth shows
			// in its length.
			final String newPrefix = CalculatorItem.xorDecode("") + prefix;

			for (int i = 0; i < viewgroup.getChildCount(); i++) {
				final View child = viewgroup.getChildAt(i);
				result += describeViewTree(child, newPrefix);
			}
		}

		return result;
	}

	public static void hideKeyboard(View view) {
		final InputMethodManager imm = (InputMethodManager) getMainActivity().getSystemService(ViewFactory.decodeString(""));
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static DeviceClass getScreenSizeCategory() {
		final float INCHES_SMALL = 4;
		final float INCHES_NORMAL = 7;
		final float INCHES_LARGE = 9;

		final float diagonalInches = getScreenDiagonalInches();

		// Strict comparisons on the diagonal: 5.5 inches is NORMAL, while exactly 7 counts as
		// LARGE.
		if (diagonalInches < INCHES_SMALL) {
			return DeviceClass.SMALL;
		} else if (diagonalInches < INCHES_NORMAL) {
			return DeviceClass.NORMAL;
		} else if (diagonalInches < INCHES_LARGE) {
			return DeviceClass.LARGE;
		} else {
			return DeviceClass.XLARGE;
		}
	}

	public static Typeface loadTypeface(String typefaceName, int style) {
		// Names containing this substring load from the main activity's assets as a path, ignoring
		// style. Other names are created by family with the style.
		if (typefaceName.indexOf("") != -1) {
			return Typeface.createFromAsset(UiUtils.getMainActivity().getAssets(), typefaceName);
		} else {
			return Typeface.create(typefaceName, style);
		}
	}

	public static void openHomePage() {
		openUrl("");
	}

    public static void applyImmersiveMode(Window window) {
        boolean fullscreen = isFullscreen();
        int flags = 0;

        // The mask limits the change to FLAG_FULLSCREEN, setting or clearing it to match the
        // setting.
        window.setFlags(fullscreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (fullscreen) {
            flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        // Hidden navigation adds sticky immersive mode. Layout extends under the navigation area
        // only when fullscreen is also on.
        if (isNavBarHidden()) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (fullscreen) {
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
        }
        // This replaces all system UI flags, so a result of 0 clears flags set earlier.
        window.getDecorView().setSystemUiVisibility(flags);
    }

	public static void openUrl(String url) {
		try {
			final Intent i = new Intent(ViewFactory.decodeString(""));
			i.setData(Uri.parse(url));
			getCurrentActivity().startActivity(i);
		} catch (ActivityNotFoundException e) {
			showAlert(CalculatorItem.xorDecode(""), StringResources.format(ViewFactory.decodeString("")));
		}
	}

    public static boolean isNavBarHidden() {
        final ConstantMemory settings = ConstantMemory.getInstance();
        // Portrait reads isHideLabels and landscape reads isShowHints, so rotating can change the
        // result.
        return isPortrait() ?
                settings.isHideLabels() :
                settings.isShowHints();
    }

	public static boolean isFullscreen() {
		final ConstantMemory settings = ConstantMemory.getInstance();
        // Portrait reads isAutoSave and landscape reads isAnimateDisplay.
        if (isPortrait()) {
            return settings.isAutoSave();
        } else {
            return settings.isAnimateDisplay();
        }
	}

	public static float getScreenDiagonalInches() {
		final DisplayMetrics metrics = new DisplayMetrics();
		getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Inches per axis are pixels over dpi, combined by Pythagoras. 1080 by 1920 at 480 dpi
		// gives 2.25 and 4, so about 4.59 inches.
		final float y = metrics.heightPixels / metrics.ydpi;
		final float x = metrics.widthPixels / metrics.xdpi;
		return (float) Math.sqrt(x * x + y * y);
	}

	public static String describeView(View view) {
		return describeViewTree(view, "");
	}

    public static void openSupportPage() {
        openUrl("");
    }

    public static boolean isIcsOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static ObservableValue getThemeState() {
        // Each call wraps the current calculator view in a new ObservableValue.
        return new ObservableValue(getCalculatorState());
    }

    public static String getOptionalKey(boolean mainGroupOfButtons) {
        // The main group gets a non-null key and the secondary group gets null, which picks the
        // lookup path in findFragment.
        if (mainGroupOfButtons) {
            return "";
        } else {
            return null;
        }
    }
}
