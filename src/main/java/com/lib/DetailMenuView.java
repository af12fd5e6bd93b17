/*
 * Menu button for a detail screen that builds a popup with one item per action reported by its
 * model and runs the action picked. test receives the picked index, looks up the action at that
 * index in the model's action array, and either finishes the alternative activity when the model
 * reports it handled the action or refreshes the detail fragment's items. setModel has to be
 * called before performAction or test, since both read the model.
 */
package com.lib;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.coreui.R;
import android.util.AttributeSet;

import com.calculator.fx570es.casiocalculator.view.detail.DetailActivity;

public final class DetailMenuView
extends RoundedDotsButton {
    private ExpressionProcessor2 model;

    /**
     * The index must be within the model's actions array; performAction numbers popup items in the
     * same array order, so position 0 maps to the first action.
     */
    private ActionType getItem(int position) {
        ActionType actionType = this.model.getActions()[position];
        return actionType;
    }

    @Override
    public boolean test(int position) {
        // Logs the model's class name and the picked position before acting.
        LifecycleLogger.appendText(new StringBuilder().insert(0, ExpressionProcessor.decodeString("")).append(this.model.getClass().getName()).append(EventGroup.decodeText("")).append(position).toString());
        ActionType actionType = this.getItem(position);
        boolean handled = this.model.handleAction(actionType);
        // A handled action closes the alternative activity; otherwise the screen stays open and
        // its items are reloaded to show any change.
        if (handled) {
            UiUtils.getAlternativeActivity().finish();
        } else {
            DetailFragment detailFragment = this.getDetailController();
            if (detailFragment != null) {
                detailFragment.refreshItems();
            }
        }
        // Reports the selection as consumed whether or not the model handled it.
        return true;
    }

    @Override
    public void performAction() {
        Context context = this.getContext();
        PopupDialog popupDialog = PopupDialog.createPopup(context, DialogStyle.F);
        ActionType[] actions = this.model.getActions();
        // Counts items in array order so each popup position equals the index getItem later uses.
        int position = 0;
        for (ActionType actionType : actions) {
            // Fallback icon kept when the lookup by name below does not succeed.
            int iconId = R.drawable.notification_template_icon_low_bg;
            // The icon is looked up by name; the default stays when no such drawable exists.
            try {
                StringBuilder builder = new StringBuilder().insert(0, ExpressionProcessor.decodeString(""))
                        .append(actionType.name()).append(EventGroup.decodeText(""));
                // getInt(null) works because the drawable resource fields are static; any
                // exception from getField or getInt, not just a missing name, leaves the fallback.
                iconId = com.calculator.fx570es.casiocalculator.R.drawable.class
                        .getField(StringResources.format(builder.toString(), new Object[0])).getInt(null);
            }
            catch (Exception exception) {
            }
            // Passes this view along with the item's position; test maps that same position back
            // to an action.
            popupDialog.createItemView(context, position, iconId,
                    new StringBuilder().insert(0, ExpressionProcessor.decodeString("")).append(actionType.name())
                    .append(EventGroup.decodeText("")).toString(), this);
            position++;
        }
        popupDialog.showBelow(this, true);
    }

    private DetailFragment getDetailController() {
        // A null activity yields null, which test treats as nothing to refresh.
        DetailActivity detailActivity = (DetailActivity)UiUtils.getAlternativeActivity();
        if (detailActivity == null) {
            return null;
        }
        DetailFragment detailFragment = detailActivity.getDetailFragment();
        return detailFragment;
    }

    public ExpressionProcessor2 getModel() {
        return this.model;
    }

    public void setModel(ExpressionProcessor2 expressionProcessor2) {
        this.model = expressionProcessor2;
    }

    public DetailMenuView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public DetailMenuView(Context context) {
        super(context);
    }

    public DetailMenuView(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
