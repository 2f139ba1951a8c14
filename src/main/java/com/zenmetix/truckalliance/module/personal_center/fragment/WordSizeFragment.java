/*
 * Lets the user pick between normal and big text: a radio group toggles a one-row preview adapter,
 * and the title bar's 保存 action writes the choice to WordSizeModel, posts a WordSizeEvent for
 * listeners to redraw, then closes the screen. The back action closes without saving, so the
 * stored setting changes only on save.
 */
package com.zenmetix.truckalliance.module.personal_center.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;

import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.entity.event.WordSizeEvent;
import com.zenmetix.truckalliance.model.wordsize.WordSizeModel;
import com.zenmetix.truckalliance.module.personal_center.adapter.WordSizeAdapter;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

/**
 * 字体大小: the room row is previewed in the chosen size; saving stores the choice and tells the
 * main screen.
 */
public class WordSizeFragment extends BaseFragment {
    public static WordSizeFragment newInstance() {
        Bundle args = new Bundle();
        WordSizeFragment fragment = new WordSizeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept as a field because the save click reads its checked button when the title bar action
     * fires.
     */
    private RadioGroup rgWordSize;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_word_size;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        initView(view);
    }

    private void initView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The preview holds a single sample room name, so the user sees one row drawn at the
        // chosen size.
        final WordSizeAdapter adapter = new WordSizeAdapter(new ArrayList<>(Arrays.asList("卡友聊天室")));
        recyclerView.setAdapter(adapter);
        rgWordSize = view.findViewById(R.id.rg_word_size);
        // The listener is attached before the initial check below, so that check already drives
        // the preview to the stored size.
        rgWordSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than rb_big, including -1 when nothing is checked, previews the
                // normal size.
                adapter.setBig(checkedId == R.id.rb_big);
            }
        });
        // Starts from the saved setting: true selects big, false selects normal.
        rgWordSize.check(new WordSizeModel().getStatus() ? R.id.rb_big : R.id.rb_normal);
    }

    private void initTitleBar(View view) {
        new ToolbarTitleUtils()
                .setTitle("字体大小")
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(getString(R.string.back))
                .setRightString("保存")
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBaseActivity().onBackPressed();
                    }
                })
                .setRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The setting is stored before the event is posted, so subscribers that
                        // read WordSizeModel on the event see the new value.
                        new WordSizeModel().setStatus(rgWordSize.getCheckedRadioButtonId() == R.id.rb_big);
                        EventBus.getDefault().post(new WordSizeEvent());
                        getBaseActivity().onBackPressed();
                    }
                })
                .build(view);

        new StatusBarUtils()
                .setColor(getContext(), R.color.colorPrimary)
                .setAlpha(0)
                .build(view);
    }
}
