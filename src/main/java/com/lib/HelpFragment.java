/*
 * Builds one help page as a vertical stack of formula views inside a scroll view. The page text is
 * the string resource whose key is built from the detail id. That text is run through a Formatter
 * whose flag is set in symbolic mode, then cut at each "##" into sections, and each section gets
 * its own FormulaRenderer and CanvasView.
 */
package com.lib;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.calculator.fx570es.casiocalculator.utils.CalculatorMode;
import com.calculator.fx570es.casiocalculator.view.help.HelpActivity;

public final class HelpFragment extends DetailFragment2 {
    private static final int TEXT_APPEARANCE = android.R.attr.textAppearanceMedium;
    private static final String SECTION_SEPARATOR = "##";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final HelpActivity parent = (HelpActivity) getActivity();

        super.onCreateView(inflater, container, savedInstanceState);
        final ScrollView sv = new ScrollView(parent);
        final LinearLayout layout = new LinearLayout(parent);

        layout.setOrientation(LinearLayout.VERTICAL);
        // Both paddings are 10 dp, so the same value pads all four sides.
        int padSize = (int) UiUtils.dpToPx(10.0F);
        int padding = (int) UiUtils.dpToPx(10.0F);

        layout.setPadding(padSize, padding, padSize, padding);
        String key = buildDetailKey();
        String text = StringResources.format(key, new Object[0]);
        // The Formatter flag follows the engine mode and is true only in symbolic mode.
        boolean saveEncoded = (CalculatorEngine.getInstance().getCalculatorMode() == CalculatorMode.SYMBOLIC);
        Formatter formatter = new Formatter(saveEncoded);

        text = formatter.process(text);
        final int textLength = text.length();
        // Each pass takes the text up to the next "##", or to the end, then jumps past the two
        // separator characters. For "a##b", the first section is "a" and pos becomes 3; no
        // separator follows, so the next section runs to 4 and gives "b", and pos 6 ends the loop.
        // A trailing "##" adds no empty section, but a leading one gives an empty first section,
        // and empty text gives no sections.
        for (int pos = 0; pos < textLength; ) {
            int nextPos = text.indexOf(SECTION_SEPARATOR, pos);

            if (nextPos == -1) {
                nextPos = textLength;
            }
            String section = text.substring(pos, nextPos).trim();
            int textSize = UiUtils.resolveThemeTextSize(TEXT_APPEARANCE);

            FormulaRenderer content = new FormulaRenderer(section, "sans-serif-condensed", "sans-serif-condensed", "Times New Roman", textSize,
                    getResources().getColor(android.R.color.black), null, 0);
            content.setSeparatorChar(',');
            final CanvasView canvas = new CanvasView(parent);

            canvas.setContent(content);
            layout.addView(canvas, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            pos = nextPos + SECTION_SEPARATOR.length();
        }

        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sv.addView(layout);
        return sv;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LifecycleLogger.appendText(SeriesPair.unscramble(""));
        super.onCreate(savedInstanceState);
    }

    public static HelpFragment newInstance(String detailId) {
        if (detailId == null) {
            // With no id, the text of the first registry entry is used as the detail id.
            final NamedText detail = (NamedText) EntryRegistry.getEntries().get(0);

            detailId = detail.getText();
        }
        HelpFragment f = new HelpFragment();

        Bundle args = new Bundle();
        args.putString("detailId", detailId);
        f.setArguments(args);
        return f;
    }

    @Override
    public String getTitle2() {
        final HelpActivity parent = (HelpActivity) getActivity();
        // The title is the activity title, then a decoded separator, then the formatted text for
        // the key that EntryRegistry.combine builds from the detail id.
        String detailTitle = StringResources.format(EntryRegistry.combine(getDetailId()), new Object[0]);

        return parent.getTitle() + Expression.decodeText("") + detailTitle;
    }

    private String buildDetailKey() {
        return SeriesPair.unscramble("") + getDetailId() + Expression.decodeText("");
    }
}
