package com.lorritor.develop.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorritor.develop.R;
import com.lorritor.develop.util.ActivityUtil;

/**
 * <p><b>Package:</b> com.lorritor.develop.ui.activity </p>
 * <p><b>Classname:</b> MainActivity </p>
 * <p><b>Description:</b> Picks the connection way, Bluetooth or Wi-Fi, and opens WaySelectActivity
 * with it. Started with "autOpen" (the app was opened with a firmware file) it goes on with
 * Bluetooth by itself. </p>
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.bt_main_bluetooth).setOnClickListener(this);
        findViewById(R.id.bt_main_wifi).setOnClickListener(this);
        if (getIntent().getBooleanExtra("autOpen", false)) {
            goWaySelect(0);
        }
    }

    @Override
    public void onClick(View v) {
        // WaySelectActivity: type 0 Bluetooth, 1 Wi-Fi
        goWaySelect(v.getId() == R.id.bt_main_bluetooth ? 0 : 1);
    }

    private void goWaySelect(int type) {
        Intent intent = new Intent(this, WaySelectActivity.class);
        intent.putExtra("type", type);
        ActivityUtil.getInstance().start(this, intent);
    }
}
