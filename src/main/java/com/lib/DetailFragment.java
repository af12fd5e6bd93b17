/*
 * Shows a list of detail items inside a scrolling grid-paper view. onCreateView builds a
 * ScrollView holding a vertical GridPaperView with a padded LinearLayout container. refreshItems
 * then fills the container with one view that ResultViewFactory builds from the items. The items
 * come from the hosting DetailActivity unless they were set beforehand.
 */
package com.lib;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.calculator.fx570es.casiocalculator.view.detail.DetailActivity;

import java.util.List;

public final class DetailFragment extends Fragment {
   public List items;
   private LinearLayout container;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
      super.onCreateView(inflater, group, savedInstanceState);
      LifecycleLogger.appendText(CalculationTask.xorDecode(""));
      Activity activity = this.getActivity();
      ScrollView scrollView = new ScrollView(activity);
      // When the activity is finishing, the bare ScrollView is returned and container stays null,
      // so later refreshItems calls do nothing.
      if (activity.isFinishing()) {
         return scrollView;
      } else {
         scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
         scrollView.setFillViewport(true);
         GridPaperView paperView = new GridPaperView(activity);
         paperView.setOrientation(1);
         paperView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
         scrollView.addView(paperView);
         this.container = new LinearLayout(activity);
         paperView.addView(this.container);
         int paddingLeft = (int)UiUtils.dpToPx(20.0F);
         int paddingRight = (int)UiUtils.dpToPx(15.0F);
         int paddingTop = (int)UiUtils.dpToPx(10.0F);
         int paddingBottom = (int)UiUtils.dpToPx(10.0F);
         this.container.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
         this.refreshItems();
         return scrollView;
      }
   }

   public static DetailFragment newInstance() {
      return new DetailFragment();
   }

   public void refreshItems() {
      // Fetches the items from the host only once; the host must be a DetailActivity, or the cast
      // throws ClassCastException.
      if (this.items == null) {
         this.items = ((DetailActivity)this.getActivity()).getDetailItems();
      }

      LinearLayout layout = this.container;
      if (layout == null) {
         return;
      } else {
         // Clears the previous result view, so a refresh replaces the content rather than stacking
         // a second copy under it.
         if (layout.getChildCount() > 0) {
            this.container.removeAllViews();
         }

         View resultView = ResultViewFactory.getInstance().buildResultView(this.items);
         this.container.addView(resultView);
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   public void setItems(List items) {
      this.items = items;
   }

   public List getItems() {
      return this.items;
   }
}
