/*
 * Base for fragments hosted in a BaseActivity. It inflates a layout chosen by the subclass,
 * forwards re-show events, and navigates by adding a fragment on top while hiding the current one.
 * Each pushed transaction is named and tagged with the new fragment's class name, which is what
 * popBackThisAndTop looks up later. Requests tagged with the fragment are cancelled when it is
 * destroyed.
 */
package com.zenmetix.truckalliance.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.LogUtils;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.zenmetix.truckalliance.R;

import java.util.Date;

public abstract class BaseFragment extends Fragment {

    /**
     * Time in ms of the last accepted startFragment; 0 lets the first call through. For example, a
     * start at t=1000 blocks a second call at t=1300 (300 is not above 500) but allows one at
     * t=1600.
     */
    private Long startTime = 0L;


    public BaseActivity getBaseActivity() {
        return activity;
    }

    private BaseActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with attachToRoot false because the fragment manager adds the returned view
        // itself.
        View view = inflater.inflate(getLayoutRes(), container, false);
        onCreateView(view, savedInstanceState);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the switch to shown triggers onReVisible; becoming hidden does nothing here.
        if (!hidden) {
            LogUtils.d(getClass().getSimpleName() + hidden);
            onReVisible();
        }
    }

    protected void onReVisible() {
    }

    protected abstract int getLayoutRes();

    protected abstract void onCreateView(View view, @Nullable Bundle savedInstanceState);

    public void startFragment(@IdRes int fragmentId, Fragment fragment) {
        // ignore repeated starts within 500 ms
        if (new Date().getTime() - startTime > 500) {
            getBaseActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .addToBackStack(fragment.getClass().getName())
                    .setCustomAnimations(R.anim.fragment_1_enter, R.anim.fragment_1_exit, R.anim.fragment_2_enter, R.anim.fragment_2_exit)
                    .add(fragmentId, fragment, fragment.getClass().getName())
                    .hide(getParentFragment() != null ? getParentFragment() : this)
                    .commit();
            LogUtils.d(fragment.getClass().getName());
            startTime = new Date().getTime();
        }
    }

    public void popBackThisAndTop(Class fragmentClass) {
        // Synchronously pops every back-stack entry above the one named after fragmentClass, and
        // that entry too.
        getBaseActivity().getSupportFragmentManager().popBackStackImmediate(fragmentClass.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RetrofitUtils.cancelTag(this);
    }

}
