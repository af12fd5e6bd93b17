/*
 * Lays out the calculator's display (a ContainerView) and keyboard (a CalculatorView) in one
 * RelativeLayout, scales both to the screen, and turns the engine's presenter callbacks into
 * dialogs, popups, toasts and activity launches. setupViews must run first, since it creates
 * calcHolder, display and keyboard; setState supplies the CalculatorEngine that setResult, setFlag
 * and the panels read. onMeasure refits scales and padding only when the size moves by more than 2
 * px, and refreshLayout rebuilds the whole arrangement after a settings change. Three flags limit
 * each kind of posted main-thread task to one in the queue until onDraw or the static setters
 * clear them.
 */
package com.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calculator.fx570es.casiocalculator.AlternativeActivity;
import com.calculator.fx570es.casiocalculator.CalculatorActivity;
import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;
import com.calculator.fx570es.casiocalculator.utils.Layout;
import com.calculator.fx570es.casiocalculator.view.constants.ConstantsActivity;
import com.calculator.fx570es.casiocalculator.view.conversions.ConversionsActivity;
import com.calculator.fx570es.casiocalculator.view.help.HelpActivity;
import com.calculator.fx570es.casiocalculator.view.memory.MemoryActivity;
import com.calculator.fx570es.casiocalculator.view.memory.MemoryFragment$Mode;
import com.calculator.fx570es.casiocalculator.view.resulthistory.ResultHistoryActivity;
import com.calculator.fx570es.casiocalculator.view.settings.SettingsActivity;
import com.calculator.fx570es.casiocalculator.view.upgrade.UpgradeActivity;
import com.google.android.gms.base.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class CalcView extends RelativeLayout implements Presenter, IndexPredicate {

    public static final float DEFAULT_SCALE = 1.2F;

    /**
     * Button ids handled by test(); the first three also identify the items of the onDelete popup,
     * and FLAG_TWO doubles the padding in fitLayoutToScreen.
     */
    private static final int FLAG_TWO = 2;
    private static final int FLAG_ONE = 1;
    private static final int FLAG_FOUR = 4;
    private static final int FLAG_FIVE = 5;
    private static final int FLAG_SIX = 6;
    private static final int FLAG_THREE = 3;
    private static final int FLAG_SEVEN = 7;
    private static final int FLAG_EIGHT = 8;

    /**
     * Settings singleton taken from ConstantMemory in setupViews; it is null before that call, so
     * every layout method depends on setupViews having run.
     */
    private ConstantMemory calcHolder;
    private ContainerView display;
    private CalculatorView keyboard;
    private CalculatorEngine state;
    /**
     * Size that last caused a refit in onMeasure; resetMeasureCache zeroes both values so the next
     * measure of a real screen refits.
     */
    private int lastHeight;
    private int lastWidth;
    /**
     * True while an OwnerUpdateTask is queued, so requestOwnerUpdate posts at most one; cleared in
     * onDraw or through setMeasuring.
     */
    private boolean measuring;
    /**
     * True while a CalcUpdateTask posted by onLoad is queued; cleared in onDraw or through
     * setRedrawPending.
     */
    private boolean redrawPending;
    /**
     * True while a SyncedTask posted by setResult is queued; cleared in onDraw or through
     * setPendingFlag.
     */
    private boolean resultPending;

    /**
     * Each constructor ends in initView, so the view is focusable and gets its key listener
     * whichever inflation path creates it.
     */
    public CalcView(Context context) {

        super(context);

        initView();

    }

    public CalcView(final Context context, final AttributeSet attrs) {

        super(context, attrs);

        initView();

    }

    public CalcView(final Context context, final AttributeSet attrs, final int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        initView();

    }

    private void applyStatusBarColor() {

        // Window.setStatusBarColor exists only from API 21, so older devices keep the system
        // color; the color comes from the default Renderer.
        if (Build.VERSION.SDK_INT >= 21) {

            Renderer currentFragment = UiUtils.getDefaultFragment();
            Window window = UiUtils.getMainActivity().getWindow();
            window.addFlags(Integer.MIN_VALUE); // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            int statusBarColor = currentFragment.getColor("");
            window.setStatusBarColor(statusBarColor);

        }

    }

    private void applyWindowFlags() {

        UiUtils.applyImmersiveMode(UiUtils.getMainActivity().getWindow());

    }

    /**
     * The order matters: the measure cache is reset first so the next onMeasure refits, the
     * keyboard is rebuilt before padding and layout params are applied to it, and both the parent
     * and this view request layout so onMeasure runs again. Window flags change only when the
     * window's actual fullscreen flag disagrees with the stored setting.
     */
    public void refreshLayout() {

        resetMeasureCache();

        boolean needsRelayout = isFullScreen() != UiUtils.isFullscreen();

        if (needsRelayout) {

            applyWindowFlags();

        }

        rebuildKeyboard();

        if (display != null) {

            display.updateViews();
            display.requestLayout();

        }

        updatePadding();
        updateLayoutParams();

        applyStatusBarColor();

        ViewParent parent = getParent();

        if (parent != null) {

            parent.requestLayout();

        }

        requestLayout();

        // Keep-screen-on follows the isDarkTheme setting of calcHolder.
        setKeepScreenOn(calcHolder.isDarkTheme());

    }

    /**
     * In formula mode the display takes full height and, on a landscape screen, wraps its width
     * and sits left or right of the keyboard depending on isHideKeyboard; otherwise it sits above
     * the keyboard. Outside formula mode the display is full width, wraps its height and is pinned
     * to the top above the keyboard. In the layout param constructors -1 is MATCH_PARENT and -2 is
     * WRAP_CONTENT.
     */
    public void updateLayoutParams() {

        boolean landscape = isLandscapeSplit();

        boolean keyboardOnRight = calcHolder.isHideKeyboard();

        if (display != null) {

            RelativeLayout.LayoutParams layoutParams;

            if (isFormulaMode()) {

                layoutParams = new RelativeLayout.LayoutParams(landscape ? -2 : -1, -1);

                if (landscape) {

                    layoutParams.addRule(keyboardOnRight ? LEFT_OF : RIGHT_OF, R.id.layout_calculator_view);

                } else {

                    layoutParams.addRule(RelativeLayout.ABOVE, R.id.layout_calculator_view);

                }

                display.setLayoutParams(layoutParams);

            } else {

                layoutParams = new RelativeLayout.LayoutParams(-1, -2);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.layout_calculator_view);
                layoutParams.addRule(ALIGN_PARENT_TOP);

                display.setLayoutParams(layoutParams);

            }

            display.forceLayout();

        }

        // The keyboard always wraps its content at the bottom, and moves to the right edge only in
        // the landscape split with keyboardOnRight.
        if (keyboard != null) {

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            layoutParams.addRule(ALIGN_PARENT_BOTTOM);

            if (landscape && keyboardOnRight) {

                layoutParams.addRule(ALIGN_PARENT_RIGHT);

            }

            keyboard.setLayoutParams(layoutParams);

        }

        // For the two mobile layouts the effective orientation is the device's, inverted in
        // formula mode; when the check below reports a mismatch, the layout is switched to the
        // matching mobile variant and the engine redraws its display.
        if (calcHolder.getLayout() == Layout.MOBILE_PORTRAIT || calcHolder.getLayout() == Layout.MOBILE_LANDSCAPE){

            boolean isPortrait = UiUtils.isPortrait();

            if(isFormulaMode()){
                isPortrait = !isPortrait;
            }

            boolean isPortraitLayout = calcHolder.getLayout() == Layout.PORTRAIT;

            if(isPortrait != isPortraitLayout){

                calcHolder.setLayout(isPortrait? Layout.MOBILE_PORTRAIT : Layout.MOBILE_LANDSCAPE);

                state.refreshDisplay(true, true, false, false);
            }
        }

    }

    /**
     * True when formula mode runs on a landscape screen, the case where display and keyboard sit
     * side by side.
     */
    private boolean isLandscapeSplit() {

        return isFormulaMode() && !UiUtils.isPortrait();

    }

    /**
     * Formula mode is the isVolumeOn setting of calcHolder; it selects the side-by-side layouts
     * and the scaling branch in fitLayoutToScreen.
     */
    public boolean isFormulaMode(){
        return calcHolder.isVolumeOn();
    }

    /**
     * Reads the real window flag, which refreshLayout compares with the stored fullscreen setting.
     */
    private boolean isFullScreen() {

        return (UiUtils.getMainActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;

    }

    /**
     * Scales are first reset to 1 so getContentSize returns the unscaled keyboard size, to which
     * padding is added on both sides. In formula mode one ratio is taken from width in portrait or
     * height in landscape; on MOBILE_PORTRAIT and SMALL_MOBILE the horizontal scale is capped at
     * half the screen width, e.g. 1080 px over a 400 px keyboard gives 2.7, capped to 540/400 =
     * 1.35. Otherwise the display height is added, and x and y scale separately: 1080x1920 over
     * 400x800 gives 2.7 and 2.4.
     */
    private void fitLayoutToScreen(final Point containerSize) {

        Renderer fragment = UiUtils.getDefaultFragment();

        Point referenceSize = containerSize;

        // A null size falls back to the display size for the current fullscreen setting.
        if (referenceSize == null) {

            referenceSize = UiUtils.getDisplaySize(UiUtils.isFullscreen());

        }

        UiUtils.setScales(false, 1.0F, 1.0F);

        PointF keyboardSize = keyboard.getContentSize();
        PointF reference = new PointF(keyboardSize.x, keyboardSize.y);

        Layout layoutMode = calcHolder.getLayout();

        int padding = fragment.getLayoutInt("", layoutMode);

        reference.x += padding * FLAG_TWO;
        reference.y += padding * FLAG_TWO;

        if (calcHolder.isVolumeOn() ) {

            float scaleRatio = UiUtils.isPortrait()? referenceSize.x / reference.x : referenceSize.y / reference.y;

            float scaleX = scaleRatio;

            if (layoutMode == Layout.MOBILE_PORTRAIT || layoutMode == Layout.SMALL_MOBILE){

                scaleX = Math.min(scaleRatio, (referenceSize.x * 0.5f) / reference.x);

            }

            UiUtils.setScaleLimited(false, scaleX, scaleRatio);

        } else {

            // Metrics are computed first so getContentHeight reflects the current display content.
            display.computeLayoutMetrics();

            reference.y += display.getContentHeight();

            UiUtils.setScaleLimited(false, referenceSize.x / reference.x, referenceSize.y / reference.y);

        }

    }

    public ContainerView getDisplayView() {

        return display;

    }

    @Override
    public Object getValue() {

        // Falls back to the registry's default handler when no handler matches the last expression
        // in calcHolder.
        Renderer result = HandlerRegistry.findHandler(calcHolder.getLastExpression());

        if (result != null) {

            return result;

        } else {

            return HandlerRegistry.getDefaultHandler();

        }

    }

    public CalculatorEngine getState() {

        return state;

    }

    public void setState(final CalculatorEngine newState) {

        state = newState;

    }

    public CalculatorView getKeyboardView() {

        return keyboard;

    }

    private void initView() {

        // ViewGroups skip onDraw unless this flag is cleared; onDraw both draws the label and
        // clears the pending-task flags.
        setWillNotDraw(false);
        setFocusable(true);
        setFocusableInTouchMode(true);

        setOnKeyListener(new KeyCommandListener(this));

    }

    @Override
    public void onResume() {

        // Posted so the refresh runs from the message queue instead of inside the caller's current
        // pass.
        post(new ViewRefreshTask(this));

    }

    @Override
    public void requestOwnerUpdate(final boolean allow) {

        // Owner updates apply only in formula mode.
        if (!calcHolder.isVolumeOn()) {

            return;

        }

        if (!measuring) {

            OwnerUpdateTask task = new OwnerUpdateTask(this, allow);
            new Handler(Looper.getMainLooper()).post(task);
            measuring = true;

        }

    }

    /**
     * When the engine allows it the display updates at once; otherwise one SyncedTask is posted
     * and later calls made while it is queued are ignored along with their callback.
     */
    @Override
    public void setResult(final CalculatorEvent callback) {

        if (display != null) {

            if(state.canUpdateDirectly()){

                display.updateDisplay(callback);

            }else{

                if (!resultPending) {

                    SyncedTask task = new SyncedTask(this, callback);

                    new Handler(Looper.getMainLooper()).post(task);
                    resultPending = true;

                }

            }

        }

    }

    /**
     * The display and keyboard ids set here are the anchors that the RelativeLayout rules in
     * updateLayoutParams refer to.
     */
    public void setupViews() {

        resetMeasureCache();

        calcHolder = ConstantMemory.getInstance();

        display = new ContainerView(getContext());
        display.setId(R.id.expression_view);

        addView(display);

        setHapticFeedbackEnabled(true);

        rebuildKeyboard();

    }

    /**
     * The old keyboard is removed and a new one built for the stored layout, after the activity's
     * orientation is applied for that layout and formula mode; it gets the same id so the
     * display's rules still resolve, and updateLayoutParams gives it its final params.
     */
    public void rebuildKeyboard() {

        CalculatorActivity activity = UiUtils.getMainActivity();

        if (keyboard != null) {

            removeView(keyboard);

        }

        Layout requestedLayout = calcHolder.getLayout();

        UiUtils.applyOrientation(activity, requestedLayout, isFormulaMode());

        keyboard = CalculatorView.createForLayout(getContext(), requestedLayout);
        keyboard.setId(R.id.layout_calculator_view);

        addView(keyboard);

    }

    /**
     * Base padding from the renderer is scaled by the current width and height scales, so it must
     * run after fitLayoutToScreen: padding 10 with scales 2.7 and 2.4 gives 27 px sides and 24 px
     * top and bottom.
     */
    private void updatePadding() {

        float padding = UiUtils.getDefaultFragment().getIntValue("");

        int paddingHorizontal = (int) (padding * UiUtils.getWidthScale(false));
        int paddingVertical = (int) (padding * UiUtils.getHeightScale(false));

        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        // In the landscape split the keyboard also gets a right margin equal to the horizontal
        // padding.
        if (isLandscapeSplit()) {

            RelativeLayout.LayoutParams layoutParams = (LayoutParams) keyboard.getLayoutParams();
            layoutParams.setMargins(0, 0, paddingHorizontal, 0);

            keyboard.setLayoutParams(layoutParams);

        }

    }

    /**
     * Clearing the flags after each frame allows one new task of each kind to be queued.
     */
    @Override
    public void onDraw(final Canvas canvas) {

        Renderer fragment = UiUtils.getDefaultFragment();
        fragment.drawLabel(canvas, this);

        resultPending = false;
        measuring = false;

        redrawPending = false;

    }

    public void openHelp() {

        Activity activity = UiUtils.getMainActivity();

        Intent helpIntent = new Intent(activity, HelpActivity.class);
        activity.startActivity(helpIntent);

    }

    public void openAbout() {

        // Each opener shows its dialog through showSafely or starts its activity from the main
        // activity; the class shown is the one created in the method body.
        Sharer aboutFragment = new Sharer();
        aboutFragment.showSafely("");

    }

    public void openSettings() {

        Activity activity = UiUtils.getMainActivity();

        Intent settingsIntent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(settingsIntent);

    }

    public void openSettingsHint() {

        ReviewHost fragment = new ReviewHost();
        fragment.showSafely("");

    }

    public void openConstants() {

        ThemeChooserDialog fragment = new ThemeChooserDialog();
        fragment.showSafely("");

    }

    public void openConversions() {

        LayoutSettingsDialog fragment = new LayoutSettingsDialog();
        fragment.showSafely("");

    }

    public void showTutorialPrompt() {

        // The result options dialog opens in expression mode, or in other modes only when the
        // engine state has no error.
        if (state.getCalculatorMode() == CalculatorMode.EXPRESSION || !state.getState().hasError()) {

            ResultOptionsDialog fragment = new ResultOptionsDialog();
            fragment.showSafely("");

        }

    }

    /**
     * With both sizes at zero any real screen size differs by more than 2 px, so the next
     * onMeasure refits.
     */
    public void resetMeasureCache() {

        UiUtils.setScales(false, 1.0F, 1.0F);

        lastWidth = 0;
        lastHeight = 0;

    }

    /**
     * An EXACTLY width uses the spec sizes, taking the height from its spec whatever its mode; any
     * other width mode measures against the full display. On a refit the scales are set before
     * padding, which reads them, and the keyboard lays out its children before super.onMeasure
     * measures them.
     */
    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        Point size;

        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {

            size = new Point(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        } else {

            size = UiUtils.getDisplaySize(UiUtils.isFullscreen());

        }

        // Sizes within 2 px of the last measured size are treated as unchanged
        boolean resized = size.x > lastWidth + 2 || size.x < lastWidth - 2;

        // For example, from 1080x1920 a measure of 1081x1920 is ignored, while 1080x1800 refits.
        resized = resized || size.y > lastHeight + 2 || size.y < lastHeight - 2;

        if (resized) {

            lastWidth = size.x;
            lastHeight = size.y;

            fitLayoutToScreen(size);
            updatePadding();

            keyboard.layoutChildren();

        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * A swipe counts when it goes down by more than 100 dp and sideways by less than 30% of that:
     * 150 dp down with 40 dp across passes since 40 < 45, while 50 dp across fails. A match also
     * makes the engine recalculate, and a null event returns false.
     */
    public static boolean isSwipeDown(final MotionEvent down, final MotionEvent up) {

        if (down != null && up != null) {

            float startX = down.getX();
            float startY = down.getY();

            float endX = up.getX();
            float endY = up.getY();

            int deltaY = (int) UiUtils.pxToDp(endY - startY);
            int deltaX = (int) UiUtils.pxToDp(endX - startX);

            if (deltaY > 100 && Math.abs(deltaX) < deltaY * 0.3F) {

                CalculatorEngine.getInstance().recalculate(true);

                return true;

            } else {

                return false;

            }

        } else {

            return false;

        }

    }

    /**
     * The item is shown as the message of the error dialog.
     */
    @Override
    public void appendText(final String item) {

        String errorMessage = item;
        showErrorDialog(errorMessage);

    }

    @Override
    public void compute() {

        CalculatorActivity activity = UiUtils.getMainActivity();

        // Popups are shown only while the main activity is in the foreground; the same check
        // guards onDelete, onSave, updateDisplay and onEquals.
        if (!activity.isInForeground()) {

            return;

        }

        // The panel is built for this view's width and shown below the keyboard's memory layer.
        KeypadFactory.buildFsePanel(activity, this, getWidth()).showBelow(keyboard.getMemoryLayer(), true);

    }

    @Override
    public void onDelete() {

        CalculatorActivity activity = UiUtils.getMainActivity();

        if (!activity.isInForeground()) {

            return;

        }
        // Item ids 1 to 3 match the first three cases handled by test, and this view is passed to
        // each item.
        PopupDialog menu = PopupDialog.createPopup(getContext(), DialogStyle.DEFAULT);

        menu.createItemView(activity, 1, R.drawable.googleg_disabled_color_18, XorStrings.xorDecode(""), this);
        menu.createItemView(activity, FLAG_TWO, R.drawable.googleg_standard_color_18, KeypadFactory.xorDecode(""), this);
        menu.createItemView(activity, FLAG_THREE, R.drawable.common_google_signin_btn_text_light_normal_background, XorStrings.xorDecode(""), this);

        menu.showBelow(keyboard.getPowerLayer(), true);

    }

    @Override
    public void onPause() {

        // Memory opens in STORE mode with request code 1, unless MemoryActivity is already
        // current; onDismiss does the same in RECALL mode.
        if (AlternativeActivity.isCurrentActivity(MemoryActivity.class)) {

            return;

        }

        Activity activity = UiUtils.getMainActivity();
        Intent memoryIntent = new Intent(activity, MemoryActivity.class);
        memoryIntent.putExtra("md.mode", MemoryFragment$Mode.STORE.name());

        activity.startActivityForResult(memoryIntent, 1);

    }

    @Override
    public void onDismiss() {

        if (AlternativeActivity.isCurrentActivity(MemoryActivity.class)) {

            return;

        }

        Activity activity = UiUtils.getMainActivity();
        Intent memoryIntent = new Intent(activity, MemoryActivity.class);
        memoryIntent.putExtra("md.mode", MemoryFragment$Mode.RECALL.name());

        activity.startActivityForResult(memoryIntent, 1);

    }

    /**
     * Opens conversions with the engine's current value and returns null on both paths.
     */
    @Override
    public BigDecimal getDecimal() {

        if (AlternativeActivity.isCurrentActivity(ConversionsActivity.class)) {

            return null;

        }

        Activity activity = UiUtils.getMainActivity();
        Intent conversionsIntent = new Intent(activity, ConversionsActivity.class);

        conversionsIntent.putExtra("numberToConvertId", state.getCurrentValue());

        activity.startActivityForResult(conversionsIntent, 1);

        return null;

    }

    /**
     * The list must be an ArrayList, since it is cast to one before going into the intent; the
     * method returns -1 on both paths, and animate selects the push-out transition.
     */
    @Override
    public int processList(final List items, final boolean animate) {

        if (AlternativeActivity.isCurrentActivity(ResultHistoryActivity.class)) {

            return -1;

        }

        CalculatorActivity activity = UiUtils.getMainActivity();
        Intent resultIntent = new Intent(activity, ResultHistoryActivity.class);

        @SuppressWarnings("unchecked")
        ArrayList items2 = (ArrayList) items;

        resultIntent.putExtra("rhd.resultHistory", items2);
        resultIntent.putExtra("", state.getFseMode().name());
        resultIntent.putExtra("", state.getBase().name());

        activity.startActivity(resultIntent);

        if (animate) {

            activity.overridePendingTransition(R.anim.dummy_animation, R.anim.push_out);

        }

        return -1;

    }

    @Override
    public ElementEntry getSettings() {

        // Opens constants with request code 1 unless already current; returns null on both paths.
        if (AlternativeActivity.isCurrentActivity(ConstantsActivity.class)) {

            return null;

        }

        Activity activity = UiUtils.getMainActivity();
        Intent result = new Intent(activity, ConstantsActivity.class);
        activity.startActivityForResult(result, 1);

        return null;

    }

    @Override
    public String getText() {

        return ClipboardUtils.getClipboardText();

    }

    /**
     * Each press is logged first; ids 1 to 8 open their dialog or activity and return true, and
     * any other id goes to KeypadFactory.handleButton, whose result is returned.
     */
    @Override
    public boolean test(final int button) {

        LifecycleLogger.appendText(new StringBuilder().insert(0, KeypadFactory.xorDecode("")).append(button).toString());

        switch (button) {

            case FLAG_ONE:

                openSettingsHint();
                return true;

            case FLAG_TWO:

                openConversions();
                return true;

            case FLAG_THREE:

                openConstants();
                return true;

            case FLAG_FOUR:

                openSettings();
                return true;

            case FLAG_FIVE:

                showTutorialPrompt();
                return true;

            case FLAG_SIX:

                openHelp();
                return true;

            case FLAG_SEVEN:

                openAbout();
                return true;

            case FLAG_EIGHT:

                UpgradeActivity.launch(XorStrings.xorDecode(""));
                return true;

            default:

                return KeypadFactory.handleButton(state, keyboard, button);

        }

    }

    /**
     * Static accessors for the posted tasks; each setter returns the value it stored so it can be
     * used inside an expression.
     */
    public static ContainerView displayOf(final CalcView view) {

        return view.display;

    }

    public static CalculatorEngine stateOf(final CalcView view) {

        return view.state;

    }

    public static boolean setPendingFlag(final CalcView view, final boolean value) {

        view.resultPending = value;

        return value;

    }

    public static boolean setMeasuring(final CalcView view, final boolean value) {

        view.measuring = value;

        return value;

    }

    public static boolean setRedrawPending(final CalcView view, final boolean value) {

        view.redrawPending = value;

        return value;

    }

    /**
     * Bitmaps are recycled before a refresh is posted and a REFRESH result is pushed, so the
     * display redraws with the new renderer.
     */
    public void refreshWith(final Renderer fragment) {

        fragment.recycleBitmaps();
        onResume();
        setResult(CalculatorEvent.REFRESH);

    }

    @Override
    public boolean isRefreshing() {

        return true;

    }

    /**
     * Runs only in expression mode and needs the editor's first node to carry a DisplayElement.
     * After resetting the expression, it climbs from that element through its parents, adding each
     * element's position to a point that starts at the side bounds' top-left. The first element
     * that handles the touch (bidirectional) or is hit ends the method; if none does, the first
     * node is reactivated at its original index.
     */
    @Override
    public void setFlag(final boolean bidirectional) {

        if (state.getCalculatorMode() != CalculatorMode.EXPRESSION) {

            return;

        }

        CalculationState currentState = (CalculationState) state.getState();
        Expression currentExpression = currentState.getEditor().getFirstNode();
        int currentIndex = currentExpression.getIndex();

        DisplayElement element = (DisplayElement) currentExpression.getUserData();

        if (element == null) {

            return;

        }

        RectF bounds = element.getSideBounds();
        // Because this reset happens before the walk, an early return leaves the first node
        // without reactivation.
        currentState.getEditor().getExpression().resetAll();

        // At index 0 or 1 the first element is not hit-tested
        boolean skipFirst = (currentIndex == 0 || currentIndex == 1);

        PointF position = new PointF(bounds.left, bounds.top);

        while (element != null) {

            if (!skipFirst) {

                if (bidirectional && element.handleTouch(position) || !bidirectional && element.isHit(position)) {

                    return;

                }

            } else {

                skipFirst = false;

            }

            // The offset is added after the test, so each parent is tested at the point
            // accumulated through its child.
            position.x += element.getPosition().x;
            position.y += element.getPosition().y;

            element = element.getParent();

        }

        currentExpression.activate();
        currentExpression.setIndex(currentIndex);

    }

    @Override
    public boolean isReady() {

        return true;

    }

    @Override
    public void notifyUpdate() {

        display.reset();

    }

    @Override
    public void notifyChanged() {

        display.refresh();

    }

    @Override
    public void onClear() {

        display.clearDisplay();

    }

    @Override
    public void onSave() {

        CalculatorActivity activity = UiUtils.getMainActivity();

        if (!activity.isInForeground()) {

            return;

        }

        int availableWidth = getWidth();

        KeypadFactory.buildNumberPanel(activity, this, availableWidth).showBelow(keyboard.getKeyLayer(), true);

    }

    @Override
    public void updateDisplay() {

        CalculatorActivity activity = UiUtils.getMainActivity();

        if (!activity.isInForeground()) {

            return;

        }

        KeypadFactory.buildScalePanel(activity, this).showBelow(keyboard.getShiftLayer(), true);

    }

    @Override
    public void onEquals() {

        if (!UiUtils.getMainActivity().isInForeground()) {

            return;

        }

        KeypadFactory.buildTrigPanel(getContext(), this).showBelow(keyboard.getModeLayer(), true);

    }

    @Override
    public void reset() {

        // Runs the status layer button's press action when the button and its action exist.
        KeyButtonView buttonView = keyboard.getStatusLayer();

        if (buttonView != null && buttonView.getPressAction() != null) {

            buttonView.getPressAction().execute();

        }
    }

    @Override
    public boolean isFlag(){

        return true;

    }

    @Override
    public void onNext() {

        // Invalidates this view and its children so all of them redraw.
        UiUtils.invalidateTree(this);

    }

    @Override
    public boolean isVisible() {

        return true;

    }

    @Override
    public boolean hasNext() {

        return false;

    }

    /**
     * Title, message and button text all pass through StringResources.format with no arguments;
     * the single button has no listener, so pressing it just dismisses the dialog.
     */
    public void showErrorDialog(final String message) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

        dialogBuilder.setTitle(StringResources.format(KeypadFactory.xorDecode(""), new Object[]{}));
        dialogBuilder.setMessage(StringResources.format(message, new Object[]{}));

        dialogBuilder.setPositiveButton(StringResources.format(XorStrings.xorDecode(""), new Object[]{}), null);

        dialogBuilder.setCancelable(true);

        dialogBuilder.create().show();

    }

    @Override
    public void clearAll() {

        display.flushInput();

    }

    @Override
    public void onLoad() {

        // Only SIMPLE mode schedules this update, and redrawPending keeps at most one
        // CalcUpdateTask queued.
        if (CalculatorEngine.getInstance().getCalculatorMode() != CalculatorMode.SIMPLE) {

            return;

        }

        if (!redrawPending) {

            CalcUpdateTask task = new CalcUpdateTask(this);
            new Handler(Looper.getMainLooper()).post(task);

            redrawPending = true;

        }

    }

    @Override
    public void setText(final String formatString, final boolean longDuration) {

        Activity activity = UiUtils.getMainActivity();

        // 1 and 0 are Toast.LENGTH_LONG and Toast.LENGTH_SHORT.
        Toast toast = Toast.makeText(activity, StringResources.format(formatString, new Object[]{}), longDuration ? 1 : 0);

        toast.show();

    }

    @Override
    public void showMessage(final String text) {

        ClipboardUtils.copyToClipboard(text);

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void showError(final String message, final Exception error) {

        // The message is followed by a fixed file name, a KeypadFactory string and the exception's
        // message, so error must not be null.
        String userMessage = StringResources.format(message, new Object[]{}) + " HiPERCalc_state.cfg" + KeypadFactory.xorDecode("") + error.getMessage();

        showErrorDialog(userMessage);

    }


    // A long press on a line of the display opens the popup of its main line, as a press on the display does.
    public void handleLongPress() {

        // The display must already exist, so this needs setupViews to have run.
        display.getMainPanel().showPopup();

    }
}
