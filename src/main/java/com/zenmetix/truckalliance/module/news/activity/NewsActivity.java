/*
 * Shows two news lists, image-and-text and video, in one container and switches between them with
 * two title-bar tabs. Both fragments are built together with the activity. onCreate adds both and
 * hides the video one, and after that they are only shown or hidden, so each keeps its view and
 * loaded data while the other is visible. currentFragment records which one is visible. Both tab
 * handlers compare against it, so a click on the tab that is already active does nothing.
 */
package com.zenmetix.truckalliance.module.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseActivity;
import com.zenmetix.truckalliance.module.news.fragment.ImageNewsFragment;
import com.zenmetix.truckalliance.module.news.fragment.VideoNewsFragment;

public class NewsActivity extends BaseActivity {

    /**
     * Created once per activity instance. The tab handlers show and hide these exact objects, so
     * they must be the same instances that onCreate put into the container.
     */
    private Fragment imageNewsFragment = ImageNewsFragment.newInstance();
    private Fragment videoNewsFragment = VideoNewsFragment.newInstance();
    /**
     * Null until the end of onCreate, then always one of the two fields above.
     */
    private Fragment currentFragment;

    public static void start(Context context) {
        Intent starter = new Intent(context, NewsActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        // The tab listeners set up here read currentFragment only when clicked, and by then
        // onCreate has already assigned it.
        initTitleBar(findViewById(R.id.root));
        // 添加图文资讯; replacing drops the fragments a recreated activity gets back from saved
        // state, which the fields and the tabs don't know.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, imageNewsFragment)
                .commit();
        // 添加视频资讯
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment, videoNewsFragment)
                .commit();
        // Hidden in a separate transaction after the add. The commits run in the order they were
        // made, so the video list is in place but invisible and the image list is what first
        // appears.
        getSupportFragmentManager().beginTransaction()
                .hide(videoNewsFragment)
                .commit();
        // Matches the fragment left visible, so a click on the first tab right after start is
        // ignored.
        currentFragment = imageNewsFragment;
    }

    private void initTitleBar(View view) {
        // 返回
        view.findViewById(R.id.toolbar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击左键,关闭当前页面
                onBackPressed();
            }
        });

        // 选项卡
        final TextView title1 = view.findViewById(R.id.toolbar_title1);
        final TextView title2 = view.findViewById(R.id.toolbar_title2);
        title1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type check instead of a reference compare. With the image list visible, title1
                // does nothing, while title2 turns itself white and title1 gray, then swaps the
                // visible fragment.
                if (!(currentFragment instanceof ImageNewsFragment)) {
                    title1.setTextColor(ContextCompat.getColor(NewsActivity.this, R.color.colorWhite));
                    title2.setTextColor(ContextCompat.getColor(NewsActivity.this, R.color.colorGray));
                    // Hide and show instead of replace, so the list being left keeps its pages and
                    // scroll state for when its tab is chosen again.
                    getSupportFragmentManager().beginTransaction()
                            .hide(currentFragment)
                            .show(imageNewsFragment)
                            .commit();
                    currentFragment = imageNewsFragment;
                }
            }
        });
        title2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the first tab: it acts only when the image list is the visible one.
                if (!(currentFragment instanceof VideoNewsFragment)) {
                    title1.setTextColor(ContextCompat.getColor(NewsActivity.this, R.color.colorGray));
                    title2.setTextColor(ContextCompat.getColor(NewsActivity.this, R.color.colorWhite));
                    getSupportFragmentManager().beginTransaction()
                            .hide(currentFragment)
                            .show(videoNewsFragment)
                            .commit();
                    currentFragment = videoNewsFragment;
                }
            }
        });
    }
}
