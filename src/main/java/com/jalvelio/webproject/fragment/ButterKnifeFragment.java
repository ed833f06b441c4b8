/*
 * Base fragment that inflates the layout given by getLayoutId, binds annotated views with
 * ButterKnife once the view exists, then calls initViews, and releases the bindings in
 * onDestroyView.
 */
package com.jalvelio.webproject.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class ButterKnifeFragment extends Fragment implements BridgeHost {

    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container,false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.unbinder != null) {
            this.unbinder.unbind();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes before initViews so subclasses can use their bound fields there.
        this.unbinder = ButterKnife.bind(this, view);
        initViews();
    }

    /**
     * @return fragment的布局资源id
     */
    public abstract int getLayoutId();

    /**
     * 初始化视图，通常是给ui控件设置初始值
     */
    public abstract void initViews();

}
