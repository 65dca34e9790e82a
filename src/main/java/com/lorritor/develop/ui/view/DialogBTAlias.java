/*
 * Wraps a non-cancelable styled Dialog holding a title, one text field and two buttons. The
 * constructor shows the dialog, inflates the layout and binds the views, so the setters can be
 * used right after construction.
 */
package com.lorritor.develop.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorritor.develop.R;

public class DialogBTAlias {
    private Context context;
    private Dialog ad;
    TextView tv_title;
    EditText et_content;
    Button bt_cancel;
    Button bt_ok;

    public DialogBTAlias(Context context) {
        this.context=context;
        ad=new Dialog(context, R.style.dialog_lhp);
        // The back key and outside taps do not close it. Only dismiss() does, so button listeners
        // must call it.
        ad.setCancelable(false);
        ad.show();
        View view=View.inflate(context,R.layout.dialog_bt_alias,null);
        ButterKnife.bind(this, view);
        ad.setContentView(view);
    }

    public void setTitle(String title){
        // A null title is ignored and the layout's own text stays.
        if(title!=null)
            tv_title.setText(title);
    }

    /**
     * The listener replaces any earlier one and does not close the dialog by itself.
     */
    public void setPositiveButton(String text, View.OnClickListener listener){
        bt_ok.setText(text);
        bt_ok.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener){
        bt_cancel.setText(text);
        bt_cancel.setOnClickListener(listener);
    }

    public void dismiss(){
        ad.dismiss();
    }

    public String getContent(){
        if(et_content!=null) {
            // Surrounding whitespace is removed, so "  abc " gives "abc".
            return et_content.getText().toString().trim();
        }
        return null;
    }

    public void setContent(String content){
        if(et_content!=null&&content!=null) {
            et_content.setText(content);
            // Puts the cursor after the last character of the new text.
            et_content.setSelection(content.length());
        }
    }

}
