/*
 * Callback that switches two page areas on or off: the expanded page and the Next/OK button page.
 */
package com.lorritor.develop.myinterface;

public interface OnFunctionListener {
    
    /**
     * 是否显示扩展页面
     */
    public void isShowExpandFragment(boolean flag);

    /**
     * 是否显示Next,Ok页面
     */
    public void isShowLastButtonFragment(boolean flag);
}
