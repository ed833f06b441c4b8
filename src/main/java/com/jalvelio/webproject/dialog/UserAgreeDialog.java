/*
 * Non-cancelable user agreement dialog. Agree and not-agree each record an analytics event and
 * close the dialog. The two link buttons look up a URL in a static Constants field by name and
 * open it in SimpleWebActivity, or show a toast when the value is missing or not a String.
 * ButterKnife wires the clicks when the view is created.
 */
package com.jalvelio.webproject.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvelio.webproject.Constants;
import com.jalvelio.webproject.activity.SimpleWebActivity;
import com.jalvelio.webproject.util.Analytics;
import com.evdetra.android.Logger;
import com.evdetra.ztool.reflect.ReflectUtil;
import com.xfd365.yuntuike.R;

/**
 * 用户协议
 */
public class UserAgreeDialog extends TransNoRootDialog {

    public UserAgreeDialog(Context context) {
        super(context);
        // The base constructor has already applied the default of true, so false is set on the
        // dialog again here; the fragment picks it up in onCreateDialog.
        cancelable = false;
        dialog.setCancelable(cancelable);
    }

    /**
     * This field is set in createView, which runs inside the base constructor; because it has no
     * initializer, it keeps that value after this class's own initialization.
     */
    private Context context;

    private static String getConstant(String key){
        Object val = ReflectUtil.getStaticField(Constants.class,key);
        if (val instanceof String){
            return (String) val;
        }
        return null;
    }

    @Override
    public final View createView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_user_agree,null,false);
        ButterKnife.bind(this,view);
        return view;
    }

    @OnClick(R.id.textView_agree)
    public void agree(){
        Analytics.instance.onEvent("userAgree");
        dialog.dismiss();
    }
    @OnClick(R.id.textView_not_agree)
    public void notAgree(){
        Analytics.instance.onEvent("userNotAgree");
        dialog.dismiss();
    }

    @OnClick(R.id.textView_xieyi)
    public void xieyi(){
        Logger.log("xieyi");
        String val = getConstant("url_xieyi");
        if (val==null) {
            Toast.makeText(context, "没有找到协议网址", Toast.LENGTH_SHORT).show();
            return;
        }
        SimpleWebActivity.start(context,val);
    }
    @OnClick(R.id.textView_yinsi)
    public void yinsi(){
        Logger.log("yinsi");
        String val = getConstant("url_yinsi");
        if (val==null) {
            Toast.makeText(context, "没有找到协议网址", Toast.LENGTH_SHORT).show();
            return;
        }
        SimpleWebActivity.start(context,val);
    }
}
