/*
 * Lists PDF reports stored on the device, using the base list screen with pull-to-refresh turned
 * off. The title is set before super.onCreate runs. getAdapter creates an empty adapter, and
 * loadData fills it from Information.getPdfInformations and hides the loading dialog. Job success
 * and failure events are ignored.
 */
package com.telrevik.hugo.android.activities;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.activities.base.BaseListActivity;
import com.telrevik.hugo.android.adapters.dataReports.MyDataReportsAdapter;
import com.telrevik.hugo.android.realm.Information;

import java.util.ArrayList;
import java.util.List;

public class MyDataReportsActivity extends BaseListActivity {
    private MyDataReportsAdapter reportsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title="我的报告列表";
        super.onCreate(savedInstanceState);
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        // The adapter starts empty; loadData adds the items to it.
        reportsAdapter=new MyDataReportsAdapter(this, new ArrayList<Information>(),null, 1);
        return reportsAdapter;
    }

    @Override
    protected void loadData() {
        List<Information> localPdfs=Information.getPdfInformations();
        ArrayList<Information>informations=new ArrayList<>();
        for(Information i:localPdfs){
            // Each stored record is passed to the Information(Information) constructor, and the
            // resulting new objects are what the adapter receives.
            informations.add(new Information(i));
        }
        reportsAdapter.addItems(informations);
        // The dialog is hidden after the items are added, because loading here is synchronous.
        hideLoadingDialog();
    }

    @Override
    public void onEventMainThread(JobEvents.JobSuccess e) {

    }

    @Override
    public void onEventMainThread(JobEvents.JobFailure e) {

    }
}
