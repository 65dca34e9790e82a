/*
 * Base for the app's activities. It records each instance in ActivityUtil from onCreate to
 * onDestroy, sets a shared log file path, and binds views with ButterKnife whenever a layout is
 * set. It also offers a loading overlay and a no-network overlay. Both swallow touches so taps do
 * not reach the views beneath, and the reload button calls the reConnect hook that subclasses
 * override.
 */
package com.lorritor.develop.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.lorritor.develop.R;
import com.lorritor.develop.util.ActivityUtil;
import com.lorritor.develop.util.LogUtil;
import com.lorritor.develop.util.NetWorkUtil;
import com.lorritor.develop.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p><b>Package:</b> com.lorritor.develop.ui.activity </p>
 * <p><b>Classname:</b> BaseActivity </p>
 * <p><b>Description:</b> 自定义Activity基类 </p>
 */
public class BaseActivity extends AppCompatActivity implements View.OnTouchListener {

  /**
   * Static and rewritten by each new activity's onCreate, so it holds the path computed by the
   * last one created.
   */
  public static String logFile;

  /** 没有网络 */
  RelativeLayout rlNoNetwork;
  Button btn_reload;

  // 加载等待布局动画
  ImageView loading;
  RelativeLayout rl_loading;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    /*当前activity名称*/
    LogUtil.d("当前activity:" + this.getClass().getSimpleName());
    ActivityUtil.getInstance().addActivity(this);
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    String format = dateFormat.format(new Date());
    // The path is the app's external log directory plus a file named by the current day in
    // yyyyMMdd form, so each day gets its own file.
    logFile = getExternalFilesDir("log").getPath() + "/" + format + ".log";
  }

  @Override
  public void setContentView(int layoutResID) {
    // Binding must follow inflation so that the views exist; fields of subclasses are ready only
    // after this call returns.
    super.setContentView(layoutResID);
    //绑定ButterKnife
    ButterKnife.bind(this);
    if (rlNoNetwork != null) {
      // 没网布局要拦截触摸事件,防止点击穿透
      rlNoNetwork.setOnTouchListener(this);
    }
    if (rl_loading != null) {
      // 加载动画布局要拦截触摸事件
      rl_loading.setOnTouchListener(this);
    }
  }

  /**
   * 设置透明状态栏和导航栏
   */
  protected void initState() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }
  }

  @Override
  protected void onDestroy() {
    ActivityUtil.getInstance().removeActivity(this);
    LogUtil.d("执行 Destroy activity:" + this.getClass().getSimpleName());
    super.onDestroy();
  }

  /**
   * 显示Waiting dialog
   */
  public void showWaitDialog() {
    // 加载等待布局
    if (rl_loading != null && loading != null) {
      // 加载动画
      Animation operatingAnim =
          AnimationUtils.loadAnimation(BaseActivity.this, R.anim.loading);
      LinearInterpolator lin = new LinearInterpolator();
      operatingAnim.setInterpolator(lin);
      // The animation start is posted to run after the view is attached and laid out, while the
      // overlay is shown at once.
      rl_loading.post(new Runnable() {
        @Override public void run() {
          loading.startAnimation(operatingAnim);
        }
      });
      rl_loading.setVisibility(View.VISIBLE);
    }
  }

  public void dismissWaitDialog() {
    if (rl_loading != null && loading != null) {
      // Clearing the animation stops the spinner before the overlay is hidden.
      loading.clearAnimation();
      rl_loading.setVisibility(View.GONE);
    }
  }

  /**
   *
   * 检查网络状态，无网展示无网布局；
   */
  protected boolean checkNet() {
    // Returns false after hiding the loading overlay, showing a toast and showing the no-network
    // overlay.
    if (!NetWorkUtil.isNetworkAvailable(this)) {
      dismissWaitDialog();
      ToastUtil.show(BaseActivity.this, R.string.net_tip_nonetwork);
      showNetWorkError();
      return false;
    }
    return true;
  }

  /**
   * 展示无网布局
   */
  public void showNetWorkError() {
    if (rlNoNetwork != null) {
      rlNoNetwork.setVisibility(View.VISIBLE);
      // Each call sets a new listener that replaces the previous one. The reload hides the overlay
      // and calls reConnect only once the network is back.
      btn_reload.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // 点击按钮重新加载

          if (NetWorkUtil.isNetworkAvailable(BaseActivity.this)) {
            rlNoNetwork.setVisibility(View.GONE);
            reConnect();
          } else {
            ToastUtil.show(BaseActivity.this, R.string.net_tip_nonetwork);
          }
        }
      });
    }
  }

  /**
   * 是否吞噬触摸事件
   * @param v
   * @param event
   * @return true:吞噬
   */
  @Override public boolean onTouch(View v, MotionEvent event) {
    // Always consumes the touch, so touches on either overlay stop there.
    return true;
  }

  /**
   * 重连
   */
  protected void reConnect(){}
}
