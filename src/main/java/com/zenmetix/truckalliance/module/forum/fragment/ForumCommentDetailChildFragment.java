/*
 * Lists the replies to one comment, paged through BaseRecyclerViewFragment, with the comment
 * itself drawn in a header. The comment's JSON arrives in the newInstance arguments and is read in
 * initAdapter. It then drives the header and the page request. It is also used by addComment,
 * which raises the reply count, broadcasts the change over EventBus and inserts a locally built
 * row at the top. Tapping a row's reply count opens the same detail screen for that reply.
 */
package com.zenmetix.truckalliance.module.forum.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.pritevel.retrofitutils.call.RequestCall;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseRecyclerViewFragment;
import com.zenmetix.truckalliance.entity.event.CommentListEvent;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.module.forum.activity.ForumCommentDetailActivity;
import com.zenmetix.truckalliance.module.forum.adapter.ForumCommentAdapter;
import com.zenmetix.truckalliance.uitls.common.callback.OnCommentListener;
import com.zenmetix.truckalliance.uitls.common.parser.JsonParser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ForumCommentDetailChildFragment extends BaseRecyclerViewFragment<String> {
    /**
     * JSON of the comment whose replies are listed; addComment rewrites it, so later page requests
     * read the updated copy.
     */
    private String detail;
    private ForumCommentAdapter adapter;

    public static ForumCommentDetailChildFragment newInstance(String detail) {
        Bundle args = new Bundle();
        args.putString("detail", detail);
        ForumCommentDetailChildFragment fragment = new ForumCommentDetailChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        // detail must be set here before initDetail and getRequestCall run, since both parse it.
        detail = getArguments().getString("detail");
        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // false hides each row's reply button, so rows react only through the reply-count link.
        adapter = new ForumCommentAdapter(getmData(), false);
        recyclerView.setAdapter(adapter);

        // 初始化viewHeader
        View head = View.inflate(getContext(), R.layout.item_comment_detail_head, new FrameLayout(getContext()));
        // head is the temporary FrameLayout returned by View.inflate, which attached the layout to
        // it. The layout keeps its XML layout params inside that wrapper, and findViewById still
        // reaches its views.
        initDetail(head);
        adapter.addHeaderView(head);

        adapter.setListener(new OnCommentListener() {
            @Override
            public void onComment(int position) {
                // The adapter has already subtracted the header count, so position indexes
                // getmData directly and picks the tapped reply's JSON for the new detail screen.
                String detail = getmData().get(position);
                ForumCommentDetailActivity.start(getContext(), detail);
            }
        });

        return adapter;
    }

    private void initDetail(View head) {
        JSONObject jsonObject = JSON.parseObject(detail);
        String content = jsonObject.getString("content");
        String userName = jsonObject.getString("userName");
        String imageUrl = jsonObject.getString("userImage");
        String createTime = jsonObject.getString("time");

        CircleImageView imageHead = head.findViewById(R.id.image_head);
        TextView tvName = head.findViewById(R.id.tv_name);
        TextView tvTime = head.findViewById(R.id.tv_time);
        TextView tvContent = head.findViewById(R.id.tv_content);

        // An empty avatar URL shows the bundled default image instead of starting a Glide load.
        if(TextUtils.isEmpty(imageUrl)) {
            imageHead.setImageResource(R.drawable.ease_default_avatar);
        } else {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.color.colorDivider)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getContext())
                    .load(imageUrl)
                    .apply(options)
                    .into(imageHead);
        }
        tvName.setText(userName);
        tvTime.setText(createTime);
        tvContent.setText(content);
    }

    @Override
    protected RequestCall getRequestCall(int page, int page_size) {
        JSONObject jsonObject = JSON.parseObject(detail);
        HashMap<String, Object> hashMap = new HashMap<>();
        // Replies are requested with the comment's iD under the forumID key, plus the page and
        // page size the base class passes in.
        hashMap.put("forumID", jsonObject.getLongValue("iD"));
        hashMap.put("page", page);
        hashMap.put("pageSize", page_size);
        return RetrofitUtils.postRaw()
                .url("forumInterface/v1/getCommentList")
                .addBody(JSON.toJSONString(hashMap))
                .build();
    }

    @Override
    protected String getUnusableTip(String response) {
        return JsonParser.getTipMessage(response);
    }

    @Override
    protected boolean isUsableDate(String response) {
        return JsonParser.isUsableDate(response);
    }

    @Override
    protected List<String> parseDate(String response) {
        // Rows live under data.rows; each element is serialised back to its own JSON string, so
        // the list holds the same raw strings the adapter parses.
        JSONArray jsonArray = JSON.parseObject(response).getJSONObject("data")
                .getJSONArray("rows");
        return JSON.parseArray(jsonArray.toString(), String.class);
    }

    @Override
    protected View getErrorView() {
        return View.inflate(getContext(), R.layout.include_normal_error, null);
    }

    @Override
    protected View getEmptyView() {
        return View.inflate(getContext(), R.layout.include_normal_empty, null);
    }

    /**
     * Called after a reply is submitted, with its text and the id the server returned.
     */
    public void addComment(String comment, long commentId) {
        // 更新评论数
        if(comment != null) {
            JSONObject jsonObject = JSON.parseObject(detail);
            jsonObject.put("childCommentCount", jsonObject.getIntValue("childCommentCount") + 1);
            EventBus.getDefault().post(new CommentListEvent(jsonObject.toJSONString()));
            detail = jsonObject.toJSONString();
        }
        // The new row is built locally from the cached user info, with a fixed relative time
        // label, instead of reloading the list.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("content", comment);
        jsonObject.put("userName", LoginModel.getInstance().getUserInfo().getName() + "");
        jsonObject.put("userImage", LoginModel.getInstance().getUserInfo().getImageUrl());
        jsonObject.put("iD", commentId);
        jsonObject.put("time", "刚刚");
        // With no rows yet, all footer views are removed before the first row is added.
        if(getmData().size() == 0) {
            adapter.removeAllFooterView();
        }
        // The row goes to the front of the data list. Its adapter position equals the header
        // count, which is 1 here for the single header, and that is the position notified.
        getmData().add(0, jsonObject.toJSONString());
        adapter.notifyItemInserted(adapter.getHeaderLayoutCount());
    }
}
