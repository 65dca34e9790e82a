package com.lorritor.develop.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lorritor.develop.R;
import com.lorritor.develop.myinterface.OnFunctionListener;
import com.lorritor.develop.ui.fragment.BaseFragment;
import com.lorritor.develop.ui.fragment.FunctionHome2Fragment;
import com.lorritor.develop.ui.fragment.FunctionIssueFragment;
import com.lorritor.develop.ui.fragment.FunctionSettingFragment;

/**
 * <p><b>Package:</b> com.lorritor.develop.ui.activity </p>
 * <p><b>Classname:</b> FunctionActivity </p>
 * <p><b>Description:</b> The main function page: home, issues and settings as three tabs. Only the
 * shown tab queries the device. </p>
 */
public class FunctionActivity extends BaseActivity implements OnFunctionListener, View.OnClickListener {

    /** Whether the black / grey water overflow alert may still be shown (the home page sets them). */
    public static boolean mShowBlackWaterOverflowAlert = true;
    public static boolean mShowGrayWaterOverflowAlert = true;

    private FunctionHome2Fragment homeFragment;
    private FunctionSettingFragment settingFragment;
    private BaseFragment[] fragments;
    private TextView[] tabs;
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments are made anew every time: restoring the old ones would add a second set.
        super.onCreate(null);
        setContentView(R.layout.activity_function);
        homeFragment = FunctionHome2Fragment.newInstance("", "");
        settingFragment = FunctionSettingFragment.newInstance("", "");
        fragments = new BaseFragment[]{homeFragment, FunctionIssueFragment.newInstance("", ""), settingFragment};
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_function_tab_home),
                (TextView) findViewById(R.id.tv_function_tab_issue),
                (TextView) findViewById(R.id.tv_function_tab_setting)};
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            ft.add(R.id.fl_function_content, fragments[i]);
            tabs[i].setOnClickListener(this);
        }
        ft.commit();
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) showTab(i);
        }
    }

    /**
     * Shows the fragment of tab index and hides the others; only the shown one queries.
     */
    private void showTab(int index) {
        current = index;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                ft.show(fragments[i]);
            } else {
                ft.hide(fragments[i]);
            }
            fragments[i].setQuery(i == index);
            tabs[i].setTextColor(i == index ? 0xFF1565C0 : 0xFF757575);
        }
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // The expand panel of the home page closes with back.
        if (current == 0 && homeFragment.isExpandFragmentShowing()) {
            homeFragment.isShowExpandFragment(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void isShowExpandFragment(boolean flag) {
        homeFragment.isShowExpandFragment(flag);
    }

    @Override
    public void isShowLastButtonFragment(boolean flag) {
        homeFragment.isShowLastFragment(flag);
    }

    /**
     * The setting fragment asks for permissions (101) and starts screens for a result through this
     * activity: both answers come here and are handed on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        settingFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        settingFragment.onActivityResult(requestCode, resultCode, data);
    }
}
