package com.calculator.fx570es.casiocalculator.view.help;

import com.calculator.fx570es.casiocalculator.view.MasterDetailActivity;
import com.lib.BaseFragment;
import com.lib.DetailFragment2;
import com.lib.HelpFragment;
import com.lib.OptionsFragment;

/** The help: the topics (OptionsFragment) and, for the chosen topic, its text (HelpFragment). */
public final class HelpActivity extends MasterDetailActivity {

    @Override
    public DetailFragment2 createFragment(String item) {
        // A new text page for each chosen topic, keyed by the topic id.
        return HelpFragment.newInstance(item);
    }

    @Override
    public BaseFragment createHeaders() {
        // The topics list, shown first.
        return OptionsFragment.newInstance();
    }
}
