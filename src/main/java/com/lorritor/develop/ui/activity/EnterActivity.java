/*
 * Entry screen that passes straight through to MainActivity and then finishes itself. If the app
 * was opened on a file, it stores that file's path in DeviceApplication.fromFile, closes every
 * other activity and sets autOpen so MainActivity can act on the file. A launch that only brought
 * the task to the front finishes at once without starting MainActivity again.
 */
package com.lorritor.develop.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lorritor.develop.ui.DeviceApplication;
import com.lorritor.develop.util.ActivityUtil;
import com.lorritor.develop.util.FileUtil;
import com.lorritor.develop.util.LogUtil;

public class EnterActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 如果是被带到前台进入的，直接结束
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        Intent intent = new Intent(EnterActivity.this, MainActivity.class);
        // 是否是通过打开文件进入app的
        Uri uri = getIntent().getData();
        // The path is resolved only when the launching intent carries a data URI that has a path.
        if (uri != null && uri.getPath() != null) {
            String path = FileUtil.getPath(this, uri);
            LogUtil.d("通过文件打开：" + path);
            DeviceApplication.getInstantce().fromFile = path;
            ActivityUtil.getInstance().removeAllActivityExcept(this);
            intent.putExtra("autOpen", true);
        }

        ActivityUtil.getInstance().start(this, intent);
        this.finish();
    }
}
