/*
 * Wires the fragment's nine valve controls to views from its layout and releases them again. bind
 * first lets the parent binder fill the inherited fields. It then looks up four required views for
 * each control: a clickable container, an icon, a label and a line view. It stores them on the
 * target and routes every container click to the target's single onClick. unbind calls the parent
 * and then sets each of the 36 fields to null, so it must only follow bind, and no bound view may
 * be used after it. Any id missing from the searched layout makes bind fail with the field
 * description in its message.
 */
package com.lorritor.develop.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorritor.develop.R;

/**
 * Generic over T so a subclass of the fragment can reuse this binder. It extends the base
 * fragment's binder so inherited fields are handled in one call.
 */
public class FunctionHomeButton8Fragment$$ViewBinder<T extends FunctionHomeButton8Fragment> extends BaseFragment$$ViewBinder<T> {
  /**
   * Must run after the layout is inflated, with source as the root the finder searches. Calling
   * super first binds the base class fields before this class adds its own nine groups.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    // One local is reused for each container because the same reference is needed twice: once for
    // the cast into the field and once to attach the click listener.
    View view;
    // findRequiredView fails with this description when the id is absent, so the layout must
    // contain every id listed here. The text names both the field and onClick, so the error points
    // at both uses of the view.
    view = finder.findRequiredView(source, R.id.ll_homebutton4_valueA1, "field 'll_homebutton4_valueA1' and method 'onClick'");
    // castView casts to the field's declared LinearLayout type and fails with the description if
    // the layout holds another view type under this id.
    target.ll_homebutton4_valueA1 = finder.castView(view, R.id.ll_homebutton4_valueA1, "field 'll_homebutton4_valueA1'");
    // A debouncing listener ignores further debounced clicks until the main thread runs the
    // re-enable step it posts. A rapid double tap therefore reaches onClick once and sends one
    // control request instead of two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        // All nine containers share this one target method, which tells them apart by
        // clickedView.getId().
        target.onClick(clickedView);
      }
    });
    // The icon and label get no listener, so one nested call both finds and casts them.
    target.iv_homebutton4_valueA1 = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton4_valueA1, "field 'iv_homebutton4_valueA1'"), R.id.iv_homebutton4_valueA1, "field 'iv_homebutton4_valueA1'");
    target.tv_homebutton4_valueA1 = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton4_valueA1, "field 'tv_homebutton4_valueA1'"), R.id.tv_homebutton4_valueA1, "field 'tv_homebutton4_valueA1'");
    // The line field is declared as a plain View, so a direct cast is enough and any view type in
    // the layout is accepted.
    target.v_homebutton4_valueA1 = (android.view.View)finder.findRequiredView(source, R.id.v_homebutton4_valueA1, "field 'v_homebutton4_valueA1'");
    // The same four-view pattern repeats for B1. The order of groups here need not match the field
    // order or the status byte order used by the fragment.
    view = finder.findRequiredView(source, R.id.ll_homebutton4_valueB1, "field 'll_homebutton4_valueB1' and method 'onClick'");
    target.ll_homebutton4_valueB1 = finder.castView(view, R.id.ll_homebutton4_valueB1, "field 'll_homebutton4_valueB1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.iv_homebutton4_valueB1 = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton4_valueB1, "field 'iv_homebutton4_valueB1'"), R.id.iv_homebutton4_valueB1, "field 'iv_homebutton4_valueB1'");
    target.tv_homebutton4_valueB1 = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton4_valueB1, "field 'tv_homebutton4_valueB1'"), R.id.tv_homebutton4_valueB1, "field 'tv_homebutton4_valueB1'");
    target.v_homebutton4_valueB1 = (android.view.View)finder.findRequiredView(source, R.id.v_homebutton4_valueB1, "field 'v_homebutton4_valueB1'");
    // The C4 group follows A1 and B1 here. The fragment maps C4 to status byte 16, so binding
    // order and protocol order are independent.
    view = finder.findRequiredView(source, R.id.ll_homebutton4_valueC4, "field 'll_homebutton4_valueC4' and method 'onClick'");
    target.ll_homebutton4_valueC4 = finder.castView(view, R.id.ll_homebutton4_valueC4, "field 'll_homebutton4_valueC4'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.iv_homebutton4_valueC4 = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton4_valueC4, "field 'iv_homebutton4_valueC4'"), R.id.iv_homebutton4_valueC4, "field 'iv_homebutton4_valueC4'");
    target.tv_homebutton4_valueC4 = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton4_valueC4, "field 'tv_homebutton4_valueC4'"), R.id.tv_homebutton4_valueC4, "field 'tv_homebutton4_valueC4'");
    target.v_homebutton4_valueC4 = (android.view.View)finder.findRequiredView(source, R.id.v_homebutton4_valueC4, "field 'v_homebutton4_valueC4'");
    // Groups A2, B2 and C5 repeat the pattern with their own ids. Each container again gets its
    // own debouncing listener aimed at the same onClick.
    view = finder.findRequiredView(source, R.id.ll_homebutton4_valueA2, "field 'll_homebutton4_valueA2' and method 'onClick'");
    target.ll_homebutton4_valueA2 = finder.castView(view, R.id.ll_homebutton4_valueA2, "field 'll_homebutton4_valueA2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.iv_homebutton4_valueA2 = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton4_valueA2, "field 'iv_homebutton4_valueA2'"), R.id.iv_homebutton4_valueA2, "field 'iv_homebutton4_valueA2'");
    target.tv_homebutton4_valueA2 = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton4_valueA2, "field 'tv_homebutton4_valueA2'"), R.id.tv_homebutton4_valueA2, "field 'tv_homebutton4_valueA2'");
    target.v_homebutton4_valueA2 = (android.view.View)finder.findRequiredView(source, R.id.v_homebutton4_valueA2, "field 'v_homebutton4_valueA2'");
    view = finder.findRequiredView(source, R.id.ll_homebutton4_valueB2, "field 'll_homebutton4_valueB2' and method 'onClick'");
    target.ll_homebutton4_valueB2 = finder.castView(view, R.id.ll_homebutton4_valueB2, "field 'll_homebutton4_valueB2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.iv_homebutton4_valueB2 = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton4_valueB2, "field 'iv_homebutton4_valueB2'"), R.id.iv_homebutton4_valueB2, "field 'iv_homebutton4_valueB2'");
    target.tv_homebutton4_valueB2 = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton4_valueB2, "field 'tv_homebutton4_valueB2'"), R.id.tv_homebutton4_valueB2, "field 'tv_homebutton4_valueB2'");
    target.v_homebutton4_valueB2 = (android.view.View)finder.findRequiredView(source, R.id.v_homebutton4_valueB2, "field 'v_homebutton4_valueB2'");
    view = finder.findRequiredView(source, R.id.ll_homebutton4_valueC5, "field 'll_homebutton4_valueC5' and method 'onClick'");
    target.ll_homebutton4_valueC5 = finder.castView(view, R.id.ll_homebutton4_valueC5, "field 'll_homebutton4_valueC5'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.iv_homebutton4_valueC5 = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton4_valueC5, "field 'iv_homebutton4_valueC5'"), R.id.iv_homebutton4_valueC5, "field 'iv_homebutton4_valueC5'");
    target.tv_homebutton4_valueC5 = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton4_valueC5, "field 'tv_homebutton4_valueC5'"), R.id.tv_homebutton4_valueC5, "field 'tv_homebutton4_valueC5'");
    target.v_homebutton4_valueC5 = (android.view.View)finder.findRequiredView(source, R.id.v_homebutton4_valueC5, "field 'v_homebutton4_valueC5'");
    // The three drain groups follow the same pattern, and their containers also route to onClick.
    view = finder.findRequiredView(source, R.id.ll_homebutton4_drain1, "field 'll_homebutton4_drain1' and method 'onClick'");
    target.ll_homebutton4_drain1 = finder.castView(view, R.id.ll_homebutton4_drain1, "field 'll_homebutton4_drain1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.iv_homebutton4_drain1 = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton4_drain1, "field 'iv_homebutton4_drain1'"), R.id.iv_homebutton4_drain1, "field 'iv_homebutton4_drain1'");
    target.tv_homebutton4_drain1 = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton4_drain1, "field 'tv_homebutton4_drain1'"), R.id.tv_homebutton4_drain1, "field 'tv_homebutton4_drain1'");
    target.v_homebutton4_drain1 = (android.view.View)finder.findRequiredView(source, R.id.v_homebutton4_drain1, "field 'v_homebutton4_drain1'");
    view = finder.findRequiredView(source, R.id.ll_homebutton4_drain2, "field 'll_homebutton4_drain2' and method 'onClick'");
    target.ll_homebutton4_drain2 = finder.castView(view, R.id.ll_homebutton4_drain2, "field 'll_homebutton4_drain2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.iv_homebutton4_drain2 = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton4_drain2, "field 'iv_homebutton4_drain2'"), R.id.iv_homebutton4_drain2, "field 'iv_homebutton4_drain2'");
    target.tv_homebutton4_drain2 = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton4_drain2, "field 'tv_homebutton4_drain2'"), R.id.tv_homebutton4_drain2, "field 'tv_homebutton4_drain2'");
    target.v_homebutton4_drain2 = (android.view.View)finder.findRequiredView(source, R.id.v_homebutton4_drain2, "field 'v_homebutton4_drain2'");
    view = finder.findRequiredView(source, R.id.ll_homebutton4_drain3, "field 'll_homebutton4_drain3' and method 'onClick'");
    target.ll_homebutton4_drain3 = finder.castView(view, R.id.ll_homebutton4_drain3, "field 'll_homebutton4_drain3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.iv_homebutton4_drain3 = finder.castView(finder.findRequiredView(source, R.id.iv_homebutton4_drain3, "field 'iv_homebutton4_drain3'"), R.id.iv_homebutton4_drain3, "field 'iv_homebutton4_drain3'");
    target.tv_homebutton4_drain3 = finder.castView(finder.findRequiredView(source, R.id.tv_homebutton4_drain3, "field 'tv_homebutton4_drain3'"), R.id.tv_homebutton4_drain3, "field 'tv_homebutton4_drain3'");
    // This is the last required lookup. If any earlier lookup throws, the fields after it stay
    // unassigned.
    target.v_homebutton4_drain3 = (android.view.View)finder.findRequiredView(source, R.id.v_homebutton4_drain3, "field 'v_homebutton4_drain3'");
  }

  /**
   * Calls the parent first, then nulls each of the 36 fields bound above so the fragment holds no
   * view references once its view is gone. Any field added to bind needs a matching null here.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    // Listeners attached in bind stay on the views themselves. Only the fragment's references are
    // cleared.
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
    target.ll_homebutton4_drain1 = null;
    target.iv_homebutton4_drain1 = null;
    target.tv_homebutton4_drain1 = null;
    target.v_homebutton4_drain1 = null;
    target.ll_homebutton4_drain2 = null;
    target.iv_homebutton4_drain2 = null;
    target.tv_homebutton4_drain2 = null;
    target.v_homebutton4_drain2 = null;
    target.ll_homebutton4_drain3 = null;
    target.iv_homebutton4_drain3 = null;
    target.tv_homebutton4_drain3 = null;
    target.v_homebutton4_drain3 = null;
  }
}
