/*
 * Hosts the calculator display as a vertical layout: a scroll view wraps the main expression panel
 * and, depending on the engine mode, a preview panel (COMPUTE) or a command stack list (TABLE),
 * while a history list sits beside it when settings.isVolumeOn() is true. updateViews builds or
 * drops children for the mode and then pushes engine data in through updateDisplay, updateHistory
 * and updateListItems. onMeasure runs computeLayoutMetrics, which sets padding, baselines and the
 * preview label rect that onDraw and tap handling later read. Taps pass through a gesture detector
 * into onSingleTapUp. Engine state and settings come from the CalculatorEngine and ConstantMemory
 * singletons.
 */
package com.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calculator.fx570es.casiocalculator.AlternativeActivity;
import com.calculator.fx570es.casiocalculator.R;
import com.calculator.fx570es.casiocalculator.model.NBase;
import com.calculator.fx570es.casiocalculator.utils.CalculatorCommand;
import com.calculator.fx570es.casiocalculator.utils.CalculatorError;
import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;
import com.calculator.fx570es.casiocalculator.utils.Layout;
import com.calculator.fx570es.casiocalculator.utils.NumberDisplayMode;
import com.calculator.fx570es.casiocalculator.utils.NumberFSEMode;
import com.calculator.fx570es.casiocalculator.view.detail.DetailActivity;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public final class ContainerView extends LinearLayout implements GestureDetector.OnGestureListener{

    /**
     * Multiplier on the main panel's line height that gives the extra height reserved in TABLE
     * mode (see getFractionHeight).
     */
    private final static float INDICATOR_SCALE = 4.5f;

    /**
     * Width of a scroll triangle relative to getLineHeight; e.g. a line height of 17.5 px gives a
     * triangle 29.75 px wide.
     */
    private final static float TRIANGLE_SCALE = 1.7f;

    /**
     * Padding in dp added on each side of the promo label when computing detailBounds, which
     * widens its tap area.
     */
    private final static int BASE_PADDING = 20;

    /**
     * Cap on the font scale used for status text, the preview label and the command box; the main
     * panels still get the uncapped scale from getFontSize.
     */
    private final static float MAX_FONT_SCALE = 1.5f;

    /**
     * Main expression panel, present in every mode; nulled by detachView and rebuilt by
     * updateViews inside the scroll view's wrapper.
     */
    private CalculatorDisplayView2 mainPanel;

    /**
     * Preview panel above the main panel; non-null only while the mode is COMPUTE, and its
     * presence decides whether the preview label exists.
     */
    private OverlayView secondaryView;

    /**
     * Command stack list, created only in TABLE mode; whether it is null also tells updateViews
     * which panel arrangement is in place.
     */
    private SuggestionListView historyView;

    /**
     * History list added directly to this layout outside TABLE mode when settings.isVolumeOn() is
     * true; null otherwise.
     */
    private EmbeddedView historyList;

    /**
     * Created in onAttachedToWindow; onTouchEvent feeds it, and it calls back into the
     * OnGestureListener methods of this class.
     */
    private GestureDetectorCompat gestureDetector;

    private SmoothScrollView scrollView;

    /**
     * Tap area of the promo label, set by computeLayoutMetrics only when PromoUtils.isPromoDay()
     * is true, otherwise null.
     */
    private Rect detailBounds;

    /**
     * Total height stacked up by computeLayoutMetrics: top margin, top status row, preview, panel
     * spacing and bottom row.
     */
    private float contentHeight;

    /**
     * Baseline of the top status row in this view's coordinates; used by drawText with isTop true
     * and by the upward scroll triangle.
     */
    private float baselineY;

    /**
     * Whether the bordered preview label is drawn and tappable; recomputed on every measure from
     * canShowPreview.
     */
    private boolean showPreview;

    /**
     * Selects which of the two label texts drawBorderedLabel shows; set by computeBoundsRect
     * according to whether the wider text fits.
     */
    private boolean previewOnLeft;

    /**
     * Bounds of the preview label; null whenever secondaryView is null, so readers check
     * showPreview or null first.
     */
    private RectF previewRect;

    /**
     * User font scale from ConstantMemory, uncapped; applied to the main panel, preview panel and
     * list labels.
     */
    private float getFontSize() {
        return ConstantMemory.getInstance().getFontScale();
    }

    public CalculatorDisplayView2 getMainPanel() {
        return mainPanel;
    }

    public ScrollView getScrollView() {
        return scrollView;
    }

    public EmbeddedView getHistoryList() {
        return historyList;
    }

    public OverlayView getSecondaryView() {
        return secondaryView;
    }

    /**
     * Returns false, so onMeasure gives the scroll view WRAP_CONTENT height instead of the
     * computed sum.
     */
    public boolean usesCustomHeight() {
        return false;
    }

    /**
     * Font scale capped at MAX_FONT_SCALE; e.g. a user scale of 2.0 yields 1.5, while 1.2 stays
     * 1.2.
     */
    private float getScaledFontSize() {
        return Math.min(getFontSize(), MAX_FONT_SCALE);
    }

    /**
     * Shared by all three constructors. setWillNotDraw(false) is needed because a LinearLayout
     * otherwise skips onDraw, where all status text, labels and triangles are painted; bottom
     * gravity keeps children against the lower edge.
     */
    private void init() {
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        setGravity(Gravity.BOTTOM);
        updateViews();
    }

    /**
     * With true, reports whether the scroll view is scrolled down by more than 1 px, so content is
     * hidden above; with false, whether more than 1 px of the wrapper remains below. E.g. wrapper
     * 1000, viewport 400, scrollY 598: 598 < 599, so content remains below. The 1 px slack absorbs
     * rounding at both ends.
     */
    public boolean canScroll(boolean verticalDirection) {
        if (verticalDirection) {
            return scrollView.getScrollY() > 1;
        } else {
            View child = scrollView.getChildAt(0);
            return scrollView.getScrollY() < child.getHeight() - scrollView.getHeight() - 1;
        }
    }

    private boolean isSpecialMode() {
        return CalculatorEngine.getInstance().getCalculatorMode() == CalculatorMode.SPECIAL;
    }

    public ContainerView(Context context) {
        super(context);
        init();
    }

    public ContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Static accessor that returns the scroll view with its concrete type, unlike getScrollView.
     */
    public static SmoothScrollView scrollViewOf(ContainerView v) {
        return v.scrollView;
    }

    /**
     * Delegates to the main panel's backward scroll and repaints this view so the status and
     * triangles drawn here follow the new position.
     */
    public void flushInput() {
        mainPanel.scrollBackward();
        invalidate();
    }

    /**
     * Returning true claims the gesture; a false here would make onTouchEvent reject the down
     * event, Android would stop delivering the gesture, and taps would never reach onSingleTapUp.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float v, float v1) {
        return false;
    }

    /**
     * Overload with no extra horizontal shift in pixels.
     */
    public void drawText(Canvas c, String key, int xOffset, boolean isTop) {
        drawText (c,key,xOffset,0,isTop);
    }

    /**
     * Draws one status string. xOffset is in unscaled units and is multiplied by the width scale;
     * the float offset is then added in pixels, so despite its name it shifts horizontally. isTop
     * picks baselineY, otherwise the bottom row from getBaselineY. E.g. xOffset 50, width scale
     * 2.5 and offset 10 draw at x 135.
     */
    public void drawText(Canvas c, String key, int xOffset, float yOffset, boolean isTop) {
        Renderer renderer = UiUtils.getDefaultFragment();
        ConstantMemory settings = ConstantMemory.getInstance();
        float scale = getScaledFontSize();
        Paint p = renderer.createPaint("", "", settings.getLayout(), scale);
        float x = xOffset * UiUtils.getWidthScale(false) + yOffset;
        float y = isTop ? baselineY : getBaselineY();
        c.drawText(StringResources.format(key),x,y,p);
    }

    /**
     * Paints the status indicators, some on the top row and some on the bottom row. Most depend on
     * the key layout being enabled, but the parenthesis count in SPECIAL mode and the numeric-only
     * marker do not. The engine state is read here without taking CalculatorEngine.LOCK.
     */
    private void drawStatus(Canvas c) {
        CalculatorEngine eng = CalculatorEngine.getInstance();
        CalculatorState2 s = eng.getState();
        ConstantMemory settings1 = ConstantMemory.getInstance();
        KeyLayout keys = KeyLayout.forLayout(settings1.getLayout(), false);
        // This marker depends only on the entry lookup yielding a value, not on the key layout
        // switch.
        if (s.findEntry("").getValue() != null) {
            drawText(c, StringDecoder.decode(""), 155, false);
        }
        if (keys.isEnabled()) {
            String str;
            if (s.isEditing()) {
                str = settings1.isShowOperators() ? StringDecoder.decode("") : StringDecoder.decode("");
                drawText(c,str,15,false);
            }
            Renderer renderer = UiUtils.getDefaultFragment();
            Paint p = renderer.createPaint("", "", settings1.getLayout(), getScaledFontSize());
            // Cell width for the memory digits: 1.5 times the measured width of the sample text,
            // so neighbouring digits do not touch.
            float cellWidth = p.measureText("") * 3f / 2f;
            // Entry names are parsed as integers; each valid entry from 1 to 9 draws its digit at
            // base x 165 shifted by idx cells, while 0 and 10 or above are skipped. E.g. idx 3
            // with a 12 px cell draws 36 px right of the base position.
            for (SerializableEntry entry : (List<SerializableEntry>) s.getEntries()) {
                if (!entry.isValid()) {
                    continue;
                }
                int idx = Integer.valueOf(entry.getName());
                if (!(idx == 0 || idx >= 10)) {
                    drawText(c,String.valueOf((char) ('0' + idx)),165,idx*cellWidth,false);
                }
            }
            // Angle labels appear only in decimal base, and each angle mode has its own x slot on
            // the bottom row.
            if (eng.getBase() == NBase.DEC) {
                String angleLabel;
                int x;
                switch (s.getAngleMode()) {
                    case DEGREE:
                        angleLabel = StringDecoder.decode("");
                        x = 70;
                        break;
                    case RADIAN:
                        angleLabel = StringDecoder.decode("");
                        x = 85;
                        break;
                    case GRADIAN:
                        angleLabel = StringDecoder.decode("");
                        x = 100;
                        break;
                    // An unexpected enum value trips the assertion; the placeholder assignments
                    // keep both locals definitely assigned.
                    default:
                        Assertions.fail(StringDecoder.decode(""));
                        x = 0;
                        angleLabel = null;
                        break;
                }
                drawText(c,StringResources.format(angleLabel),x, false);
            }
            if (s.isInverse()) {
                drawText(c,StringDecoder.decode(""),45, false);
            }
            // Number format label on the top row at x 50, only in decimal base and only when the
            // mode is not NORMAL.
            if (eng.getBase() == NBase.DEC && s.getFseMode() != NumberFSEMode.NORMAL) {
                String modeLabel;
                NumberFSEMode fse = s.getFseMode();
                switch (fse) {
                    case FIX:
                        modeLabel = StringDecoder.decode("");
                        break;
                    case SCI:
                        modeLabel = StringDecoder.decode("");
                        break;
                    case ENG:
                        modeLabel = StringDecoder.decode("");
                        break;
                    case ENG_SYMBOL:
                        modeLabel = StringDecoder.decode("");
                        break;
                    default:
                        Assertions.fail(StringDecoder.decode(""));
                        modeLabel = null;
                        break;
                }
                drawText(c,StringResources.format(modeLabel),50,true);
            }
            // Display mode label on the top row at x 15; for EXACT the text also depends on
            // whether the engine is in COMPUTE mode.
            if (eng.getBase() == NBase.DEC && s.getDisplayMode() != NumberDisplayMode.DECIMAL) {
                String groupLabel;
                NumberDisplayMode dispMode = s.getDisplayMode();
                switch (dispMode) {
                    case EXACT:
                        groupLabel = eng.getCalculatorMode() == CalculatorMode.COMPUTE
                                ? StringDecoder.decode("")
                                : StringDecoder.decode("");
                        break;
                    case DEG_MIN_SEC:
                        groupLabel = StringDecoder.decode("");
                        break;
                    case POLAR:
                        groupLabel = StringDecoder.decode("");
                        break;
                    case MIXED_FRACTION:
                        groupLabel = StringDecoder.decode("");
                        break;
                    default:
                        Assertions.fail(StringDecoder.decode(""));
                        groupLabel = null;
                        break;
                }
                drawText(c,StringResources.format(groupLabel),15,true);
            }
            // Outside decimal base the base label goes on the top row, each base in its own x
            // slot.
            if (eng.getBase() != NBase.DEC) {
                int x;
                String baseLabel;
                NBase base = eng.getBase();
                switch (base) {
                    case HEX:
                        baseLabel = StringDecoder.decode("");
                        x = 80;
                        break;
                    case BIN:
                        baseLabel = StringDecoder.decode("");
                        x = 95;
                        break;
                    case OCT:
                        baseLabel = StringDecoder.decode("");
                        x = 110;
                        break;
                    default:
                        Assertions.fail(StringDecoder.decode(""));
                        x = 0;
                        baseLabel = null;
                        break;
                }
                drawText(c,StringResources.format(baseLabel),x,true);
            }
            if (eng.getParser().isApproximate()) {
                drawText(c,StringDecoder.decode(""),125,true);
            }
        }
        // In SPECIAL mode the state's count of open parentheses is drawn on the bottom row when
        // positive; the cast expects the SPECIAL state to be a CalculatorState.
        if (eng.getCalculatorMode() == CalculatorMode.SPECIAL) {
            int n = ((CalculatorState) s).countCommand(CalculatorCommand.OPEN_PAREN);
            if (n > 0) {
                String text = "";
                text += Integer.toString(n);
                text += "";
                drawText(c,text,130, false);
            }
        }
        // Converts the width back to unscaled units so that after drawText rescales, the marker
        // starts 55 units left of the right edge. E.g. width 1080 and width scale 3 give px 360,
        // and the text starts at (360 - 55) * 3 = 915 px.
        if (s.isNumericOnly()) {
            int px = (int) (getWidth() / UiUtils.getWidthScale(false));
            drawText(c,StringDecoder.decode(""),px - 55,true);
        }
    }

    /**
     * Looks up the Marker with the same name as the command and resolves its resource key as a
     * mode string; used as the key for the per-command size factor.
     */
    private String getCommandLabel(CalculatorCommand command) {
        Marker cell = Marker.valueOf(command.name());
        return StringResources.resolveMode(cell.getResourceKey());
    }

    /**
     * Same lookup as getCommandLabel, but formats the resource and converts symbols, giving the
     * text rendered inside the command box.
     */
    private String getCommandText(CalculatorCommand command) {
        Marker cell = Marker.valueOf(command.name());
        String desc = StringResources.format(cell.getResourceKey());
        return StringResources.convertSymbol(desc);
    }

    /**
     * Draws the chosen label text inside previewRect with a rounded border; returns early unless
     * computeLayoutMetrics set showPreview, which it only does together with a non-null
     * previewRect.
     */
    private void drawBorderedLabel(Canvas canvas) {
        if (!showPreview) {
            return;
        }
        Renderer frag = UiUtils.getDefaultFragment();
        ConstantMemory settings = ConstantMemory.getInstance();
        float fontSize = getScaledFontSize();
        Paint textPaint = frag.createPaint("", "", settings.getLayout(), fontSize);

        String label = previewOnLeft ? StringDecoder.decode("") : StringDecoder.decode("");
        String labelStr = StringResources.format(label);

        float dp = getDimensionUnit();
        float txtX = previewRect.left;
        // The baseline sits one unit above the rect bottom and is lifted by the font descent so
        // descenders stay inside the border.
        float txtY = previewRect.bottom - dp - textPaint.descent();

        float r = frag.getIntValue("") * getDimensionUnit();

        // save and restore confine the clip below to this label, so later drawing in onDraw is not
        // clipped.
        canvas.save();

        Paint borderPaint = new Paint(textPaint);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dp);
        borderPaint.setColor(textPaint.getColor());

        // The clip is the rect grown by one stroke width on each side, so the stroked border,
        // which straddles the rect edge, is kept whole while nothing spills further out.
        canvas.clipRect(previewRect.left - dp, previewRect.top - dp, previewRect.right + dp, previewRect.bottom + dp, Region.Op.INTERSECT);
        canvas.drawRoundRect(previewRect, r / 2, r / 2, borderPaint);
        canvas.drawText(labelStr, txtX + dp * 2, txtY, textPaint);
        canvas.restore();
    }

    /**
     * One dimension unit equals the device height scale; renderer integer values are multiplied by
     * it to get pixels.
     */
    private float getDimensionUnit() {
        return UiUtils.getHeightScale(false);
    }

    /**
     * Builds or reuses the children for the current mode and then refreshes their contents;
     * existing views are kept and only restyled, so repeated calls do not duplicate children.
     * Inside the scroll view's wrapper, the command stack list or the preview panel is inserted at
     * index 0, above the main panel.
     */
    public void updateViews() {
        Context context = getContext();
        ConstantMemory settings = ConstantMemory.getInstance();
        CalculatorMode mode = CalculatorEngine.getInstance().getCalculatorMode();
        boolean hasHistory = mode == CalculatorMode.TABLE;
        // rebuild the panel when switching into or out of table mode
        if (hasHistory == (historyView == null)) {
            // detachView also nulls the fields, so the blocks below rebuild the scroll view and
            // main panel in the TABLE or non-TABLE arrangement. The condition holds when entering
            // TABLE without a list, or when leaving TABLE while one still exists.
            detachView(mainPanel);
            detachView(scrollView);
        }
        // The scroll view always wraps one vertical LinearLayout; canScroll, updateDisplay and the
        // code below read it as child 0.
        if (scrollView == null) {
            scrollView = new SmoothScrollView(getContext());
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setOnTouchListener(new ScrollbarTouchListener(this));
            LinearLayout l = new LinearLayout(context);
            l.setOrientation(VERTICAL);
            scrollView.addView(l);
            addView(scrollView, 0);
        }
        scrollView.setVerticalScrollBarEnabled(mode == CalculatorMode.TABLE);
        UiUtils.applyDrawableByReflection(scrollView);
        LinearLayout wrapper = (LinearLayout) scrollView.getChildAt(0);
        if (mainPanel == null) {
            mainPanel = new CalculatorDisplayView2(getContext(), null, true, false);
            mainPanel.setNeedsMeasure(true);
            // Alignment is chosen only when the panel is created: END in FX, CENTER in RPN, START
            // otherwise. A mode change alters it only if the panel is rebuilt.
            mainPanel.setArrowAlignment(mode == CalculatorMode.FX ? AlignMode.END : mode == CalculatorMode.RPN ? AlignMode.CENTER : AlignMode.START);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
            mainPanel.setLayoutParams(lp);
            // In TABLE mode the main panel shares a horizontal row with a label, which is later
            // found again by R.id.scrollbar_label for restyling.
            if (mode == CalculatorMode.TABLE) {
                TextView labelView = SuggestionListView.createLabel(0, false, getFontSize());
                labelView.setId(R.id.scrollbar_label);
                LinearLayout l = new LinearLayout(context);
                l.setOrientation(HORIZONTAL);
                l.addView(labelView);
                l.addView(mainPanel);
                wrapper.addView(l);
            } else {
                wrapper.addView(mainPanel);
            }
        }
        // Applied on every call so a changed font scale reaches an existing panel.
        mainPanel.setScale(getFontSize());

        if (mode == CalculatorMode.TABLE) {
            detachView(historyList);
            detachView(secondaryView);
            if (historyView == null) {
                // The cast expects the state in TABLE mode to be a ToggleState, which supplies the
                // command stack shown by the list.
                ToggleState s = (ToggleState) CalculatorEngine.getInstance().getState();
                historyView = new SuggestionListView(context, s.getCommandStack());
                historyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                historyView.setDrawingEnabled(false);
                wrapper.addView(historyView, 0);
            } else {
                historyView.invalidate();
                historyView.requestLayout();
                // The label exists because the main panel was built in the TABLE arrangement; it
                // is restyled with the current font scale.
                ScalableTextView label = (ScalableTextView) scrollView.findViewById(R.id.scrollbar_label);
                SuggestionListView.styleLabel(label, false, getFontSize());
            }
            historyView.setScaleFactor(getFontSize());

        } else {
            // Outside TABLE the command stack list is removed, the history list follows the
            // setting, and the preview exists only in COMPUTE.
            detachView(historyView);
            if (settings.isVolumeOn()) {
                if (historyList == null) {
                    historyList = new EmbeddedView(getContext());
                    historyList.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
                    historyList.setScrollingEnabled(false);
                    historyList.setStackFromBottom(true);
                    addView(historyList, 0);
                }
                historyList.setVerticalScrollBarEnabled(false);
                UiUtils.applyDrawableByReflection(historyList);
            } else if (historyList != null) {
                removeView(historyList);
                historyList = null;
            }
            if (mode == CalculatorMode.COMPUTE) {
                if (secondaryView == null) {
                    secondaryView = new OverlayView(getContext(), null, true, false);
                    secondaryView.setArrowAlignment(AlignMode.END);
                    secondaryView.setReserveArrowSpace(true);
                    secondaryView.setFocusEnabled(true);
                    secondaryView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                    secondaryView.setPadding(0, 0, (int) UiUtils.dpToPx(9), 0);
                    secondaryView.setGesturesEnabled(true);

                    // Inserted at index 0 so the preview sits above the main panel in the wrapper.
                    wrapper.addView(secondaryView, 0);

                } else {
                    secondaryView.invalidate();
                    secondaryView.requestLayout();
                }
                secondaryView.setScale(getFontSize());
            } else if (secondaryView != null) {
                wrapper.removeView(secondaryView);
                secondaryView = null;
            }
        }
        // With the hierarchy settled, contents are refreshed: a full UPDATE, the history list
        // without scrolling to the end, and the command stack items.
        updateDisplay(CalculatorEvent.UPDATE);
        updateHistory(false);
        updateListItems();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        gestureDetector = new GestureDetectorCompat(getContext(), this);
        updateDisplay(CalculatorEvent.UPDATE);
        updateHistory(false);
        updateListItems();
    }

    @Override
    public void onLongPress(MotionEvent event) {
        onSingleTapUp(event);
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    /**
     * Routes a tap in priority order: the preview label with its tolerance, the promo label which
     * opens the support page, any point left of the promo label's right edge which stays
     * unhandled, the preview panel area at the top which gets the event in its own coordinates,
     * and otherwise the main panel popup.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (handleDetailTap(this, x, y)) {
            return true;
        }
        if (detailBounds != null && detailBounds.contains(x, y)) {
            UiUtils.openSupportPage();
            return true;
        }
        if (detailBounds != null && x < detailBounds.right) {
            return false;
        }
        if (secondaryView != null && y <= getPaddingTop() + secondaryView.getHeight()) {
            Point child = UiUtils.getRelativePosition(this, secondaryView, x, y);
            event.setLocation(child.x, child.y);
            boolean handled = secondaryView.onSingleTapUp(event);
            // The location is restored after forwarding so the caller sees the original
            // coordinates again.
            event.setLocation(x, y);
            return handled;
        }
        mainPanel.showPopup();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches go through the gesture detector; its result, starting with onDown's true,
        // tells Android whether to keep delivering the gesture.
        return  gestureDetector.onTouchEvent(event);
    }

    /**
     * Does nothing when DetailActivity is already in front, so repeated taps do not stack copies;
     * otherwise starts it from the main activity.
     */
    public void openDetail() {
        if (AlternativeActivity.isCurrentActivity(DetailActivity.class)) {
            return;
        }
        Activity a = UiUtils.getMainActivity();
        a.startActivity(new Intent(a, DetailActivity.class));
    }

    /**
     * Removes v from whatever parent holds it and clears the matching field by identity, so the
     * next updateViews sees null and rebuilds it. Null is ignored; a view held by no field is only
     * removed.
     */
    private void detachView(View v) {
        if (v != null) {
            ViewParent unnecessary = v.getParent();
            if (unnecessary != null) {
                ((ViewGroup) unnecessary).removeView(v);
            }
            if (v == mainPanel) {
                mainPanel = null;
            } else if (v == historyList) {
                historyList = null;
            } else if (v == secondaryView) {
                secondaryView = null;
            } else if (v == historyView) {
                historyView = null;
            } else if (v == scrollView) {
                scrollView = null;
            }
        }
    }

    /**
     * Hit test for the preview label; coordinates from another view are first mapped into this
     * view. The rect is widened by 10 dp on the left and at the bottom and by 5 dp at the top;
     * e.g. a left edge of 300 with dx 30 accepts x 270. showPreview is tested first, so
     * previewRect is not read while it is null.
     */
    public boolean handleDetailTap(View view, int x, int y) {
        Point offset = new Point(x, y);
        if (view != this) {
            offset = UiUtils.getRelativePosition(view, this, x, y);
        }
        int dx = (int) UiUtils.dpToPx(10);
        int dy = (int) UiUtils.dpToPx(5);
        if (showPreview && previewRect.left - dx <= offset.x && previewRect.top - dy <= offset.y && previewRect.bottom + dx >= offset.y) {
            openDetail();
            return true;
        }
        return false;
    }

    /**
     * Pushes engine state into the panels for one event. Without a state it returns at once. CLEAR
     * and SILENT only set main panel mode 1 or 2 and skip the repaint; NO_CHANGE skips the content
     * update but still repaints; other events update under CalculatorEngine.LOCK.
     */
    public void updateDisplay(CalculatorEvent event) {
        CalculatorEngine eng = CalculatorEngine.getInstance();
        CalculatorState2 state = eng.getState();
        if (state == null) {
            return;
        }
        if (event == CalculatorEvent.CLEAR || event == CalculatorEvent.SILENT) {
            mainPanel.setMode(event == CalculatorEvent.CLEAR ? 1 : 2);
        } else {
            if (historyList != null) {
                historyList.setVerticalScrollBarEnabled(false);
            }
            if (event != CalculatorEvent.NO_CHANGE) {
                synchronized (CalculatorEngine.LOCK) {
                    ConstantMemory settings = ConstantMemory.getInstance();
                    Layout layout = ConstantMemory.getInstance().getLayout();
                    boolean isCompute = eng.getCalculatorMode() == CalculatorMode.COMPUTE;
                    Expression valueNode = state.getPendingValue();
                    // In COMPUTE, a pending number that is not an integer shows a one-time tip,
                    // except on the TALL layout or when the editor command is TOGGLE_BASE; a value
                    // that cannot be read shows no tip.
                    if (valueNode != null && isCompute && CommandFactory.isNumberNode(valueNode)) {
                        try {
                            BigDecimal value = CommandFactory.getNumberValue(valueNode);
                            if (value != null) {
                                NumericEngine CF = NumericEngine.getInstance();
                                if (!CF.isInteger(value)) {
                                    if (layout != Layout.TALL && ((CalculationState) state).getEditor().getCommand() != CalculatorCommand.TOGGLE_BASE) {
                                        TipOverlayView.showOnce(HighlightOverlayView.getTitle());
                                    }
                                }
                            }
                        } catch (CalculatorException e) {
                            // no tip when the value cannot be read
                        }
                    }
                    // shrink is true when the editor expression is valid in COMPUTE; then the main
                    // panel only gets setShrink(true), and source, base and error text stay as
                    // they are.
                    boolean shrink = false;
                    if (isCompute) {
                        CalculationState s = (CalculationState) state;
                        shrink = s.getEditor().getExpression().isValid();
                    }
                    if (isCompute) {
                        CalculationState s = (CalculationState) state;
                        CalculatorEntry editor = s.getEditor();
                        // The panel is inverted unless the editor command is TOGGLE_BASE; outside
                        // COMPUTE it is always inverted.
                        boolean inverted = editor.getCommand() != CalculatorCommand.TOGGLE_BASE;
                        mainPanel.setInverted(inverted);
                    } else {
                        mainPanel.setInverted(true);
                    }
                    if (!shrink) {
                        mainPanel.setMode(0);
                        mainPanel.setSource(valueNode, shrink);
                        mainPanel.setBase(state.getNumberBase());
                        boolean hasError = state.hasError();
                        // The error text is only built when the state has an error; otherwise null
                        // is passed.
                        String msg = hasError ? getErrorMessage() : null;
                        mainPanel.setPrimaryText(msg, shrink);
                    } else {
                        mainPanel.setShrink(true);
                    }
                    if (secondaryView != null && eng.getCalculatorMode() == CalculatorMode.COMPUTE) {
                        CalculationState s = ((CalculationState) state);
                        // PREVIEW renders the editor's first node into the preview panel; with no
                        // node the event falls back to UPDATE so the full entry refresh below runs
                        // instead.
                        if (event == CalculatorEvent.PREVIEW) {
                            Expression node = s.getEditor().getFirstNode();
                            if (node != null) {
                                secondaryView.renderNode(node);
                            } else {
                                event = CalculatorEvent.UPDATE;
                            }
                        }
                        CalculatorEntry editor = s.getEditor();
                        if (event != CalculatorEvent.PREVIEW) {
                            secondaryView.setEntry(editor);
                            mainPanel.setExpanded(ExpressionSimplifier.isConstant(editor.getExpression()));
                            secondaryView.setBase(state.getNumberBase());
                            secondaryView.setError(state.getError());
                            // Inside this branch the mode is COMPUTE, so the main panel is always
                            // asked to re-layout, and the history list too when present.
                            if (settings.isVolumeOn() || isCompute) {
                                mainPanel.requestLayout();
                                if (historyList != null) {
                                    historyList.requestLayout();
                                }
                            }
                        }
                        // The border on the main panel follows whether the editor expression is
                        // integer valued.
                        boolean border = ExpressionSimplifier.isIntegerValued(editor.getExpression(), null);
                        mainPanel.setBordered(border);
                    } else {
                        // Without a preview panel in COMPUTE, expansion and border are cleared.
                        mainPanel.setExpanded(false);
                        mainPanel.setBordered(false);
                    }
                    if (isCompute) {
                        CalculationState s = ((CalculationState) state);
                        CalculatorEntry editor = s.getEditor();
                        // Scrolls so the newest input is visible, except after TOGGLE_BASE; the
                        // target is wrapper height minus viewport, e.g. 1000 - 400 scrolls to 600.
                        if (editor.getCommand() != CalculatorCommand.TOGGLE_BASE){
                            scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight() - scrollView.getHeight());
                        }
                    }
                }
            }
            // postInvalidate rather than invalidate, so the repaint request also works from a
            // non-UI thread.
            postInvalidate();
        }
    }

    /**
     * Builds a resource key from one of two prefixes, chosen by PromoUtils.isLocked(), plus the
     * current layout's enum name, and formats it.
     */
    private String getModeLabel() {
        ConstantMemory settings = ConstantMemory.getInstance();
        String label = PromoUtils.isLocked() ? StringDecoder.decode("") : StringDecoder.decode("");
        String text = StringResources.format(label + settings.getLayout().name());
        return text;
    }

    /**
     * Same key scheme as getModeLabel with its own prefix pair; drawInfoLine draws it right after
     * the mode label, underlined.
     */
    private String getSecondaryModeLabel() {
        ConstantMemory settings = ConstantMemory.getInstance();
        String label = PromoUtils.isLocked() ? StringDecoder.decode("") : StringDecoder.decode("");
        String text = StringResources.format(label + settings.getLayout().name());
        return text;
    }

    /**
     * Returns text for the main panel or null. It is null when the error has no long message, or
     * in COMPUTE when a syntax error meets a TOGGLE_BASE editor command; the cast only runs in
     * that COMPUTE case thanks to short-circuiting. Fixed-width layouts get the long message,
     * others the short one.
     */
    private String getErrorMessage() {
        ConstantMemory settings = ConstantMemory.getInstance();
        KeyLayout layout = KeyLayout.forLayout(settings.getLayout(), false);
        CalculatorEngine eng = CalculatorEngine.getInstance();
        CalculatorMode mode = eng.getCalculatorMode();
        CalculatorError error = eng.getState().getError();
        String text = null;
        if (error.getLongMessage() != null && (mode != CalculatorMode.COMPUTE || error != CalculatorError.SYNTAX_ERROR || ((CalculationState) eng.getState()).getEditor().getCommand() != CalculatorCommand.TOGGLE_BASE)) {
            text = StringResources.format(StringDecoder.decode(""));
            text += StringDecoder.decode("");
            text += layout.isFixedWidth() ? error.getLongMessage() : error.getShortMessage();
        }
        return text;
    }

    /**
     * Scrolls the main panel to its end; in TABLE mode it also hides the vertical scrollbar and
     * schedules the scroll view to move to its bottom.
     */
    public void refresh() {
        mainPanel.scrollToEnd();
        CalculatorEngine eng = CalculatorEngine.getInstance();
        if (eng.getCalculatorMode() == CalculatorMode.TABLE) {
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.scheduleScrollToBottom();
        }
        invalidate();
    }

    public void clearDisplay() {
        mainPanel.scrollForward();
        invalidate();
    }

    public void reset() {
        mainPanel.resetScroll();
        invalidate();
    }

    /**
     * Reloads the history list entries from the engine; no-op without a list. Selection is enabled
     * only in FX mode with the feature flag active, and unless scrollToEnd is true a layout
     * refresh is scheduled through clearHistory.
     */
    public void updateHistory(boolean scrollToEnd) {
        if (historyList != null) {
            CalculatorEngine eng = CalculatorEngine.getInstance();
            boolean showEmpty = eng.getCalculatorMode() == CalculatorMode.FX && FeatureFlags.isActive();
            historyList.setSelectionEnabled(showEmpty);
            List entries = eng.getHistoryEntries(false, false);
            historyList.setItems(entries);
            if (!scrollToEnd) {
                clearHistory();
            }
        }
    }

    /**
     * Acts only while the command stack list exists, which updateViews creates in TABLE mode.
     */
    public void scrollToBottom() {
        if (historyView != null) {
            scrollView.scheduleScrollToBottom();
        }
    }

    /**
     * Only schedules a layout refresh on the history list, and does nothing when there is no list.
     */
    public void clearHistory() {
        if (historyList != null) {
            historyList.scheduleLayoutRefresh();
        }
    }

    /**
     * Copies the command stack items into the TABLE list and scrolls to its bottom. It returns
     * early without the list or when the mode is neither SPECIAL nor TABLE, and the cast expects a
     * CalculatorState.
     */
    public void updateListItems() {
        if (historyView == null) {
            return;
        }
        CalculatorEngine eng = CalculatorEngine.getInstance();
        if (eng.getCalculatorMode() != CalculatorMode.SPECIAL && eng.getCalculatorMode() != CalculatorMode.TABLE) {
            return;
        }
        LinkedList list = ((CalculatorState) eng.getState()).getCommandStack().getItems();
        historyView.setItems(list);
        scrollToBottom();
    }

    /**
     * Computes the preview label rect in this view's coordinates and sets previewOnLeft. Width is
     * one measured text plus four paddings, height is the text height plus two; e.g. dp 2 gives
     * padding 3, so a 50 px text yields a 62 px wide rect.
     */
    public RectF computeBoundsRect() {
        Renderer renderer = UiUtils.getDefaultFragment();
        ConstantMemory settings = ConstantMemory.getInstance();
        float scale = getScaledFontSize();
        Paint p = renderer.createPaint("", "", settings.getLayout(), scale);
        int refWidth = getWidth();
        String modeText = StringResources.format(StringDecoder.decode(""));
        float modeWidth = p.measureText(modeText);
        String layoutText = StringResources.format(StringDecoder.decode(""));
        float layoutWidth = p.measureText(layoutText);
        float dp = getDimensionUnit();
        float padding = dp;
        padding += 1;
        float refX = renderer.getIntValue("") * getDimensionUnit();
        float refY = renderer.getIntValue("") * getDimensionUnit();
        float mx = padding * 2;
        mx += 1 * padding * 2;
        float btnWidth = modeWidth + mx;
        float modeBtnWidth = mx + layoutWidth;
        float my = padding * 2;
        my += padding * 0 * 2;
        my += -p.ascent();
        my += p.descent();
        float btnHeight = my;
        float previewX = 0;
        // previewX is the right end of the preview panel's rendered content, so the label is
        // placed with that point in view.
        if (secondaryView != null) {
            Point location = UiUtils.getRelativePosition(secondaryView, this, 0, 0);
            previewX = (int) location.x;
            DisplayElement b = secondaryView.getRootBox();
            if (b != null) {
                previewX += b.getPosition().x + b.getSize().x;
            }
        }
        RectF rect = new RectF();
        // Without a history list the label is inset from the top-right corner by 1.5 margins; with
        // one it sits just below the list, using its bottom minus half its bottom padding.
        if (historyList == null) {
            float margin = refX * 1.5f;
            rect.right = refWidth - margin;
            rect.top = margin;
        } else {
            rect.right = refWidth - refY;
            Point location = UiUtils.getRelativePosition(historyList, this, 0, 0);
            float bottom = (int)(location.y + historyList.getHeight() - 1 * historyList.getPaddingBottom() / 2);
            rect.top = bottom + refX;
        }
        // The first text's width is used when the rect still ends right of the preview content;
        // otherwise the second. E.g. right 700, width 120, previewX 500: 580 > 500, so
        // previewOnLeft becomes true.
        if (rect.right - btnWidth > previewX) {
            rect.left = rect.right - btnWidth;
            previewOnLeft = true;
        } else {
            rect.left = rect.right - modeBtnWidth;
            previewOnLeft = false;
        }
        rect.bottom = rect.top + btnHeight;
        return rect;
    }

    /**
     * 70% of the font height; e.g. ascent -20 and descent 5 give 17.5. Sizes the scroll triangles.
     */
    private float getLineHeight() {
        Renderer renderer = UiUtils.getDefaultFragment();
        ConstantMemory settings = ConstantMemory.getInstance();
        float scale = getScaledFontSize();
        Paint paint = renderer.createPaint("", "", settings.getLayout(), scale);
        return (-paint.ascent() + paint.descent()) * 0.7f;
    }

    /**
     * Baseline of the bottom status row: view height minus a renderer margin and the font descent;
     * e.g. height 600, margin 8, descent 5 give 587.
     */
    private float getBaselineY() {
        Renderer renderer = UiUtils.getDefaultFragment();
        ConstantMemory settings = ConstantMemory.getInstance();
        float scale = getScaledFontSize();
        Paint p = renderer.createPaint("", "", settings.getLayout(), scale);
        float offset = renderer.getIntValue("") * getDimensionUnit();
        return getHeight() - offset - p.descent();
    }

    /**
     * Extra height in TABLE mode: 4.5 main panel lines, e.g. a 30 px line gives 135 px.
     */
    private float getFractionHeight() {
        return mainPanel.getLineHeight() * INDICATOR_SCALE;
    }

    /**
     * Called from onMeasure before children are measured. Stacks the top margin, top status row,
     * preview, panel spacing and bottom row into contentHeight, stores baselineY, recomputes the
     * preview label under LOCK, and sets padding so children sit between the two status rows. E.g.
     * margin 8, ascent -20, descent 5 give baselineY 28 and 33 after the first row.
     */
    public void computeLayoutMetrics() {
        Renderer renderer = UiUtils.getDefaultFragment();
        Layout layout = ConstantMemory.getInstance().getLayout();
        Paint p = renderer.createPaint("", "", layout, getFontSize());
        Paint boldPaint = renderer.createPaint("", "", layout, getScaledFontSize());
        float dp = getDimensionUnit();
        contentHeight = renderer.getIntValue("") * dp;
        float topMargin = contentHeight;
        baselineY = (contentHeight + -boldPaint.ascent());
        contentHeight += -boldPaint.ascent() + boldPaint.descent();
        // This height becomes the top padding, so children start below the top status row.
        float separatorTop = contentHeight;
        if (secondaryView != null) {
            // The preview is laid out first so its content height counts and computeBoundsRect can
            // read its root box position.
            secondaryView.updateLayout(Float.NaN);
            float computedHeight = secondaryView.getContentHeight();
            contentHeight += computedHeight;
            CalculatorEngine.getInstance();
            // canShowPreview locks the same monitor again; Java monitors are reentrant, so the
            // nested lock does not block.
            synchronized (CalculatorEngine.LOCK) {
                showPreview = canShowPreview();
                previewRect = computeBoundsRect();
            }
        } else {
            showPreview = false;
            previewRect = null;
        }
        mainPanel.updateLayoutMetrics();
        if (historyView != null) {
            float fraction = getFractionHeight();
            contentHeight += fraction;
        } else {
            float spacing = mainPanel.getTwoLineHeight();
            contentHeight += spacing;
        }
        // The bottom padding reserves one text row plus the top margin for the bottom status row.
        float baselineBase = -boldPaint.ascent() + boldPaint.descent();
        baselineBase += topMargin;
        contentHeight += baselineBase;
        int marginX = (int) (renderer.getIntValue("") * getDimensionUnit());
        int padLeft = marginX;
        // On promo days the left padding is widened by the underlined label width plus
        // BASE_PADDING, so children do not overlap the label drawInfoLine paints; detailBounds
        // spans the label with padding on both sides over the full content height.
        boolean showGD = PromoUtils.isPromoDay();
        if (showGD) {
            Paint labelPaint = new Paint(p);
            labelPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
            String modeText = getModeLabel();
            String layoutText = getSecondaryModeLabel();
            float labelWidth = labelPaint.measureText(modeText + layoutText);
            int pad = (int) UiUtils.dpToPx(BASE_PADDING);
            detailBounds = new Rect(marginX - pad, 0, marginX + (int) labelWidth + pad, (int) contentHeight);
            padLeft = (int) (marginX + (labelWidth + pad));
        } else {
            detailBounds = null;
        }
        setPadding(padLeft, (int) separatorTop, marginX, (int) baselineBase);
    }

    /**
     * Meaningful only after computeLayoutMetrics has run during measure.
     */
    public float getContentHeight() {
        return contentHeight;
    }

    /**
     * Draws a filled triangle showing hidden content: with isOverlay it points up from the top
     * baseline (content above); otherwise it points down, its tip on the bottom row baseline. It
     * sits 1.5 widths left of the preview label, or two widths in from the right edge when there
     * is no label.
     */
    public void drawIndicator(Canvas canvas, boolean isOverlay) {
        Renderer renderer = UiUtils.getDefaultFragment();
        int color = renderer.getColor("");
        Paint p = new Paint();
        p.setColor(color);
        p.setStyle(Paint.Style.FILL);
        float lineHeight = getLineHeight();
        float triangleWidth = TRIANGLE_SCALE * lineHeight;
        float xPos = previewRect != null ? previewRect.left - 1.5f * triangleWidth : getWidth() - triangleWidth * 2;
        float yPos = isOverlay ? baselineY : getBaselineY() - lineHeight;
        Path path = new Path();
        path.moveTo(xPos, yPos);
        path.lineTo(xPos + triangleWidth, yPos);
        path.lineTo(xPos + triangleWidth / 2, isOverlay ? yPos - lineHeight : yPos + lineHeight);
        path.lineTo(xPos, yPos);
        canvas.drawPath(path, p);
    }

    /**
     * computeLayoutMetrics runs first so padding and metrics are in place before super measures
     * the children.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        computeLayoutMetrics();
        LayoutParams params = new LayoutParams(scrollView.getLayoutParams());
        if (usesCustomHeight()) {
            float measuredHeight = 0;
            if (secondaryView != null) {
                measuredHeight += secondaryView.getContentHeight();
            }
            float fontHeight = historyView != null ? getFractionHeight() : mainPanel.getTwoLineHeight();
            measuredHeight += fontHeight;
            // Adding 1 before truncation rounds up; e.g. 140.3 becomes 141.
            measuredHeight = (int) (measuredHeight + 1);
            params.height = (int) measuredHeight;
        } else {
            params.height = LayoutParams.WRAP_CONTENT;
        }
        scrollView.setLayoutParams(params);
        // For each known spec mode the spec sizes are recorded as this view's size before
        // super.onMeasure measures the children.
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                setMeasuredDimension(width, height);
                break;
            case MeasureSpec.UNSPECIFIED:
                setMeasuredDimension(width, height);
                break;
            default:
                // Unknown mode
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The icon is painted first and everything else over it. When locked, the main panel is told
     * not to draw and only the info line appears; otherwise come the promo info line, status rows,
     * preview label, command box in SPECIAL mode without an error, and scroll triangles.
     */
    @Override
    public void onDraw(Canvas canvas) {
        UiUtils.getDefaultFragment().drawIcon(canvas, this);
        if (PromoUtils.isLocked()) {
            mainPanel.setWillNotDraw(true);
            drawInfoLine(canvas);
        } else {
            mainPanel.setWillNotDraw(false);
            if (PromoUtils.isPromoDay()) {
                drawInfoLine(canvas);
            }
            drawStatus(canvas);
            drawBorderedLabel(canvas);
            CalculatorState2 state = CalculatorEngine.getInstance().getState();
            if (isSpecialMode() && !state.hasError()) {
                drawCommandBox(canvas);
            }
            if (canScroll(true)) {
                drawIndicator(canvas, true);
            }
            if (canScroll(false)) {
                drawIndicator(canvas, false);
            }
        }
    }

    /**
     * Draws the mode label and, after a space, the underlined secondary label in the accent
     * colour, on the main panel's first line: panel position in this view plus its top padding and
     * start y.
     */
    private void drawInfoLine(Canvas canvas) {
        Renderer frag = UiUtils.getDefaultFragment();
        mainPanel.getY();
        mainPanel.getPaddingTop();
        mainPanel.getStartY();
        ConstantMemory prefs = ConstantMemory.getInstance();
        float fontSize = getFontSize();
        Paint textPaint = frag.createPaint("", "", prefs.getLayout(), fontSize);
        Point positionOnMain = UiUtils.getRelativePosition(mainPanel, this, 0, 0);
        float startY = positionOnMain.y + mainPanel.getTopPadding() + mainPanel.getStartY();
        String modeText = getModeLabel();
        float dp = getDimensionUnit();
        float startX = frag.getIntValue("") * dp;
        canvas.drawText(modeText, startX, startY, textPaint);
        String space = " ";
        float widthOffset = textPaint.measureText(modeText + space);
        String layoutText = getSecondaryModeLabel();
        Paint underlinePaint = new Paint(textPaint);
        underlinePaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        Integer color = frag.getColor("");
        underlinePaint.setColor(color);
        canvas.drawText(layoutText, startX + widthOffset, startY, underlinePaint);
    }

    /**
     * In SPECIAL mode, draws the pending command in a rounded box near the bottom right; returns
     * when no command is pending. The box is right-aligned inside the margin but never left of the
     * main panel's anchor plus one unit, and is skipped when pushed past the right margin.
     */
    public void drawCommandBox(Canvas canvas) {
        CalculatorEngine eng = CalculatorEngine.getInstance();
        Assertions.check(eng.getCalculatorMode() == CalculatorMode.SPECIAL);
        CalculatorState n = (CalculatorState) eng.getState();
        if (!n.hasPendingCommand()) {
            return;
        }
        CalculatorCommand cmd = n.getPendingCommand();
        Renderer renderer = UiUtils.getDefaultFragment();
        ConstantMemory settings = ConstantMemory.getInstance();
        float scale = getScaledFontSize();
        String id = getCommandText(cmd);
        Paint textPaint = renderer.createPaint("", "", settings.getLayout(), scale);
        float baseSize = textPaint.getTextSize();
        String groupKey = getCommandLabel(cmd);
        // A per-command factor shrinks the text, e.g. a base size of 40 with factor 2 gives 20.
        Float scaleValue = renderer.getFloat("", groupKey);
        if (scaleValue != null) {
            baseSize /= scaleValue;
        }
        String function_font = renderer.getString("");
        String function_fontstyle = renderer.getString("");
        String function_fontvariant = renderer.getString("");
        int function_color = renderer.getColor("");
        FormulaRenderer r = new FormulaRenderer(id, function_font, function_fontstyle, function_fontvariant, baseSize, function_color, null, 0);
        r.layout();
        float innerWidth = r.getMaxLineWidth();
        float dp = getDimensionUnit();
        float margin = renderer.getIntValue("") * getDimensionUnit();
        float shiftY = renderer.getIntValue("") * getDimensionUnit();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        PointF size = computeFrameSize();
        float padW = size.x;
        float padH = size.y;
        float boxX = viewWidth - padW - margin - dp;
        // Math.max with NaN would return NaN, so a NaN anchor is skipped and the right-aligned
        // position kept.
        float startX = getPaddingLeft() + mainPanel.getX() + mainPanel.getAnchorX();
        if (!Float.isNaN(startX)) {
            boxX = Math.max(boxX, startX + dp);
        }
        float boxY = viewHeight - padH - shiftY;
        float clipRight = viewWidth - margin;
        if (boxX < clipRight) {
            canvas.save();
            Paint pStroke = new Paint(textPaint);
            pStroke.setStyle(Paint.Style.STROKE);
            pStroke.setStrokeWidth(dp);
            pStroke.setColor(function_color);
            float clipWidth = boxX + padW + dp;
            // The clip stops at the right margin, so a box pushed right by the anchor is cut there
            // rather than drawn over the edge.
            canvas.clipRect(boxX - dp, boxY - dp, Math.min(clipWidth, clipRight), boxY + padH + dp, Region.Op.INTERSECT);
            RectF bounds = new RectF(boxX, boxY, boxX + padW, boxY + padH);
            canvas.drawRoundRect(bounds, shiftY / 2, shiftY / 2, pStroke);
            float innerHeight = r.getFirstLineHeight();
            float textOffset = r.getFirstLineWidth();
            float pw = innerWidth;
            float ph = innerHeight + textOffset;
            // The text is centred horizontally; e.g. a 60 px box with 40 px text gives a 10 px
            // inset.
            float ox = boxX + (padW - pw) / 2;
            float oy = viewHeight - shiftY - ((padH - ph) / 2) - textOffset - innerHeight;
            r.draw(canvas, ox, oy);
            canvas.restore();
        }
    }

    /**
     * Size of the command box. Height is the space between the main panel's large-ascent line and
     * the bottom, less two pads; width is the text width plus one pad but at least the height.
     * E.g. height 40, text 25, pad 6 give a 40 px wide box.
     */
    public PointF computeFrameSize() {
        Renderer frag = UiUtils.getDefaultFragment();
        CalculatorEngine engine = CalculatorEngine.getInstance();
        Assertions.check(engine.getCalculatorMode() == CalculatorMode.SPECIAL);
        ConstantMemory.getInstance();
        float scale = getScaledFontSize();
        CalculatorState node = (CalculatorState) engine.getState();
        CalculatorCommand command = node.getPendingCommand();
        String caption = getCommandText(command);
        Paint region = frag.createPaint("", "", ConstantMemory.getInstance().getLayout(), scale);
        int displayRegionHeight = (int) region.getTextSize();
        int sourceRegionHeight = displayRegionHeight;
        String commandLabel = getCommandLabel(command);
        Float scaleValue = frag.getFloat("", commandLabel);
        if (scaleValue != null) {
            // The per-command factor divides the text size and the result is truncated, matching
            // the sizing in drawCommandBox.
            sourceRegionHeight = (int) (displayRegionHeight / scaleValue);
        }
        String function_font = frag.getString("");
        String function_fontstyle = frag.getString("");
        String function_fontvariant = frag.getString("");
        int function_color = frag.getColor("");
        FormulaRenderer formatter = new FormulaRenderer(caption, function_font, function_fontstyle, function_fontvariant, sourceRegionHeight, function_color, null, 0);
        formatter.layout();
        float maxLineWidth = formatter.getMaxLineWidth();
        float pad = frag.getIntValue("") * getDimensionUnit();
        float minFontHeight = mainPanel.getLargeAscent();
        float minFontLineHeight = UiUtils.getRelativePosition(mainPanel, this, 0, 0).y + minFontHeight;
        float minHeightWithPadding = getHeight() - minFontLineHeight - pad - pad;
        float contentWidth = Math.max(minHeightWithPadding, maxLineWidth + pad);
        return new PointF(contentWidth, minHeightWithPadding);
    }

    /**
     * The preview label is allowed only with a preview panel, in COMPUTE, when the editor is not a
     * special form and its expression is not valid; the provider then decides.
     */
    private boolean canShowPreview() {
        if (secondaryView == null) {
            return false;
        }
        synchronized (CalculatorEngine.LOCK) {
            CalculatorEngine eng = CalculatorEngine.getInstance();
            if (eng.getCalculatorMode() != CalculatorMode.COMPUTE) {
                return false;
            }
            CalculationState s = (CalculationState) eng.getState();
            CalculatorEntry editor = s.getEditor();
            if (s.getEditor().isSpecialForm()) {
                return false;
            }
            if (editor.getExpression().isValid()) {
                return false;
            }
            return AlternativeFormsProvider.getInstance().canShowAlternatives();
        }
    }
}
