/*
 * On any touch, turns on the list's vertical scroll bar and returns false, so the list still
 * handles the event itself.
 */
package com.lib;

import android.view.MotionEvent;
import android.view.View;

import com.calculator.fx570es.casiocalculator.view.resulthistory.ResultList$1;

public final class TouchScrollListener
    implements View.OnTouchListener
{

    private TouchScrollListener(EmbeddedView embeddedview)
    {
        list = embeddedview;
    }

    public TouchScrollListener(EmbeddedView embeddedview, ResultList$1 resultlist$1)
    {
        this(embeddedview);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        EmbeddedView embeddedview = list;
        embeddedview.setVerticalScrollBarEnabled(true);
        return false;
    }

    public final EmbeddedView list;
}
