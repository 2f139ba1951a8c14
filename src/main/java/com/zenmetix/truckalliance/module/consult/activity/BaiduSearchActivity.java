/*
 * Hosts a nearby-place search. start packs a title, a search query and a "lat,lng" location into
 * the intent. onCreate shows the title in the toolbar and hands the query and location to a
 * BaiduSearchListFragment placed in the layout's fragment container.
 */
package com.zenmetix.truckalliance.module.consult.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseActivity;
import com.zenmetix.truckalliance.module.consult.fragment.BaiduSearchListFragment;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

public class BaiduSearchActivity extends BaseActivity {

    /**
     * name only becomes the toolbar title, while query and location are passed on unchanged to the
     * list fragment's place search.
     */
    public static void start(Context context, String name, String query, String location) {
        Intent starter = new Intent(context, BaiduSearchActivity.class);
        starter.putExtra("name", name);
        starter.putExtra("query", query);
        starter.putExtra("location", location);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_title);
        // initTitleView runs after setContentView because findViewById(R.id.root) would return
        // null before the layout is set.
        initTitleView(this.findViewById(R.id.root));
        initFragment(R.id.fragment, BaiduSearchListFragment.newInstance(
                this.getIntent().getStringExtra("query"),
                this.getIntent().getStringExtra("location")
        ));
    }

    private void initTitleView(View view) {
        new ToolbarTitleUtils()
                .setTitle(this.getIntent().getStringExtra("name"))
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(this.getString(R.string.back))
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }).build(view);
    }
}
