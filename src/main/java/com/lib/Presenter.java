/*
 * Declares the contract between a calculator screen and its controller: lifecycle hooks, access to
 * the current text, value and decimal, display and error reporting, and stepping through entries.
 * Implementers receive all these calls; the interface itself holds no state and fixes no call
 * order.
 */
package com.lib;

import java.math.BigDecimal;
import java.util.List;

public interface Presenter
{
    void onResume();

    void onPause();

    void reset();

    int processList(final List p0, final boolean p1);

    ElementEntry getSettings();

    Object getValue();

    String getText();

    BigDecimal getDecimal();

    void compute();

    void setResult(final CalculatorEvent p0);

    void showMessage(final String p0);

    void showError(final String p0, final Exception p1);

    void setText(final String p0, final boolean p1);

    void requestOwnerUpdate(final boolean p0);

    boolean isReady();

    void onClear();

    void onDelete();

    void onEquals();

    void appendText(final String p0);

    void setFlag(final boolean p0);

    boolean isFlag();

    void clearAll();

    boolean hasNext();

    void onNext();

    boolean isRefreshing();

    void onRefresh();

    boolean isVisible();

    void updateDisplay();

    void notifyChanged();

    void onSave();

    void onLoad();

    void notifyUpdate();

    void onDismiss();
}
