/*
 * Screen for choosing a battery type from a fixed list of three names. onAttach stores the context
 * and host activity, which must implement OnFunctionListener; BaseFragment.onCreateView later
 * calls initAllMembersView, which builds the spinner rows from arry. Selecting an item marks just
 * that SpinnerModel as selected, refreshes the adapter and recolors the spinner.
 */
package com.lorritor.develop.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.lorritor.develop.R;
import com.lorritor.develop.model.SpinnerModel;
import com.lorritor.develop.myinterface.OnFunctionListener;
import com.lorritor.develop.ui.activity.BaseActivity;
import com.lorritor.develop.ui.adapter.MySpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 电池类型选择界面
 */
public class FunctionBatteryFragment extends BaseFragment {
    /**
     * Each newInstance call overwrites this with the latest fragment.
     */
    private static FunctionBatteryFragment instance;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /*
                                            UI相关
     */
    Spinner s_battery;
    /** spinner集合 */
    List<SpinnerModel> listSpinnerModel;
    /** 电池类型集合 */
    private String[] arry = {"AGM", "GEL","LFP"};

    private OnFunctionListener mListener;

    /**
     * Arguments go into a Bundle so they survive the framework recreating the fragment through the
     * empty constructor; onCreate reads them back.
     */
    public static FunctionBatteryFragment newInstance(String param1, String param2) {
        instance = new FunctionBatteryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        instance.setArguments(args);
        return instance;
    }
    public FunctionBatteryFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    /*
                                            初始化函数
     */
    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context!=null){
            mContext = context;
            // Sets the BaseFragment fields that showWaitDialog and initData rely on; onAttach runs
            // before onCreateView, so they are set by the time initData builds the adapter. The
            // host must be a BaseActivity or the cast fails.
            mActivity = (BaseActivity) getActivity();
        }
        // A host that does not implement OnFunctionListener is rejected with a RuntimeException at
        // attach time.
        if (context instanceof OnFunctionListener) {
            mListener = (OnFunctionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the references keeps the fragment from holding the detached activity.
        mListener = null;
        mContext = null;
        mActivity = null;
    }

    private void initData(){
        // A new list is built on each call, so each recreated view starts with all three types
        // unselected.
        listSpinnerModel = new ArrayList<>();
        for (int i = 0; i < arry.length; i++) {
            SpinnerModel model = new SpinnerModel();
            model.setName(arry[i]);
            model.setSelected(false);
            listSpinnerModel.add(model);
        }
        final MySpinnerAdapter spinnerAdapter = new MySpinnerAdapter(mContext, listSpinnerModel);
        s_battery.setAdapter(spinnerAdapter);
        s_battery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                // 将所有都设置为false
                for (SpinnerModel model : listSpinnerModel) {
                    model.setSelected(false);
                }
                // 又将点击的设置为true
                listSpinnerModel.get(position).setSelected(true);
                // Makes the adapter redraw its rows with the new selected flags.
                spinnerAdapter.notifyDataSetChanged();

                s_battery.setBackgroundColor(Color.parseColor("#8c8c8c"));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_function_battery;
    }
}
