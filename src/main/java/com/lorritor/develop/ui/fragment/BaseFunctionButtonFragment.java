package com.lorritor.develop.ui.fragment;

/**
 * 带有查询功能的fragment基类
 */
public abstract class BaseFunctionButtonFragment extends BaseFragment{
    /*
                                            UI相关
     */
    /**
     * 查询开始,由子类实现
     */
    public abstract void requestQueryStart();
}
