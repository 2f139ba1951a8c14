package com.zenmetix.truckalliance.module.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseActivity;
import com.zenmetix.truckalliance.module.main.fragment.AddressFragment;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

/**
 * Region picker: provinces first, drilling down to a region's departments in the same container.
 */
public class AddressActivity extends BaseActivity {

    /**
     * localAddress is the stored location (or a "not located" tip) shown above the list.
     */
    public static void start(Context context, String localAddress) {
        // localAddress is only the text shown above the list.
        Intent starter = new Intent(context, AddressActivity.class);
        starter.putExtra("localAddress", localAddress);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_title holds the root view for the toolbar and the fragment container.
        setContentView(R.layout.activity_title);
        // The fragments have no title bar of their own, so the activity draws one.
        new ToolbarTitleUtils()
                .setTitle("选择地区")
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(getString(R.string.back))
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Goes through onBackPressed rather than finish, so this button behaves
                        // like the system back key.
                        onBackPressed();
                    }
                }).build(findViewById(R.id.root));
        // "1" is the region root; level 1 lists the provinces.
        initFragment(R.id.fragment, AddressFragment.newInstance("1", 1, getIntent().getStringExtra("localAddress")));
    }
}
