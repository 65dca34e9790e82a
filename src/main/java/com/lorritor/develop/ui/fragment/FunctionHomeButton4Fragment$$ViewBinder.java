/*
 * Wires FunctionHomeButton4Fragment's view fields to its layout and routes taps on its eight
 * clickable layouts to the fragment's onClick. bind first lets the BaseFragment binder bind its
 * own views, then looks up each id in the source view and assigns the result to the matching field
 * on the target. unbind reverses this by nulling the same 32 fields after the base class has
 * cleared its own. bind must run after the layout is inflated, because each lookup is required.
 */
package com.lorritor.develop.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorritor.develop.R;

/**
 * The generic bound T lets the base binder's bind and unbind run on the same target, so a fragment
 * subclass keeps both its own fields and the base ones bound.
 */
public class FunctionHomeButton4Fragment$$ViewBinder<T extends FunctionHomeButton4Fragment> extends BaseFragment$$ViewBinder<T> {
  /**
   * target is declared final because the anonymous click listeners below capture it and call its
   * onClick.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // The base class binds first, so this binder can rely on the base fields being set before any
    // of its own fields are touched.
    super.bind(finder, target, source);

    // A single local is reused for each clickable layout, because that view is needed twice: once
    // to cast into the field and once to attach the listener.
    View view;
    // findRequiredView throws with this description if the id is absent from the inflated layout,
    // so a renamed or removed id fails at bind time rather than leaving a null field.
    view = finder.findRequiredView(source, R.id.ll_homebutton4_valueA1, "field 'll_homebutton4_valueA1' and method 'onClick'");
    // castView converts the found view to the field's declared type, here a LinearLayout, and
    // reports the same id and description if the view has another type.
    target.ll_homebutton4_valueA1 = finder.castView(view, R.id.ll_homebutton4_valueA1, "field 'll_homebutton4_valueA1'");
    // DebouncingOnClickListener drops a further click on any debounced view until the re-enable it
    // posts has run, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // Every clickable layout forwards to the same onClick, which tells the buttons apart by
        // the view id.
        target.onClick(p0);
      }
    });
    // The icon and label in each group are bound for display only and get no listener, so only a
    // tap on the enclosing layout is handled.
    target.iv_homebutton4_valueA1 = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton4_valueA1, "field 'iv_homebutton4_valueA1'"), R.id.iv_homebutton4_valueA1, "field 'iv_homebutton4_valueA1'");
    target.tv_homebutton4_valueA1 = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton4_valueA1, "field 'tv_homebutton4_valueA1'"), R.id.tv_homebutton4_valueA1, "field 'tv_homebutton4_valueA1'");
    // The divider field is a plain View, so it is assigned without castView.
    target.v_homebutton4_valueA1 = finder.findRequiredView(source, R.id.v_homebutton4_valueA1, "field 'v_homebutton4_valueA1'");
    view = finder.findRequiredView(source, R.id.ll_homebutton4_valueB1, "field 'll_homebutton4_valueB1' and method 'onClick'");
    target.ll_homebutton4_valueB1 = finder.castView(view, R.id.ll_homebutton4_valueB1, "field 'll_homebutton4_valueB1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_homebutton4_valueB1 = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton4_valueB1, "field 'iv_homebutton4_valueB1'"), R.id.iv_homebutton4_valueB1, "field 'iv_homebutton4_valueB1'");
    target.tv_homebutton4_valueB1 = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton4_valueB1, "field 'tv_homebutton4_valueB1'"), R.id.tv_homebutton4_valueB1, "field 'tv_homebutton4_valueB1'");
    target.v_homebutton4_valueB1 = finder.findRequiredView(source, R.id.v_homebutton4_valueB1, "field 'v_homebutton4_valueB1'");
    view = finder.findRequiredView(source, R.id.ll_homebutton4_valueC4, "field 'll_homebutton4_valueC4' and method 'onClick'");
    target.ll_homebutton4_valueC4 = finder.castView(view, R.id.ll_homebutton4_valueC4, "field 'll_homebutton4_valueC4'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_homebutton4_valueC4 = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton4_valueC4, "field 'iv_homebutton4_valueC4'"), R.id.iv_homebutton4_valueC4, "field 'iv_homebutton4_valueC4'");
    target.tv_homebutton4_valueC4 = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton4_valueC4, "field 'tv_homebutton4_valueC4'"), R.id.tv_homebutton4_valueC4, "field 'tv_homebutton4_valueC4'");
    target.v_homebutton4_valueC4 = finder.findRequiredView(source, R.id.v_homebutton4_valueC4, "field 'v_homebutton4_valueC4'");
    view = finder.findRequiredView(source, R.id.ll_homebutton4_valueA2, "field 'll_homebutton4_valueA2' and method 'onClick'");
    target.ll_homebutton4_valueA2 = finder.castView(view, R.id.ll_homebutton4_valueA2, "field 'll_homebutton4_valueA2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_homebutton4_valueA2 = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton4_valueA2, "field 'iv_homebutton4_valueA2'"), R.id.iv_homebutton4_valueA2, "field 'iv_homebutton4_valueA2'");
    target.tv_homebutton4_valueA2 = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton4_valueA2, "field 'tv_homebutton4_valueA2'"), R.id.tv_homebutton4_valueA2, "field 'tv_homebutton4_valueA2'");
    target.v_homebutton4_valueA2 = finder.findRequiredView(source, R.id.v_homebutton4_valueA2, "field 'v_homebutton4_valueA2'");
    view = finder.findRequiredView(source, R.id.ll_homebutton4_valueB2, "field 'll_homebutton4_valueB2' and method 'onClick'");
    target.ll_homebutton4_valueB2 = finder.castView(view, R.id.ll_homebutton4_valueB2, "field 'll_homebutton4_valueB2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_homebutton4_valueB2 = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton4_valueB2, "field 'iv_homebutton4_valueB2'"), R.id.iv_homebutton4_valueB2, "field 'iv_homebutton4_valueB2'");
    target.tv_homebutton4_valueB2 = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton4_valueB2, "field 'tv_homebutton4_valueB2'"), R.id.tv_homebutton4_valueB2, "field 'tv_homebutton4_valueB2'");
    target.v_homebutton4_valueB2 = finder.findRequiredView(source, R.id.v_homebutton4_valueB2, "field 'v_homebutton4_valueB2'");
    view = finder.findRequiredView(source, R.id.ll_homebutton4_valueC5, "field 'll_homebutton4_valueC5' and method 'onClick'");
    target.ll_homebutton4_valueC5 = finder.castView(view, R.id.ll_homebutton4_valueC5, "field 'll_homebutton4_valueC5'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_homebutton4_valueC5 = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton4_valueC5, "field 'iv_homebutton4_valueC5'"), R.id.iv_homebutton4_valueC5, "field 'iv_homebutton4_valueC5'");
    target.tv_homebutton4_valueC5 = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton4_valueC5, "field 'tv_homebutton4_valueC5'"), R.id.tv_homebutton4_valueC5, "field 'tv_homebutton4_valueC5'");
    target.v_homebutton4_valueC5 = finder.findRequiredView(source, R.id.v_homebutton4_valueC5, "field 'v_homebutton4_valueC5'");
    // The two extra groups follow the same pattern as the six above, so each one needs all four of
    // its ids in the layout.
    view = finder.findRequiredView(source, R.id.ll_homebutton4_dumpwithlight, "field 'll_homebutton4_dumpwithlight' and method 'onClick'");
    target.ll_homebutton4_dumpwithlight = finder.castView(view, R.id.ll_homebutton4_dumpwithlight, "field 'll_homebutton4_dumpwithlight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_homebutton4_dumpwithlight = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton4_dumpwithlight, "field 'iv_homebutton4_dumpwithlight'"), R.id.iv_homebutton4_dumpwithlight, "field 'iv_homebutton4_dumpwithlight'");
    target.tv_homebutton4_dumpwithlight = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton4_dumpwithlight, "field 'tv_homebutton4_dumpwithlight'"), R.id.tv_homebutton4_dumpwithlight, "field 'tv_homebutton4_dumpwithlight'");
    target.v_homebutton4_dumpwithlight = finder.findRequiredView(source, R.id.v_homebutton4_dumpwithlight, "field 'v_homebutton4_dumpwithlight'");
    view = finder.findRequiredView(source, R.id.ll_homebutton4_dumpwithstep, "field 'll_homebutton4_dumpwithstep' and method 'onClick'");
    target.ll_homebutton4_dumpwithstep = finder.castView(view, R.id.ll_homebutton4_dumpwithstep, "field 'll_homebutton4_dumpwithstep'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_homebutton4_dumpwithstep = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton4_dumpwithstep, "field 'iv_homebutton4_dumpwithstep'"), R.id.iv_homebutton4_dumpwithstep, "field 'iv_homebutton4_dumpwithstep'");
    target.tv_homebutton4_dumpwithstep = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton4_dumpwithstep, "field 'tv_homebutton4_dumpwithstep'"), R.id.tv_homebutton4_dumpwithstep, "field 'tv_homebutton4_dumpwithstep'");
    target.v_homebutton4_dumpwithstep = finder.findRequiredView(source, R.id.v_homebutton4_dumpwithstep, "field 'v_homebutton4_dumpwithstep'");
  }

  /**
   * unbind is the counterpart of bind and clears exactly the fields that bind assigned.
   */
  @Override public void unbind(T target) {
    // The base binder clears its fields first, mirroring the order used in bind.
    super.unbind(target);

    // Nulling each field lets the fragment stop holding views once they are destroyed. Any
    // fragment code that runs after this point would see null for these views.
    target.ll_homebutton4_valueA1 = null;
    target.iv_homebutton4_valueA1 = null;
    target.tv_homebutton4_valueA1 = null;
    target.v_homebutton4_valueA1 = null;
    target.ll_homebutton4_valueB1 = null;
    target.iv_homebutton4_valueB1 = null;
    target.tv_homebutton4_valueB1 = null;
    target.v_homebutton4_valueB1 = null;
    target.ll_homebutton4_valueC4 = null;
    target.iv_homebutton4_valueC4 = null;
    target.tv_homebutton4_valueC4 = null;
    target.v_homebutton4_valueC4 = null;
    target.ll_homebutton4_valueA2 = null;
    target.iv_homebutton4_valueA2 = null;
    target.tv_homebutton4_valueA2 = null;
    target.v_homebutton4_valueA2 = null;
    target.ll_homebutton4_valueB2 = null;
    target.iv_homebutton4_valueB2 = null;
    target.tv_homebutton4_valueB2 = null;
    target.v_homebutton4_valueB2 = null;
    target.ll_homebutton4_valueC5 = null;
    target.iv_homebutton4_valueC5 = null;
    target.tv_homebutton4_valueC5 = null;
    target.v_homebutton4_valueC5 = null;
    target.ll_homebutton4_dumpwithlight = null;
    target.iv_homebutton4_dumpwithlight = null;
    target.tv_homebutton4_dumpwithlight = null;
    target.v_homebutton4_dumpwithlight = null;
    target.ll_homebutton4_dumpwithstep = null;
    target.iv_homebutton4_dumpwithstep = null;
    target.tv_homebutton4_dumpwithstep = null;
    target.v_homebutton4_dumpwithstep = null;
  }
}
