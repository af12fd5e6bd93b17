/*
 * Keeps a theme's values in one flat map whose keys join a base key with a layout, command, color
 * role or button state through separator strings, and answers lookups by trying the most specific
 * key first and falling back to shorter ones. Resource ids found this way go through loadBitmap,
 * which decodes each id once into bitmapCache and, when a subclass gives the view a key, also
 * stores a per-view bitmap from applyBitmap in viewBitmaps. recycleBitmaps recycles and empties
 * both caches. Subclasses supply geometry through getBounds and getAnchor and do all the drawing.
 */
package com.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;
import com.calculator.fx570es.casiocalculator.utils.Layout;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"WeakerAccess", "unused", "UnusedReturnValue"})
public abstract class Renderer {

    // Values of mixed types (strings, color and resource integers, floats, text styles) under
    // composite string keys; each getter casts, so a value of the wrong type throws
    // ClassCastException.
    private Map values;
    // Decoded bitmaps keyed by Integer resource id, shared by all views that have no view key.
    private Map bitmapCache = new HashMap();
    // Per-view bitmaps keyed by whatever getViewKey returns for the view.
    private Map viewBitmaps = new HashMap();
    private int density;
    private String name;
    private int variant;
    private String key;
    private String tag;
    private boolean selected;
    private boolean shared;

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public float getScaleX() {
        return UiUtils.getWidthScale(false);
    }

    public float getScaleY() {
        return UiUtils.getHeightScale(false);
    }

    public int getVariant() {
        return variant;
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public int getDensity() {
        return density;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isSelected() {
        return selected;
    }

    public Renderer(String key, String tag, String name, int density, int variant, boolean selected, boolean shared) {
        this.key = key;
        this.tag = tag;
        this.name = name;
        this.density = density;
        this.variant = variant;
        this.selected = selected;
        this.shared = shared;
        this.values = new HashMap();
    }

    // Text size is the style's weight times getScaleY times the given density, so weight 12, scale
    // 1.5 and density 2 give 36. The color is applied only when one is found; a missing style
    // makes getLayoutTextStyle throw NullPointerException.
    public Paint createPaint(String textStyleKey, String colorKey, Layout layout, float density) {
        LabeledValue2 textStyle = getLayoutTextStyle(textStyleKey, layout);
        Integer color = getColor(colorKey);
        Paint paint = newPaint();
        paint.setTypeface(Typeface.create(textStyle.getName(), textStyle.getCount()));
        paint.setTextSize(textStyle.getWeight() * density);
        if (color != null) {
            paint.setColor(color);
        }
        return paint;
    }

    public Paint newPaint() {
        Paint paint = new Paint();
        // A flag value of 1 is Paint.ANTI_ALIAS_FLAG, so every paint from here draws anti-aliased.
        paint.setFlags(1);
        return paint;
    }

    public String getString(String key) {
        return (String) lookup(key);
    }

    public Integer getColor(String key) {
        return (Integer) lookup(key);
    }

    // Accepts integers as well as floats, so a theme may store either; a missing key returns null.
    public Float getFloatValue(String key) {
        Object o = lookup(key);
        if (o instanceof Integer) {
            return ((Integer) o).floatValue();
        } else {
            return (Float) o;
        }
    }

    public Float getFloat(String key, String colorKey) {
        Object o = lookup(key + Expression.decodeText("") + colorKey);
        if (o instanceof Integer) {
            return ((Integer) o).floatValue();
        } else {
            return (Float) o;
        }
    }

    public Integer getInt(String key, ColorRole colorRole, boolean shifted, ButtonState attributes) {
        return (Integer) findResource(key, colorRole, shifted, attributes);
    }

    // A missing key gives -1, which loadBitmap treats as "no bitmap" and answers with null.
    public int getIntValue(String key) {
        Object o = lookup(key);
        return o != null ? (Integer) o : -1;
    }

    public LabeledValue2 getTextStyle(String key) {
        return (LabeledValue2) lookup(key);
    }

    public LabeledValue2 getLayoutStyle(String key, Layout layout) {
        return (LabeledValue2) lookupLayout(key, layout);
    }

    public abstract RectF getBounds(CalculatorMode mode, NBase base, int row, int col, boolean isMainPanel, boolean isPort, boolean isDebugMode);

    // Returns a new style with the weight scaled by the vertical screen scale, leaving name and
    // count unchanged, so the stored style is not modified.
    private LabeledValue2 getLayoutTextStyle(String key, Layout layout) {
        LabeledValue2 textStyle = (LabeledValue2) lookupLayout(key, layout);
        float vScale = textStyle.getWeight() * getScaleY();
        return new LabeledValue2(textStyle.getName(), textStyle.getCount(), vScale);
    }

    public void put(String key, Object object) {
        values.put(key, object);
    }

    public void putLayoutValue(String key, Layout layout, Object object) {
        put(key + decodeString("") + layout.toString(), object);
    }

    // Picks the key shape by which parts are null. When both colorRole and attributes are null,
    // string concatenation stores the value under the domain, the separator and the text "null".
    public void putCached(String domain, ColorRole colorRole, ButtonState attributes, Object object) {
        if (attributes == null) {
            values.put(domain + Expression.decodeText("") + colorRole, object);
        } else if (colorRole == null) {
            values.put(domain + decodeString("") + attributes, object);
        } else {
            values.put(domain + Expression.decodeText("") + colorRole + decodeString("") + attributes, object);
        }
    }

    public void putValue(String key, String subKey, Object object) {
        values.put(key + Expression.decodeText("") + subKey, object);
    }

    private Object lookup(String key) {
        return values.get(key);
    }

    public Object lookupWithState(String key, KeyButtonView view) {
        return lookupCommand(key, view.getCommand(), view.getKeyDisplay(), view.isLongPressed(), view.initDefaults());
    }

    // Tries the layout-specific key first and falls back to the plain key when that gives null.
    public Object lookupLayout(String key, Layout layout) {
        Object answer = values.get(key + decodeString("") + layout);
        if (answer == null) {
            answer = values.get(key);
        }
        return answer;
    }

    // Order of precedence: command plus button state, then command alone, then the role- and
    // shift-based chain in findResource.
    private Object lookupCommand(String key, CalculatorCommand calculatorCommand, ColorRole techRole, boolean isShift, ButtonState attributes) {
        if (attributes != null) {
            Object answer = values.get(key + Expression.decodeText("") + calculatorCommand + decodeString("") + attributes);
            if (answer != null) {
                return answer;
            }
        }
        Object valueForCommand = values.get(key + Expression.decodeText("") + calculatorCommand);
        if (valueForCommand != null) {
            return valueForCommand;
        }
        return findResource(key, techRole, isShift, attributes);
    }

    // Goes from most to least specific. With a button state, it tries the given role plus state,
    // then the shift-derived role plus state, then the state alone. It then tries the given role,
    // the shift-derived role, and finally the bare key, returning null if all of them miss.
    public Object findResource(String key, ColorRole techRole, boolean isShift, ButtonState attributes) {
        Object resource;
        if (attributes != null) {
            if (techRole != null) {
                resource = values.get(key + decodeString("") + techRole + Expression.decodeText("") + attributes);
                if (resource != null) {
                    return resource;
                }
            }
            ColorRole colorRole = isShift ? ColorRole.m : ColorRole.E;
            resource = values.get(key + decodeString("") + colorRole + Expression.decodeText("") + attributes);
            if (resource != null) {
                return resource;
            }
            resource = values.get(key + decodeString("") + attributes);
            if (resource != null) {
                return resource;
            }
        }
        if (techRole != null) {
            resource = values.get(key + Expression.decodeText("") + techRole);
            if (resource != null) {
                return resource;
            }
        }
        ColorRole roleType = isShift ? ColorRole.m : ColorRole.E;
        resource = values.get(key + decodeString("") + roleType);
        if (resource == null) {
            resource = values.get(key);
        }
        return resource;
    }

    public abstract PointF getAnchor(HighlightableTextView textView, boolean press);

    // The base version returns null, so every view shares the bitmaps in bitmapCache unless a
    // subclass gives views their own keys.
    public Object getViewKey(View view) {
        return null;
    }

    // Recycled bitmaps can no longer be drawn; clearing both maps makes the next loadBitmap decode
    // the resource again instead of handing out a recycled bitmap.
    public void recycleBitmaps() {

        for (Object key : viewBitmaps.values()) {
            Bitmap bitmap = (Bitmap) key;
            bitmap.recycle();
        }

        viewBitmaps.clear();

        for (Object key : bitmapCache.values()) {
            Bitmap bitmap = (Bitmap) key;
            bitmap.recycle();
        }

        bitmapCache.clear();

    }

    public Bitmap getViewBitmap(String key, View view) {
        // Unboxing throws NullPointerException when the key is missing; getIntValue and
        // getLayoutInt return -1 instead.
        int bitmapId = (Integer) lookup(key);
        return loadBitmap(bitmapId, view);
    }

    // Subclasses that give views a key from getViewKey produce the per-view bitmap here from the
    // shared one; the base version returns null.
    public Bitmap applyBitmap(View view, Bitmap source) {
        return null;
    }

    public Bitmap getBitmap(String key, ColorRole role, boolean shifted, View view) {
        // Passes no button state, so only the role, shift-role and bare-key steps of findResource
        // apply.
        int bitmapId = (Integer) findResource(key, role, shifted, null);
        return loadBitmap(bitmapId, view);
    }

    public Bitmap getBitmapFor(String key, boolean shift, View view) {
        int bitmapId = (Integer) findResource(key, null, shift, null);
        return loadBitmap(bitmapId, view);
    }

    public Integer getIntFor(String key, KeyButtonView view) {
        return (Integer) lookupWithState(key, view);
    }

    public Integer getLayoutInt(String key, Layout layout) {
        Object value = lookupLayout(key, layout);
        return value != null ? (Integer) value : -1;
    }

    public Bitmap getCommandBitmap(String key, CalculatorCommand calculatorCommand, ColorRole colorRole, boolean isShift, ButtonState attributes, View view) {
        int resource = (Integer) lookupCommand(key, calculatorCommand, colorRole, isShift, attributes);
        return loadBitmap(resource, view);
    }

    // Checks the cache for this view's key first, or bitmapCache by id when there is no key. On a
    // miss it reuses or decodes the base bitmap, so each id is decoded once per cache lifetime,
    // and it derives a per-view copy only when a view key exists.
    private Bitmap loadBitmap(int id, View view) {
        if (id == -1) {
            return null;
        }
        Activity activity = UiUtils.getMainActivity();
        Bitmap bitmap;
        Object key = getViewKey(view);
        Object cached = key == null ? bitmapCache.get(id) : viewBitmaps.get(key);
        if (cached != null) {
            bitmap = (Bitmap) cached;
            return bitmap;
        }
        bitmap = (Bitmap) bitmapCache.get(id);
        if (bitmap == null) {
            // Decodes through the main activity's resources, so UiUtils.getMainActivity must be
            // set before any bitmap is loaded.
            bitmap = BitmapFactory.decodeResource(activity.getResources(), id);
            bitmapCache.put(id, bitmap);
        }
        if (key != null) {
            Bitmap colored = applyBitmap(view, bitmap);
            viewBitmaps.put(key, colored);
            return colored;
        }
        return bitmap;
    }

    // Decodes an obfuscated string using the calling method and class names as the XOR key.
    public static String decodeString(Object encoded) {
        // Frame 1 of the stack trace is the method that called decodeString, so the same input
        // gives a different result from a different caller; renaming or moving a call site changes
        // the decoded text.
        StackTraceElement caller;
        String callerKey = new StringBuffer((caller = new LinkageError().getStackTrace()[1]).getMethodName())
                .append(caller.getClassName()).toString();
        int keyEnd = callerKey.length() - 1;
        String s = (String) encoded;
        int length = s.length();
        char[] decodedChars = new char[length];
        int i = length - 1;
        int keyIndex = keyEnd;
        while (i >= 0) {
            int next = i - 1;
            decodedChars[i] = (char) (s.charAt(i) ^ callerKey.charAt(keyIndex) ^ 0x71);
            if (next < 0) {
                break;
            }
            char decoded = (char) (s.charAt(next) ^ callerKey.charAt(keyIndex) ^ 0x3e);
            i = next - 1;
            keyIndex--;
            decodedChars[next] = decoded;
            // The key index wraps back to the end of the caller name, so inputs longer than twice
            // the key length reuse it cyclically.
            if (keyIndex < 0) {
                keyIndex = keyEnd;
            }
        }
        return new String(decodedChars);
    }

    public abstract void drawCell(Canvas canvas, KeyButtonView keyButtonView);

    public abstract void drawLabel(Canvas canvas, CalcView calcView);

    public abstract void drawPoint(Canvas canvas, HighlightableTextView textView);

    public abstract void drawOverlay(Canvas canvas, KeyButtonView keyButtonView);

    public abstract void drawGroup(Canvas canvas, KeyTextView keyTextView);

    public abstract void drawItem(Canvas canvas, int verticalID, int focus, int drawState, boolean drawFocus);

    public abstract void drawSegment(Canvas canvas, ToggleView toggleView);

    public abstract void drawIcon(Canvas canvas, ContainerView containerView);

    public abstract void drawHighlight(Canvas c, KeyButtonView cell);

    // The theme's place in HandlerRegistry's list.
    public int getCurrentIndex() {
        return HandlerRegistry.indexOfHandler(key);
    }
}
