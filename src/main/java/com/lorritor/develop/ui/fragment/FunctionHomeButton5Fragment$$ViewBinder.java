/*
 * Looks up each view of the fragment's button panel by resource id, stores it in the matching
 * field of the fragment, and routes clicks on the nine button containers to the fragment's single
 * onClick method. bind must run once the layout exists and before the fragment touches any of
 * these fields. unbind clears the same fields so that the fragment keeps no references to a layout
 * that is gone. Both methods call the superclass first, so fields handled by the BaseFragment
 * binder are bound and cleared alongside these.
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
 * Typed on the fragment class so that bind and unbind can assign the fragment's package-private
 * view fields directly; T may be FunctionHomeButton5Fragment or any subclass of it.
 */
public class FunctionHomeButton5Fragment$$ViewBinder<T extends com.lorritor.develop.ui.fragment.FunctionHomeButton5Fragment>
        extends BaseFragment$$ViewBinder<T> {

    /**
     * Follows one pattern per button: the container is found, cast and given a click listener,
     * then its icon, label and underline view are bound. The three decorate indicator images come
     * last and get no listener.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Lets the base binder bind its own fields before this class binds the button panel.
        super.bind(finder, target, source);
        
        // Reused for each container, because each one is needed twice as a raw View: once for the
        // cast and once for attaching the listener.
        View view;
        // ButterKnife's findRequiredView throws when the id is missing from the source, with the
        // given description in the message, so a layout lacking any one of these ids cannot be
        // bound at all.
        view = (View) finder.findRequiredView(source, R.id.ll_homebutton1_expand, "field 'll_homebutton1_expand' and method 'onClick'");
        // castView checks the found view against the field's type, a LinearLayout here, and
        // reports the description on a mismatch.
        target.ll_homebutton1_expand = finder.castView(view, R.id.ll_homebutton1_expand, "field 'll_homebutton1_expand'");
        // ButterKnife's DebouncingOnClickListener filters out clicks that arrive in quick
        // succession, so a fast double tap does not reach onClick twice and send two control
        // commands.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All nine containers forward to this same onClick, which tells the buttons apart
                // by view id.
                target.onClick(p0);
            }
        });
        // Icon whose image the fragment swaps between open and close drawables through
        // changeButtonState.
        target.iv_homebutton1_expand = finder.castView((View) finder.findRequiredView(source, R.id.iv_homebutton1_expand, "field 'iv_homebutton1_expand'"), R.id.iv_homebutton1_expand, "field 'iv_homebutton1_expand'");
        // Label whose text colour changeButtonState switches between the off and on colours.
        target.tv_homebutton1_expand = finder.castView((View) finder.findRequiredView(source, R.id.tv_homebutton1_expand, "field 'tv_homebutton1_expand'"), R.id.tv_homebutton1_expand, "field 'tv_homebutton1_expand'");
        // Bound as a plain View with no cast, since the fragment only changes its background.
        target.v_homebutton1_expand = (View) finder.findRequiredView(source, R.id.v_homebutton1_expand, "field 'v_homebutton1_expand'");
        // The water button is the only one whose state is read from a single byte, the last of the
        // first query reply in the fragment.
        view = (View) finder.findRequiredView(source, R.id.ll_homebutton1_water, "field 'll_homebutton1_water' and method 'onClick'");
        target.ll_homebutton1_water = finder.castView(view, R.id.ll_homebutton1_water, "field 'll_homebutton1_water'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.iv_homebutton1_water = finder.castView((View) finder.findRequiredView(source, R.id.iv_homebutton1_water, "field 'iv_homebutton1_water'"), R.id.iv_homebutton1_water, "field 'iv_homebutton1_water'");
        target.tv_homebutton1_water = finder.castView((View) finder.findRequiredView(source, R.id.tv_homebutton1_water, "field 'tv_homebutton1_water'"), R.id.tv_homebutton1_water, "field 'tv_homebutton1_water'");
        target.v_homebutton1_water = (View) finder.findRequiredView(source, R.id.v_homebutton1_water, "field 'v_homebutton1_water'");
        // Fuel, inside light, car light, dome light, frame light and air conditioning all get
        // their states from the third reply of the fragment's query chain.
        view = (View) finder.findRequiredView(source, R.id.ll_homebutton1_fuel, "field 'll_homebutton1_fuel' and method 'onClick'");
        target.ll_homebutton1_fuel = finder.castView(view, R.id.ll_homebutton1_fuel, "field 'll_homebutton1_fuel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.iv_homebutton1_fuel = finder.castView((View) finder.findRequiredView(source, R.id.iv_homebutton1_fuel, "field 'iv_homebutton1_fuel'"), R.id.iv_homebutton1_fuel, "field 'iv_homebutton1_fuel'");
        target.tv_homebutton1_fuel = finder.castView((View) finder.findRequiredView(source, R.id.tv_homebutton1_fuel, "field 'tv_homebutton1_fuel'"), R.id.tv_homebutton1_fuel, "field 'tv_homebutton1_fuel'");
        target.v_homebutton1_fuel = (View) finder.findRequiredView(source, R.id.v_homebutton1_fuel, "field 'v_homebutton1_fuel'");
        // Inside, car, dome and frame lights are treated strictly as 0 or 1 by the fragment.
        view = (View) finder.findRequiredView(source, R.id.ll_homebutton1_inside_light, "field 'll_homebutton1_inside_light' and method 'onClick'");
        target.ll_homebutton1_inside_light = finder.castView(view, R.id.ll_homebutton1_inside_light, "field 'll_homebutton1_inside_light'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.iv_homebutton1_inside_light = finder.castView((View) finder.findRequiredView(source, R.id.iv_homebutton1_inside_light, "field 'iv_homebutton1_inside_light'"), R.id.iv_homebutton1_inside_light, "field 'iv_homebutton1_inside_light'");
        target.tv_homebutton1_inside_light = finder.castView((View) finder.findRequiredView(source, R.id.tv_homebutton1_inside_light, "field 'tv_homebutton1_inside_light'"), R.id.tv_homebutton1_inside_light, "field 'tv_homebutton1_inside_light'");
        target.v_homebutton1_inside_light = (View) finder.findRequiredView(source, R.id.v_homebutton1_inside_light, "field 'v_homebutton1_inside_light'");
        view = (View) finder.findRequiredView(source, R.id.ll_homebutton1_car_light, "field 'll_homebutton1_car_light' and method 'onClick'");
        target.ll_homebutton1_car_light = finder.castView(view, R.id.ll_homebutton1_car_light, "field 'll_homebutton1_car_light'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.iv_homebutton1_car_light = finder.castView((View) finder.findRequiredView(source, R.id.iv_homebutton1_car_light, "field 'iv_homebutton1_car_light'"), R.id.iv_homebutton1_car_light, "field 'iv_homebutton1_car_light'");
        target.tv_homebutton1_car_light = finder.castView((View) finder.findRequiredView(source, R.id.tv_homebutton1_car_light, "field 'tv_homebutton1_car_light'"), R.id.tv_homebutton1_car_light, "field 'tv_homebutton1_car_light'");
        target.v_homebutton1_car_light = (View) finder.findRequiredView(source, R.id.v_homebutton1_car_light, "field 'v_homebutton1_car_light'");
        view = (View) finder.findRequiredView(source, R.id.ll_homebutton1_dome_light, "field 'll_homebutton1_dome_light' and method 'onClick'");
        target.ll_homebutton1_dome_light = finder.castView(view, R.id.ll_homebutton1_dome_light, "field 'll_homebutton1_dome_light'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.iv_homebutton1_dome_light = finder.castView((View) finder.findRequiredView(source, R.id.iv_homebutton1_dome_light, "field 'iv_homebutton1_dome_light'"), R.id.iv_homebutton1_dome_light, "field 'iv_homebutton1_dome_light'");
        target.tv_homebutton1_dome_light = finder.castView((View) finder.findRequiredView(source, R.id.tv_homebutton1_dome_light, "field 'tv_homebutton1_dome_light'"), R.id.tv_homebutton1_dome_light, "field 'tv_homebutton1_dome_light'");
        target.v_homebutton1_dome_light = (View) finder.findRequiredView(source, R.id.v_homebutton1_dome_light, "field 'v_homebutton1_dome_light'");
        view = (View) finder.findRequiredView(source, R.id.ll_homebutton1_frame_light, "field 'll_homebutton1_frame_light' and method 'onClick'");
        target.ll_homebutton1_frame_light = finder.castView(view, R.id.ll_homebutton1_frame_light, "field 'll_homebutton1_frame_light'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.iv_homebutton1_frame_light = finder.castView((View) finder.findRequiredView(source, R.id.iv_homebutton1_frame_light, "field 'iv_homebutton1_frame_light'"), R.id.iv_homebutton1_frame_light, "field 'iv_homebutton1_frame_light'");
        target.tv_homebutton1_frame_light = finder.castView((View) finder.findRequiredView(source, R.id.tv_homebutton1_frame_light, "field 'tv_homebutton1_frame_light'"), R.id.tv_homebutton1_frame_light, "field 'tv_homebutton1_frame_light'");
        target.v_homebutton1_frame_light = (View) finder.findRequiredView(source, R.id.v_homebutton1_frame_light, "field 'v_homebutton1_frame_light'");
        // Unlike the other buttons, the decorate container cycles through four levels in the
        // fragment, and its level also drives the three indicator images bound at the end.
        view = (View) finder.findRequiredView(source, R.id.ll_homebutton1_decorate_light, "field 'll_homebutton1_decorate_light' and method 'onClick'");
        target.ll_homebutton1_decorate_light = finder.castView(view, R.id.ll_homebutton1_decorate_light, "field 'll_homebutton1_decorate_light'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.iv_homebutton1_decorate_light = finder.castView((View) finder.findRequiredView(source, R.id.iv_homebutton1_decorate_light, "field 'iv_homebutton1_decorate_light'"), R.id.iv_homebutton1_decorate_light, "field 'iv_homebutton1_decorate_light'");
        target.tv_homebutton1_decorate_light = finder.castView((View) finder.findRequiredView(source, R.id.tv_homebutton1_decorate_light, "field 'tv_homebutton1_decorate_light'"), R.id.tv_homebutton1_decorate_light, "field 'tv_homebutton1_decorate_light'");
        target.v_homebutton1_decorate_light = (View) finder.findRequiredView(source, R.id.v_homebutton1_decorate_light, "field 'v_homebutton1_decorate_light'");
        // In the fragment, any nonzero air-conditioning value from the device counts as on, not
        // only 1.
        view = (View) finder.findRequiredView(source, R.id.ll_homebutton1_air_conditioning, "field 'll_homebutton1_air_conditioning' and method 'onClick'");
        target.ll_homebutton1_air_conditioning = finder.castView(view, R.id.ll_homebutton1_air_conditioning, "field 'll_homebutton1_air_conditioning'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.iv_homebutton1_air_conditioning = finder.castView((View) finder.findRequiredView(source, R.id.iv_homebutton1_air_conditioning, "field 'iv_homebutton1_air_conditioning'"), R.id.iv_homebutton1_air_conditioning, "field 'iv_homebutton1_air_conditioning'");
        target.tv_homebutton1_air_conditioning = finder.castView((View) finder.findRequiredView(source, R.id.tv_homebutton1_air_conditioning, "field 'tv_homebutton1_air_conditioning'"), R.id.tv_homebutton1_air_conditioning, "field 'tv_homebutton1_air_conditioning'");
        target.v_homebutton1_air_conditioning = (View) finder.findRequiredView(source, R.id.v_homebutton1_air_conditioning, "field 'v_homebutton1_air_conditioning'");
        // These three images carry no click handling; the fragment's changeDecoratePoint shows
        // one, two or three of them for levels 1 to 3.
        target.iv_decorate_light_1 = finder.castView((View) finder.findRequiredView(source, R.id.iv_decorate_light_1, "field 'iv_decorate_light_1'"), R.id.iv_decorate_light_1, "field 'iv_decorate_light_1'");
        target.iv_decorate_light_2 = finder.castView((View) finder.findRequiredView(source, R.id.iv_decorate_light_2, "field 'iv_decorate_light_2'"), R.id.iv_decorate_light_2, "field 'iv_decorate_light_2'");
        target.iv_decorate_light_3 = finder.castView((View) finder.findRequiredView(source, R.id.iv_decorate_light_3, "field 'iv_decorate_light_3'"), R.id.iv_decorate_light_3, "field 'iv_decorate_light_3'");
    }

    /**
     * Clears each of the 39 fields bound above after the base class clears its own. The fragment
     * must not read these fields afterwards; its handler relies on mDestoryViewed to stop doing
     * so.
     */
    @Override
    public void unbind(T target) {
        super.unbind(target);

        // Listed in the same order as in bind, so a field added there is easy to match here.
        target.ll_homebutton1_expand = null;
        target.iv_homebutton1_expand = null;
        target.tv_homebutton1_expand = null;
        target.v_homebutton1_expand = null;
        target.ll_homebutton1_water = null;
        target.iv_homebutton1_water = null;
        target.tv_homebutton1_water = null;
        target.v_homebutton1_water = null;
        target.ll_homebutton1_fuel = null;
        target.iv_homebutton1_fuel = null;
        target.tv_homebutton1_fuel = null;
        target.v_homebutton1_fuel = null;
        target.ll_homebutton1_inside_light = null;
        target.iv_homebutton1_inside_light = null;
        target.tv_homebutton1_inside_light = null;
        target.v_homebutton1_inside_light = null;
        target.ll_homebutton1_car_light = null;
        target.iv_homebutton1_car_light = null;
        target.tv_homebutton1_car_light = null;
        target.v_homebutton1_car_light = null;
        target.ll_homebutton1_dome_light = null;
        target.iv_homebutton1_dome_light = null;
        target.tv_homebutton1_dome_light = null;
        target.v_homebutton1_dome_light = null;
        target.ll_homebutton1_frame_light = null;
        target.iv_homebutton1_frame_light = null;
        target.tv_homebutton1_frame_light = null;
        target.v_homebutton1_frame_light = null;
        target.ll_homebutton1_decorate_light = null;
        target.iv_homebutton1_decorate_light = null;
        target.tv_homebutton1_decorate_light = null;
        target.v_homebutton1_decorate_light = null;
        target.ll_homebutton1_air_conditioning = null;
        target.iv_homebutton1_air_conditioning = null;
        target.tv_homebutton1_air_conditioning = null;
        target.v_homebutton1_air_conditioning = null;
        target.iv_decorate_light_1 = null;
        target.iv_decorate_light_2 = null;
        target.iv_decorate_light_3 = null;
    }
}
