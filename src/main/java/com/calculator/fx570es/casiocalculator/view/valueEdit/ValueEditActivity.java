/*
 * Hosts a value-editing fragment in a single container and serves as its data source, handing out
 * a CalculatorController created in onCreate. The starting value comes from the launching intent
 * under "ved.value" and reaches the fragment only on a fresh start; after recreation the fragment
 * manager restores the fragment. A successful REQUEST_EXPRESSION result appends the returned
 * expression to the controller, then posts a runnable built with the fragment. Back navigation
 * proceeds only when the fragment confirms its value, and the resumed flag tracks foreground state
 * for isBusy.
 */
package com.calculator.fx570es.casiocalculator.view.valueEdit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.calculator.fx570es.casiocalculator.AlternativeActivity;
import com.calculator.fx570es.casiocalculator.R;
import com.lib.CalculatorController;
import com.lib.CalculatorEngine;
import com.lib.DataSourceProvider;
import com.lib.EventGroup;
import com.lib.Expression;
import com.lib.StringResources;
import com.lib.ValueEditFragment;
import com.lib.ValueEditRunnable;

public class ValueEditActivity extends AlternativeActivity implements DataSourceProvider {
    public static final String VALUE_EDIT_RESULT = "valueEditResult";

    public static final int REQUEST_EXPRESSION = 1;

    /**
     * Created in onCreate after the shouldFinish check, so getSource returns null before that
     * point or when the activity finishes early.
     */
    private CalculatorController presenter;

    /**
     * True only between onResume and onPause.
     */
    private boolean resumed;

    private String getEditTitle() {
        return StringResources.format(EventGroup.decodeText(""), new Object[0]);
    }

    /**
     * Subclasses override this to set their own title and fragment. onCreate calls it after
     * setContentView so the fragment container already exists.
     */
    public void setupFragment(Bundle state) {
        setTitle(getEditTitle());
        // On recreation the fragment manager has already restored the fragment, so adding another
        // here would put two in the container.
        if (state != null) {
            return;
        }
        final ValueEditFragment fragment = ValueEditFragment.newInstance();
        final FragmentManager mgr = getSupportFragmentManager();
        final FragmentTransaction tx = mgr.beginTransaction();
        tx.add(R.id.fragment_container, fragment);
        tx.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);
        tx.commit();
        // restore fields
        final Intent intent = getIntent();
        // commit is asynchronous, so the value is handed to the fragment object before it is
        // attached to the activity.
        fragment.setValue((Expression) intent.getSerializableExtra("ved.value"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored whatever the request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_EXPRESSION) {

            Intent intent = data;
            Expression e = (Expression) intent.getSerializableExtra("EXPRESSION_RESULT");

            presenter.appendExpression(e, false);

            final ValueEditFragment fragment = getCurrentFragment();
            if (fragment != null) {
                // Posting to a handler on the main thread makes the runnable execute after
                // onActivityResult has returned, not inside it.
                Handler h = new Handler();
                h.post(new ValueEditRunnable(this, fragment));
            }
        }
    }

    @Override
    public void onCreate(Bundle state) {

        super.onCreate(state);
        if (shouldFinish()) {
            return;
        }

        setContentView(R.layout.activity_value_edit);

        presenter = new CalculatorController();
        setupFragment(state);
    }

    @Override
    public CalculatorEngine getSource() {
        return presenter;
    }

    @Override
    public void onBackPressed() {

        final ValueEditFragment fragment = getCurrentFragment();
        final boolean allowBack;
        // When confirmValue returns false the activity stays open and the back press is consumed.
        allowBack = fragment.confirmValue();
        if (allowBack) {
            super.onBackPressed();
        }
    }

    // Not in the foreground: the fragment shows no popup panel then
    public boolean isBusy() {
        return !resumed;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        // Cleared before the base pause work, so isBusy already reports true while it runs.
        resumed = false;
        super.onPause();
    }

    private ValueEditFragment getCurrentFragment() {

        final FragmentManager mgr = getSupportFragmentManager();
        // Returns whatever fragment sits in the container, cast to ValueEditFragment, or null if
        // none has been added.
        ValueEditFragment fragment = (ValueEditFragment) mgr.findFragmentById(R.id.fragment_container);
        return fragment;
    }
}
