package com.misarel.hei.android.view.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.misarel.hei.android.view.passport.utils.RRUtils;

/**
 * Inflates the layout a subclass names, then runs initView and initData once the view exists.
 */
public abstract class BaseFragment extends Fragment {

    private View rootView;

    protected abstract int initLayoutRes();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(RRUtils.layout(requireContext(), initLayoutRes()), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    protected void initView() {
    }

    protected void initData() {
    }

    /**
     * Null when the id is not in this fragment's layout.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewById(int id) {
        return (T) rootView.findViewById(id);
    }
}
