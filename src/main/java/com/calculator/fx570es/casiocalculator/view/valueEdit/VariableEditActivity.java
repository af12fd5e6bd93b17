/*
 * Variable-edit version of the value editor that reuses the parent's layout, controller and result
 * handling. It overrides setupFragment to read a variable index and name from the intent and
 * choose a title from them. It then hosts a MenuListener fragment that receives the index, the
 * name and the starting value. The title is set on every creation, but the fragment is created and
 * filled only on a fresh start.
 */
package com.calculator.fx570es.casiocalculator.view.valueEdit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.calculator.fx570es.casiocalculator.R;
import com.lib.DataSourceProvider;
import com.lib.Expression;
import com.lib.Formatter;
import com.lib.MenuListener;
import com.lib.StringResources;
import com.lib.XorStrings;

public final class VariableEditActivity extends ValueEditActivity implements DataSourceProvider
{
    public static final int REQUEST_VARIABLE_EDIT = 1;

    /**
     * Stays -1 when the intent carries no "ved.variableIndex" extra; otherwise holds the index
     * read in setupFragment.
     */
    private int variableIndex = -1;

    /**
     * Picks one of four titles: one for no index, one for an empty name, one for an all-digit
     * name, and one for any other name. Only the all-digit case passes the name as a format
     * argument; for example, name "3" is inserted into that title.
     */
    private String buildTitle(final int variableIndex, final String variableName)
    {
        if (variableIndex == -1)
        {
            return StringResources.format(Formatter.decode(""), new Object[0]);
        }
        else if (variableName.equals(""))
        {
            return StringResources.format(XorStrings.xorDecode(""), new Object[0]);
        }
        else
        {
            if (StringResources.isAllDigits(variableName))
            {
                return StringResources.format(Formatter.decode(""), new Object[]{variableName});
            }
            else
            {
                return StringResources.format(XorStrings.xorDecode(""), new Object[0]);
            }
        }
    }

    @Override
    public void setupFragment(final Bundle state)
    {
        final Intent intent = getIntent();
        // Read before the saved-state check, so the field and title are set again after recreation
        // too.
        variableIndex = intent.getIntExtra("ved.variableIndex", -1);
        final String name = intent.getStringExtra("ved.variableName");

        setTitle(buildTitle(variableIndex, name));

        // After recreation the restored fragment keeps its own state, so index, name and value are
        // not pushed again.
        if (state != null)
        {
            return;
        }
        final MenuListener fragment = MenuListener.newInstance();

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.add(R.id.fragment_container, fragment);
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);

        fragmentTransaction.commit();

        // restore fields
        fragment.setVariableIndex(variableIndex);
        fragment.setVariableName(name);
        fragment.setValue((Expression) intent.getSerializableExtra("ved.value"));
    }
}
