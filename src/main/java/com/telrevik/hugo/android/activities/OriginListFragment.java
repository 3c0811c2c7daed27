/*
 * Shows a list of article origins passed in as parcelables. getInstance puts the list in the
 * fragment's arguments under EXTRA_ORIGINS, and getAdapter reads it back to build the adapter.
 * Nothing is loaded from elsewhere: loadData is empty, pull-to-refresh is off and the loading
 * dialog is dismissed as soon as the base view exists. Job events are ignored, and clicks go
 * straight to the superclass.
 */
package com.telrevik.hugo.android.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.activities.ParagraphedArticleActivity.InformationOriginParcelable;
import com.telrevik.hugo.android.adapters.OriginListAdapter;
import com.telrevik.hugo.android.fragments.BaseListFragment;

import java.util.ArrayList;
import java.util.List;

public class OriginListFragment extends BaseListFragment {
    public static final String EXTRA_ORIGINS="EXTRA_ORIGINS";
    private OriginListAdapter originListAdapter;
    /**
     * Use this factory rather than the constructor: a fragment built without it has no arguments
     * for getAdapter to read.
     */
    public static OriginListFragment getInstance(ArrayList<InformationOriginParcelable> origins){
        OriginListFragment originListFragment=new OriginListFragment();
        Bundle extras=new Bundle();
        extras.putParcelableArrayList(EXTRA_ORIGINS,origins);
        originListFragment.setArguments(extras);
        return originListFragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title is set before super.onCreateView runs.
        title="原文列表";
        View view=super.onCreateView(inflater, container, savedInstanceState);
        swipeRefreshLayout.setEnabled(false);
        // The dialog is dismissed at once because the data is already in the arguments.
        loadingDialog.dismiss();
        return view;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        List<InformationOriginParcelable> origins=getArguments().getParcelableArrayList(EXTRA_ORIGINS);
        originListAdapter=new OriginListAdapter(getActivity(),origins);

        return originListAdapter;
    }

    @Override
    public void onEventMainThread(JobEvents.JobSuccess e) {

    }

    @Override
    public void onEventMainThread(JobEvents.JobFailure e) {

    }

    @Override
    public void onClick(View v) {
        // Every id falls to the default case, so each click is handled only by super.onClick.
        switch (v.getId()) {
            default:
                break;
        }
        super.onClick(v);
    }
}
