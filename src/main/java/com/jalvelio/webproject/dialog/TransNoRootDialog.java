/*
 * Base for custom dialogs shown on the transparent dialog style with their own content view. The
 * constructor builds a plain Dialog and makes the status bar transparent on newer systems. It then
 * asks the subclass for its content view, sizes and places the window, and gives the subclass a
 * last chance to adjust it. Finally it wraps the dialog in a CenterFragmentDialog, which returns
 * this same Dialog when shown and reports its destruction through onDismissed.
 */
package com.jalvelio.webproject.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.xfd365.yuntuike.R;

/**
 * 消除根布局的主题，以定制对话框
 */
public abstract class TransNoRootDialog {

    private Context context;
    public Dialog dialog;
    public CenterFragmentDialog fragment;

    /**
     * 对话框是否可以取消
     */
    public boolean cancelable = true;

    public TransNoRootDialog(Context context){
        this(context, Gravity.CENTER);
    }

    public TransNoRootDialog(Context context,int gravity){
        this.context = context;
        dialog = new Dialog(context,R.style.TransDialog);
        // From Lollipop on, the window is drawn behind the status bar and the bar is painted
        // transparent. On KitKat the translucent status flag is used instead, and older versions
        // keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = dialog.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // This is called from the constructor, before any subclass constructor body or field
        // initializer runs, so createView must not rely on subclass state set there.
        View view = createView(context);
        dialog.setContentView(view);

        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);

        // This must follow setContentView, because a view inflated without a parent has no layout
        // params until it is attached.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        dialog.getWindow().setLayout(params.width,params.height);
        dialog.getWindow().setGravity(gravity);

        configureWindow(dialog.getWindow());

        fragment = new CenterFragmentDialog();
        fragment.owner = this;
        fragment.setCancelable(cancelable);
    }

    /**
     * 取消或消失的时候
     */
    public void onDismissed(){

    }

    /**
     * 对窗口里实行配置
     */
    public void configureWindow(Window win) {

    }

    /**
     * 创建对话框的内容视图
     */
    public abstract View createView(Context context);

    public static class CenterFragmentDialog extends DialogFragment{

        TransNoRootDialog owner;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (owner!=null){
                // Cancelable is reapplied here because a subclass may change it after the base
                // constructor has already passed the earlier value to the fragment.
                setCancelable(owner.cancelable);
                return owner.dialog;
            }
            return super.onCreateDialog(savedInstanceState);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (owner!=null){
                owner.onDismissed();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onStop() {
            super.onStop();
        }
    }
}
