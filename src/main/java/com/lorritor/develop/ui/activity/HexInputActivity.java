package com.lorritor.develop.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.lorritor.develop.R;
import com.lorritor.develop.util.ToastUtil;

/**
 * <p><b>Package:</b> com.lorritor.develop.ui.activity </p>
 * <p><b>Classname:</b> HexInputActivity </p>
 * <p><b>Description:</b> Edits a hex string of at most "extra_max_length" characters, starting from
 * "extra_hex_string", and returns it under "extra_hex_string" (upper case, whole bytes). </p>
 */
public class HexInputActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_hex_input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hex_input);
        et_hex_input = (EditText) findViewById(R.id.et_hex_input);
        String hex = getIntent().getStringExtra("extra_hex_string");
        if (hex != null) {
            et_hex_input.setText(hex);
            et_hex_input.setSelection(hex.length());
        }
        // Set after the initial text, so a longer given string is kept whole.
        et_hex_input.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(getIntent().getIntExtra("extra_max_length", Integer.MAX_VALUE))});
        findViewById(R.id.bt_hex_confirm).setOnClickListener(this);
        findViewById(R.id.ll_head_base3_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_head_base3_back) {
            onBackPressed();
            return;
        }
        String hex = et_hex_input.getText().toString().toUpperCase();
        // DataUtil.hexToByteArray reads two characters per byte.
        if (hex.length() % 2 != 0) {
            ToastUtil.show(this, R.string.sc_hex_odd);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("extra_hex_string", hex));
        finish();
    }
}
