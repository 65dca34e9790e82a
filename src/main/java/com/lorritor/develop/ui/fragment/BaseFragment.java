/*
 * Base for the app's fragments: onCreateView inflates the subclass layout, binds views with
 * ButterKnife, makes the loading and no-network overlays swallow touches, then hands control to
 * initAllMembersView. The overlay views are optional, so the methods here check the overlay
 * containers for null first. checkNet and showNetWorkError show the no-network overlay, whose
 * reload button calls the reConnect hook once the network is back. mActivity and mContext are not
 * set here; subclasses assign them, as FunctionBatteryFragment does in onAttach.
 */
package com.lorritor.develop.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.lorritor.develop.R;
import com.lorritor.develop.ui.activity.BaseActivity;
import com.lorritor.develop.util.LogUtil;
import com.lorritor.develop.util.NetWorkUtil;
import com.lorritor.develop.util.ToastUtil;

/**
 * fragment的基类
 */
public abstract class BaseFragment extends Fragment{
    protected BaseActivity mActivity;
    protected Context mContext;
    protected View mRootView;
    /** 是否已经查询完毕 */
    protected boolean isQuery = false;

    /** 加载效果相关 */
    ImageView loading;
    RelativeLayout rl_loading;

    /** 网络状况相关 */
    RelativeLayout rlNoNetwork;
    Button btn_reload;

    /** 子类定义视图资源 */
    public abstract int getContentViewId();
    /** 初始化数据 */
    protected abstract void initAllMembersView(Bundle savedInstanceState);

    /*================================================ 生命周期 ===================================================*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(getContentViewId(), container, false);
        // Binding has to happen before the listeners below and before initAllMembersView, because
        // the fields stay null until it runs.
        ButterKnife.bind(this, mRootView);
        // fragment拦截事件，不透传到activity
        if(rlNoNetwork!=null) {
            rlNoNetwork.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch on the overlay, so views underneath
                    // cannot be tapped while it is shown.
                    return true;
                }
            });
        }
        if(rl_loading!=null) {
            rl_loading.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        initAllMembersView(savedInstanceState);

        LogUtil.d("0.0", "当前fragment:" + this.getClass().getSimpleName());
        return mRootView;
    }
    /*================================================ UI相关  ===================================================*/
    /**
     * 查询过程中，显示等待提示框
     */
    public void showWaitDialog() {
        if(rl_loading != null && loading !=null) {
            // 设置动画
            final Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.loading);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);

            // Posting starts the animation from the view's message queue, after the overlay is
            // made visible on the next line.
            rl_loading.post(new Runnable() {
                @Override
                public void run() {
                    loading.startAnimation(operatingAnim);
                }
            });
            rl_loading.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 取消查询后，取消等待提示框的显示
     */
    public void dismissWaitDialog() {
        if(rl_loading != null && loading !=null) {
            loading.clearAnimation();
            rl_loading.setVisibility(View.GONE);
        }
    }

    /**
     * 判断网络状态
     */
    protected boolean checkNet(){
        boolean res = true;
        // Returns false and shows both a toast and the no-network overlay when no network is
        // available; otherwise returns true with no UI change.
        if(!NetWorkUtil.isNetworkAvailable(getActivity())){
            res = false;
            ToastUtil.show(getActivity(), R.string.net_tip_nonetwork);
            showNetWorkError();
        }
        return res;
    }
    /**
     * 界面展示网络错误，并提供重连按钮
     */
    public void showNetWorkError(){
        if(rlNoNetwork != null) {
            rlNoNetwork.setVisibility(View.VISIBLE);
            //启动网络重连
            btn_reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The overlay is hidden and reConnect called only if the network is back;
                    // otherwise the overlay stays and the toast repeats.
                    if (NetWorkUtil.isNetworkAvailable(getActivity())) {
                        rlNoNetwork.setVisibility(View.GONE);
                        reConnect();
                    } else {
                        ToastUtil.show(getContext(), R.string.net_tip_nonetwork);
                    }
                }
            });
        }
    }

    /**
     * 网络重连，由子类实现
     */
    protected void reConnect(){}

    public boolean isQuery() {
        return isQuery;
    }
    public void setQuery(boolean query) {
        isQuery = query;
    }
}
