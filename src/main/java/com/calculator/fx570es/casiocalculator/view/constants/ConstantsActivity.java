package com.calculator.fx570es.casiocalculator.view.constants;

import com.calculator.fx570es.casiocalculator.view.MasterDetailActivity;
import com.lib.BaseFragment;
import com.lib.ConstantsFragment;
import com.lib.DetailFragment2;
import com.lib.MenuListFragment;

/**
 * The constants: the groups (MenuListFragment) and, for the chosen group, its constants
 * (ConstantsFragment). A chosen constant is returned as "EXPRESSION_RESULT" by the fragment.
 */
public final class ConstantsActivity extends MasterDetailActivity {

    @Override
    public DetailFragment2 createFragment(String item) {
        // Each group's page is built anew on every selection from the group's id.
        return ConstantsFragment.newInstance(item);
    }

    @Override
    public BaseFragment createHeaders() {
        // The groups list, added only on a fresh start.
        return MenuListFragment.newInstance();
    }
}
