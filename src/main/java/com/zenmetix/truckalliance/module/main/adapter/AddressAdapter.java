/*
 * Binds AddressResponse items to region rows, showing only each item's name.
 */
package com.zenmetix.truckalliance.module.main.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.entity.main.AddressResponse;

import java.util.List;

/**
 * One region name per row; AddressFragment handles the taps.
 */
public class AddressAdapter extends BaseQuickAdapter<AddressResponse, BaseViewHolder> {

    public AddressAdapter(@Nullable List<AddressResponse> data) {
        // The base adapter inflates item_region for each row and keeps the given list as its data.
        super(R.layout.item_region, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AddressResponse item) {
        // Called by the base adapter for each bound row with that row's item.
        helper.setText(R.id.tv_name, item.getName());
    }
}
