/*
 * Copies view references from the fragment's inflated layout into fields of FunctionHome2Fragment,
 * and clears them again, using ButterKnife's Finder. bind first lets the BaseFragment binder fill
 * the parent's fields. It then looks up each layout id, checks the view against the field's
 * declared type and writes it straight into the matching package-private field of the target.
 * unbind calls the parent unbind and then sets each of those fields to null. The two methods list
 * the same fields in the same order, so any view added to or removed from the fragment must be
 * changed in both.
 */
package com.lorritor.develop.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.lorritor.develop.R;

/**
 * Works for FunctionHome2Fragment and any subclass; the generic bound lets both methods assign the
 * fragment's fields directly, which only compiles while those fields stay non-private and this
 * class stays in the fragment's package.
 */
public class FunctionHome2Fragment$$ViewBinder<T extends com.lorritor.develop.ui.fragment.FunctionHome2Fragment>
        extends
        com.lorritor.develop.ui.fragment.BaseFragment$$ViewBinder<T>
{

    /**
     * Fills every view field of the target from source; a lookup that finds no view throws at that
     * point, so any fields after it are left unset and the fragment must not be used.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source)
    {
        // The parent binder runs first, so the base fragment's own views are set before this class
        // writes its fields.
        super.bind(finder, target, source);

        // One local is reused for every lookup; each found view is stored in its field before the
        // next lookup overwrites the variable.
        View view;
        // findRequiredView treats the id as mandatory; the quoted field name only appears in the
        // error text, so keep it in step with the field if the field is renamed.
        view = finder.findRequiredView(source, R.id.ll_homebutton1_expand,
                "field 'll_homebutton1_expand'");
        // castView converts the found view to the field's type, here LinearLayout, and fails with
        // the same descriptive text if the layout declares an unrelated widget class for this id.
        target.ll_homebutton1_expand = finder.castView(view,
                R.id.ll_homebutton1_expand, "field 'll_homebutton1_expand'");
        // Container, icon, label and divider of the first expand button are bound as a group; the
        // fragment restyles these four together whenever the button is pressed or released.
        view = finder.findRequiredView(source,
                R.id.ll_homebutton1_expand_back_plus,
                "field 'll_homebutton1_expand_back_plus'");
        target.ll_homebutton1_expand_back_plus = finder.castView(view,
                R.id.ll_homebutton1_expand_back_plus,
                "field 'll_homebutton1_expand_back_plus'");
        view = finder.findRequiredView(source,
                R.id.iv_homebutton1_expand_back_plus,
                "field 'iv_homebutton1_expand_back_plus'");
        target.iv_homebutton1_expand_back_plus = finder.castView(view,
                R.id.iv_homebutton1_expand_back_plus,
                "field 'iv_homebutton1_expand_back_plus'");
        view = finder.findRequiredView(source,
                R.id.tv_homebutton1_expand_back_plus,
                "field 'tv_homebutton1_expand_back_plus'");
        target.tv_homebutton1_expand_back_plus = finder.castView(view,
                R.id.tv_homebutton1_expand_back_plus,
                "field 'tv_homebutton1_expand_back_plus'");
        view = finder.findRequiredView(source,
                R.id.v_homebutton1_expand_back_plus,
                "field 'v_homebutton1_expand_back_plus'");
        // The divider field is declared as plain View, so the found view is stored without
        // castView and any widget class is accepted for this id.
        target.v_homebutton1_expand_back_plus = view;
        // Second expand button group, bound the same way: container, icon, label, then the uncast
        // divider.
        view = finder.findRequiredView(source,
                R.id.ll_homebutton1_expand_side_plus,
                "field 'll_homebutton1_expand_side_plus'");
        target.ll_homebutton1_expand_side_plus = finder.castView(view,
                R.id.ll_homebutton1_expand_side_plus,
                "field 'll_homebutton1_expand_side_plus'");
        view = finder.findRequiredView(source,
                R.id.iv_homebutton1_expand_side_plus,
                "field 'iv_homebutton1_expand_side_plus'");
        target.iv_homebutton1_expand_side_plus = finder.castView(view,
                R.id.iv_homebutton1_expand_side_plus,
                "field 'iv_homebutton1_expand_side_plus'");
        view = finder.findRequiredView(source,
                R.id.tv_homebutton1_expand_side_plus,
                "field 'tv_homebutton1_expand_side_plus'");
        target.tv_homebutton1_expand_side_plus = finder.castView(view,
                R.id.tv_homebutton1_expand_side_plus,
                "field 'tv_homebutton1_expand_side_plus'");
        view = finder.findRequiredView(source,
                R.id.v_homebutton1_expand_side_plus,
                "field 'v_homebutton1_expand_side_plus'");
        target.v_homebutton1_expand_side_plus = view;
        // Third expand button group, same container, icon, label and divider pattern.
        view = finder.findRequiredView(source,
                R.id.ll_homebutton1_expand_back_minus,
                "field 'll_homebutton1_expand_back_minus'");
        target.ll_homebutton1_expand_back_minus = finder.castView(view,
                R.id.ll_homebutton1_expand_back_minus,
                "field 'll_homebutton1_expand_back_minus'");
        view = finder.findRequiredView(source,
                R.id.iv_homebutton1_expand_back_minus,
                "field 'iv_homebutton1_expand_back_minus'");
        target.iv_homebutton1_expand_back_minus = finder.castView(view,
                R.id.iv_homebutton1_expand_back_minus,
                "field 'iv_homebutton1_expand_back_minus'");
        view = finder.findRequiredView(source,
                R.id.tv_homebutton1_expand_back_minus,
                "field 'tv_homebutton1_expand_back_minus'");
        target.tv_homebutton1_expand_back_minus = finder.castView(view,
                R.id.tv_homebutton1_expand_back_minus,
                "field 'tv_homebutton1_expand_back_minus'");
        view = finder.findRequiredView(source,
                R.id.v_homebutton1_expand_back_minus,
                "field 'v_homebutton1_expand_back_minus'");
        target.v_homebutton1_expand_back_minus = view;
        // Fourth expand button group; with the three above it makes up the whole expand panel that
        // the fragment shows in place of the pager.
        view = finder.findRequiredView(source,
                R.id.ll_homebutton1_expand_side_minus,
                "field 'll_homebutton1_expand_side_minus'");
        target.ll_homebutton1_expand_side_minus = finder.castView(view,
                R.id.ll_homebutton1_expand_side_minus,
                "field 'll_homebutton1_expand_side_minus'");
        view = finder.findRequiredView(source,
                R.id.iv_homebutton1_expand_side_minus,
                "field 'iv_homebutton1_expand_side_minus'");
        target.iv_homebutton1_expand_side_minus = finder.castView(view,
                R.id.iv_homebutton1_expand_side_minus,
                "field 'iv_homebutton1_expand_side_minus'");
        view = finder.findRequiredView(source,
                R.id.tv_homebutton1_expand_side_minus,
                "field 'tv_homebutton1_expand_side_minus'");
        target.tv_homebutton1_expand_side_minus = finder.castView(view,
                R.id.tv_homebutton1_expand_side_minus,
                "field 'tv_homebutton1_expand_side_minus'");
        view = finder.findRequiredView(source,
                R.id.v_homebutton1_expand_side_minus,
                "field 'v_homebutton1_expand_side_minus'");
        target.v_homebutton1_expand_side_minus = view;
        // The pager field has the custom ViewPagerForScrollView type, so the layout must declare
        // that class or a subclass here, or castView rejects it.
        view = finder.findRequiredView(source, R.id.vp_function_home,
                "field 'vp_function_home'");
        target.vp_function_home = finder.castView(view, R.id.vp_function_home,
                "field 'vp_function_home'");
        // The fragment reads this container's children by index as page dots, so it must hold at
        // least one child per pager page.
        view = finder.findRequiredView(source, R.id.ll_function_home_dots,
                "field 'll_function_home_dots'");
        target.ll_function_home_dots = finder.castView(view,
                R.id.ll_function_home_dots, "field 'll_function_home_dots'");
        // The last dot gets its own field because the fragment shows or hides it depending on
        // whether the pager has three or four pages.
        view = finder.findRequiredView(source, R.id.iv_dot_last,
                "field 'iv_dot_last'");
        target.iv_dot_last = finder.castView(view, R.id.iv_dot_last,
                "field 'iv_dot_last'");
        // Power type, power, battery voltage and start battery labels below are all written from
        // the reply to the first polling step.
        view = finder.findRequiredView(source,
                R.id.tv_function_home_powertype,
                "field 'tv_function_home_powertype'");
        target.tv_function_home_powertype = finder.castView(view,
                R.id.tv_function_home_powertype, "field 'tv_function_home_powertype'");
        view = finder.findRequiredView(source,
                R.id.tv_function_home_power, "field 'tv_function_home_power'");
        target.tv_function_home_power = finder.castView(view,
                R.id.tv_function_home_power, "field 'tv_function_home_power'");
        view = finder.findRequiredView(source,
                R.id.tv_function_home_batteryvoltage,
                "field 'tv_function_home_batteryvoltage'");
        target.tv_function_home_batteryvoltage = finder.castView(view,
                R.id.tv_function_home_batteryvoltage,
                "field 'tv_function_home_batteryvoltage'");
        view = finder.findRequiredView(source,
                R.id.tv_function_home_startbattery,
                "field 'tv_function_home_startbattery'");
        target.tv_function_home_startbattery = finder.castView(view,
                R.id.tv_function_home_startbattery,
                "field 'tv_function_home_startbattery'");
        // The SOC label shows the state of charge as a percentage taken from the same first-step
        // reply.
        view = finder.findRequiredView(source, R.id.tv_function_home_SOC,
                "field 'tv_function_home_SOC'");
        target.tv_function_home_SOC = finder.castView(view,
                R.id.tv_function_home_SOC, "field 'tv_function_home_SOC'");
        view = finder.findRequiredView(source,
                R.id.tv_function_home_batterycapacity,
                "field 'tv_function_home_batterycapacity'");
        target.tv_function_home_batterycapacity = finder.castView(view,
                R.id.tv_function_home_batterycapacity, "field 'tv_function_home_batterycapacity'");
        // The battery image's background is swapped by the fragment between fixed level images and
        // a charging animation.
        view = finder.findRequiredView(source,
                R.id.iv_function_home_battery_server, "field 'iv_function_home_battery_server'");
        target.iv_function_home_battery_server = finder.castView(view,
                R.id.iv_function_home_battery_server, "field 'iv_function_home_battery_server'");
        // Five temperature labels, filled from the second polling step's reply.
        view = finder.findRequiredView(source,
                R.id.tv_function_home_inner_temp, "field 'tv_function_home_inner_temp'");
        target.tv_function_home_inner_temp = finder.castView(view,
                R.id.tv_function_home_inner_temp, "field 'tv_function_home_inner_temp'");
        view = finder.findRequiredView(source,
                R.id.tv_function_home_external_temp, "field 'tv_function_home_external_temp'");
        target.tv_function_home_external_temp = finder.castView(view,
                R.id.tv_function_home_external_temp, "field 'tv_function_home_external_temp'");
        view = finder.findRequiredView(source,
                R.id.tv_function_home_innertank_tem, "field 'tv_function_home_innertank_tem'");
        target.tv_function_home_innertank_tem = finder.castView(view,
                R.id.tv_function_home_innertank_tem, "field 'tv_function_home_innertank_tem'");
        view = finder.findRequiredView(source,
                R.id.tv_function_home_externaltank_tem, "field "
                        + "'tv_function_home_externaltank_tem'");
        target.tv_function_home_externaltank_tem = finder.castView(view,
                R.id.tv_function_home_externaltank_tem, "field "
                        + "'tv_function_home_externaltank_tem'");
        view = finder.findRequiredView(source,
                R.id.tv_function_home_blacktank_tem, "field 'tv_function_home_blacktank_tem'");
        target.tv_function_home_blacktank_tem = finder.castView(view,
                R.id.tv_function_home_blacktank_tem, "field 'tv_function_home_blacktank_tem'");
        // Indoor and outdoor temperature icons, recoloured by the fragment at the 10 and 30
        // thresholds.
        view = finder.findRequiredView(source,
                R.id.iv_function_home_inner_temp, "field 'iv_function_home_inner_temp'");
        target.iv_function_home_inner_temp = finder.castView(view,
                R.id.iv_function_home_inner_temp, "field 'iv_function_home_inner_temp'");
        view = finder.findRequiredView(source,
                R.id.iv_function_home_external_temp,
                "field 'iv_function_home_external_temp'");
        target.iv_function_home_external_temp = finder.castView(view,
                R.id.iv_function_home_external_temp, "field 'iv_function_home_external_temp'");
        // Icons for the three tanks, recoloured by each tank's temperature.
        view = finder.findRequiredView(source,
                R.id.iv_function_home_inner_tank, "field 'iv_function_home_inner_tank'");
        target.iv_function_home_inner_tank = finder.castView(view,
                R.id.iv_function_home_inner_tank, "field 'iv_function_home_inner_tank'");
        view = finder.findRequiredView(source,
                R.id.iv_function_home_external_tank, "field 'iv_function_home_external_tank'");
        target.iv_function_home_external_tank = finder.castView(view,
                R.id.iv_function_home_external_tank, "field 'iv_function_home_external_tank'");
        view = finder.findRequiredView(source,
                R.id.iv_function_home_black_tank, "field 'iv_function_home_black_tank'");
        target.iv_function_home_black_tank = finder.castView(view,
                R.id.iv_function_home_black_tank, "field 'iv_function_home_black_tank'");
        // Tank level labels, filled as percentages from the third polling step.
        view = finder.findRequiredView(source,
                R.id.tv_function_home_inner_tank, "field 'tv_function_home_inner_tank'");
        target.tv_function_home_inner_tank = finder.castView(view,
                R.id.tv_function_home_inner_tank, "field 'tv_function_home_inner_tank'");
        view = finder.findRequiredView(source,
                R.id.tv_function_home_external_tank, "field 'tv_function_home_external_tank'");
        target.tv_function_home_external_tank = finder.castView(view,
                R.id.tv_function_home_external_tank, "field 'tv_function_home_external_tank'");
        view = finder.findRequiredView(source,
                R.id.tv_function_home_black_tank, "field 'tv_function_home_black_tank'");
        target.tv_function_home_black_tank = finder.castView(view,
                R.id.tv_function_home_black_tank, "field 'tv_function_home_black_tank'");
        // Gray water icon, switched between a normal and a danger image by the fourth polling
        // step.
        view = finder.findRequiredView(source,
                R.id.iv_function_home_graywatertank, "field 'iv_function_home_graywatertank'");
        target.iv_function_home_graywatertank = finder.castView(view,
                R.id.iv_function_home_graywatertank, "field 'iv_function_home_graywatertank'");
        // Rest time label and value, plus the current value whose text colour the fragment flips
        // with the sign of the current.
        view = finder.findRequiredView(source,
                R.id.tv_function_home_rest_time, "field 'tv_function_home_rest_time'");
        target.tv_function_home_rest_time = finder.castView(view,
                R.id.tv_function_home_rest_time, "field 'tv_function_home_rest_time'");
        view = finder.findRequiredView(source, R.id.tv_function_home_electric_value,
                "field 'tv_function_home_electric_value'");
        target.tv_function_home_electric_value = finder.castView(view, R.id.tv_function_home_electric_value,
                "field 'tv_function_home_electric_value'");
        view = finder.findRequiredView(source,
                R.id.tv_function_home_rest_time_value, "field 'tv_function_home_rest_time_value'");
        target.tv_function_home_rest_time_value = finder.castView(view,
                R.id.tv_function_home_rest_time_value, "field 'tv_function_home_rest_time_value'");
        // The two solar labels are bound last; despite the tx_ prefix they are TextView fields
        // like the others.
        view = finder.findRequiredView(source, R.id.tx_function_home_solar_state,
                "field 'tx_function_home_solar_state'");
        target.tx_function_home_solar_state = finder.castView(view, R.id.tx_function_home_solar_state,
                "field 'tx_function_home_solar_state'");
        view = finder.findRequiredView(source,
                R.id.tx_function_home_solar_energy_today, "field 'tx_function_home_solar_energy_today'");
        target.tx_function_home_solar_energy_today = finder.castView(view,
                R.id.tx_function_home_solar_energy_today, "field 'tx_function_home_solar_energy_today'");
    }

    /**
     * Drops every view reference this binder set, so the fragment does not keep views of a layout
     * that has been torn down.
     */
    @Override
    public void unbind(T target)
    {
        // The parent's fields are cleared first, mirroring the order used in bind.
        super.unbind(target);

        // Each field assigned in bind is nulled here; any field left out would keep pointing at an
        // old view after unbinding.
        target.ll_homebutton1_expand = null;
        target.ll_homebutton1_expand_back_plus = null;
        target.iv_homebutton1_expand_back_plus = null;
        target.tv_homebutton1_expand_back_plus = null;
        target.v_homebutton1_expand_back_plus = null;
        target.ll_homebutton1_expand_side_plus = null;
        target.iv_homebutton1_expand_side_plus = null;
        target.tv_homebutton1_expand_side_plus = null;
        target.v_homebutton1_expand_side_plus = null;
        target.ll_homebutton1_expand_back_minus = null;
        target.iv_homebutton1_expand_back_minus = null;
        target.tv_homebutton1_expand_back_minus = null;
        target.v_homebutton1_expand_back_minus = null;
        target.ll_homebutton1_expand_side_minus = null;
        target.iv_homebutton1_expand_side_minus = null;
        target.tv_homebutton1_expand_side_minus = null;
        target.v_homebutton1_expand_side_minus = null;
        target.vp_function_home = null;
        target.ll_function_home_dots = null;
        target.iv_dot_last = null;
        target.tv_function_home_powertype = null;
        target.tv_function_home_power = null;
        target.tv_function_home_batteryvoltage = null;
        target.tv_function_home_startbattery = null;
        target.tv_function_home_SOC = null;
        target.tv_function_home_batterycapacity = null;
        target.iv_function_home_battery_server = null;
        target.tv_function_home_inner_temp = null;
        target.tv_function_home_external_temp = null;
        target.tv_function_home_innertank_tem = null;
        target.tv_function_home_externaltank_tem = null;
        target.tv_function_home_blacktank_tem = null;
        target.iv_function_home_inner_temp = null;
        target.iv_function_home_external_temp = null;
        target.iv_function_home_inner_tank = null;
        target.iv_function_home_external_tank = null;
        target.iv_function_home_black_tank = null;
        target.tv_function_home_inner_tank = null;
        target.tv_function_home_external_tank = null;
        target.tv_function_home_black_tank = null;
        target.iv_function_home_graywatertank = null;
        target.tv_function_home_rest_time = null;
        target.tv_function_home_electric_value = null;
        target.tv_function_home_rest_time_value = null;
        target.tx_function_home_solar_state = null;
        target.tx_function_home_solar_energy_today = null;
    }

}
