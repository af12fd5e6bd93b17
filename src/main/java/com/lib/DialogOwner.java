/*
 * Builds a scrollable alert dialog holding a bold title, a message filled from
 * FeatureFlags.getLastInput, a header and two WebViews, with the primary and secondary texts
 * serving as HTML templates. FeatureFlags.isModeNormal decides which template, title format and
 * buttons are used. Outside normal mode the primary text is shown, a neutral button is added and
 * DialogShowListener2 is attached. Both texts must be set, or restored from a Bundle, before
 * onCreateDialog runs, since it reads them while building the body.
 */
package com.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calculator.fx570es.casiocalculator.CalculatorActivity;

public final class DialogOwner extends AlertDialogFragment {

    private String primaryText;
    private String secondaryText;

    private static final String EMPTY_KEY_ONE = "";
    private static final String EMPTY_KEY_TWO = "";

    public String getPrimaryText() {
        return primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public void setPrimaryText(String text) {
        primaryText = text;
    }

    public void setSecondaryText(String text) {
        secondaryText = text;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            return;
        }
        outState.putString(EMPTY_KEY_ONE, primaryText);
        outState.putString(EMPTY_KEY_TWO, secondaryText);
    }

    /**
     * Reads both texts back from a Bundle written by onSaveInstanceState; onCreateDialog calls it
     * whenever it is given a saved state.
     */
    public void restoreState(Bundle bundle) {
        primaryText = bundle.getString(EMPTY_KEY_ONE);
        secondaryText = bundle.getString(EMPTY_KEY_TWO);
    }

    /**
     * Static route into the private closeHost, which opens the support page through UiUtils rather
     * than dismissing anything.
     */
    public static void dismissFromHost(DialogOwner owner) {
        owner.closeHost();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restoring first lets the template chosen further down come from the saved texts after
        // the fragment is recreated.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        CalculatorActivity activity = UiUtils.getMainActivity();

        if (FeatureFlags.getLastInput() == null) {
            activity.recordVersion();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(UiUtils.getMainActivity());
        // 15 dp converted to pixels; used for the side and top padding of the column and the
        // bottom gap under the title and the message.
        int spacing = (int) UiUtils.dpToPx(15.0f);

        ScrollView scrollView = new ScrollView(activity);
        LinearLayout contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(1);
        contentLayout.setPadding(spacing, spacing, spacing, 0);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, natural height.
        LinearLayout.LayoutParams fullWidth = new LinearLayout.LayoutParams(-1, -2);

        String titleFormat = FeatureFlags.isModeNormal()
                ? KeypadFactory.xorDecode("")
                : BuildInfo.decodeString("");
        String titleText = StringResources.format(titleFormat, new Object[]{""});

        TextView titleView = new TextView(activity);
        titleView.setText(titleText);
        // Unit 1 is dip, style 1 is bold and gravity 1 centres the text horizontally.
        titleView.setTextSize(1, 25.0f);
        titleView.setTypeface(titleView.getTypeface(), 1);
        titleView.setTextColor(getResources().getColor(android.R.color.black));
        titleView.setGravity(1);
        titleView.setPadding(0, 0, 0, spacing);
        contentLayout.addView(titleView, fullWidth);

        TextView messageView = new TextView(activity);
        String inputText = StringResources.format(
                KeypadFactory.xorDecode(""),
                new Object[]{FeatureFlags.getLastInput()});
        messageView.setText(inputText);
        messageView.setTextSize(1, 16.0f);
        messageView.setTextColor(getResources().getColor(android.R.color.black));
        messageView.setGravity(1);
        messageView.setPadding(0, 0, 0, spacing);
        contentLayout.addView(messageView, fullWidth);

        ViewFactory.createHeader(contentLayout, null);

        int fontSize = 24;
        // Despite its name this is the HTML template: the secondary text in normal mode, otherwise
        // the primary text. It is filled with font size 24 and the title text among its arguments.
        String title = FeatureFlags.isModeNormal()
                ? secondaryText
                : primaryText;
        String htmlBody = StringResources.format(title, Integer.valueOf(fontSize), "", titleText);

        WebView webView = new WebView(UiUtils.getMainActivity());
        // The base URL and history URL are null; the two middle arguments are the MIME type and
        // the encoding.
        webView.loadDataWithBaseURL(null, htmlBody,
                BuildInfo.decodeString(""),
                KeypadFactory.xorDecode(""), null);
        // Colour 0 is fully transparent, so the dialog background shows through the page.
        webView.setBackgroundColor(0);
        contentLayout.addView(webView);

        WebView footerWebView = new WebView(UiUtils.getMainActivity());
        footerWebView.loadDataWithBaseURL(null,
                BuildInfo.decodeString(""),
                KeypadFactory.xorDecode(""),
                BuildInfo.decodeString(""), null);
        footerWebView.setBackgroundColor(0);
        contentLayout.addView(footerWebView);

        scrollView.addView(contentLayout);
        builder.setView(scrollView);
        // A null listener still dismisses the dialog on click, which is the default AlertDialog
        // behaviour.
        builder.setPositiveButton(
                StringResources.format(KeypadFactory.xorDecode(""), new Object[0]), null);

        if (!FeatureFlags.isModeNormal()) {
            builder.setNeutralButton(
                    StringResources.format(BuildInfo.decodeString(""), new Object[0]), null);
        }

        AlertDialog dialog = builder.create();
        // The show listener is attached only outside normal mode, the same case in which the
        // neutral button exists.
        if (!FeatureFlags.isModeNormal()) {
            dialog.setOnShowListener(new DialogShowListener2(this, dialog));
        }
        return dialog;
    }

    private void closeHost() {
        UiUtils.openSupportPage();
    }
}
