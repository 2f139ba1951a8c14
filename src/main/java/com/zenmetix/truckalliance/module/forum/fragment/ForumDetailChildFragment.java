/*
 * Shows one forum post as a list header (author, title, text, pictures, like and comment counts)
 * above a paged list of its comments, each held as a raw JSON string. The post JSON comes in the
 * "detail" argument, and the base class pages the comments through getRequestCall, isUsableDate
 * and parseDate. The enclosing ForumDetailFragment changes the header counts through addLike,
 * subtractLike and addComment; addComment also rewrites that parent's "detail" argument and posts
 * a ForumListEvent. Opening a comment records its row, and a later CommentListEvent on the main
 * thread replaces that row.
 */
package com.zenmetix.truckalliance.module.forum.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.pritevel.retrofitutils.call.RequestCall;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseRecyclerViewFragment;
import com.zenmetix.truckalliance.entity.event.CommentListEvent;
import com.zenmetix.truckalliance.entity.event.ForumListEvent;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.module.forum.activity.ForumCommentDetailActivity;
import com.zenmetix.truckalliance.module.forum.adapter.ForumCommentAdapter;
import com.zenmetix.truckalliance.uitls.common.callback.OnCommentListener;
import com.zenmetix.truckalliance.uitls.common.parser.JsonParser;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 帖子评论
 */
public class ForumDetailChildFragment extends BaseRecyclerViewFragment<String> {

    /**
     * Comment adapter, created in initAdapter; addComment and notifyItem use it, so they must not
     * run before initAdapter has.
     */
    private ForumCommentAdapter adapter;

    public static ForumDetailChildFragment newInstance(String detail) {

        Bundle args = new Bundle();
        args.putString("detail", detail);
        ForumDetailChildFragment fragment = new ForumDetailChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Post JSON from this fragment's own argument, read in initAdapter and parsed again by
     * initDetail and getRequestCall; addComment edits the parent's argument, not this copy.
     */
    private String detail;
    /**
     * Header count views, bound in initDetail; while they are null the count methods do nothing.
     */
    private TextView tvComment;
    private TextView tvLike;

    /**
     * Data index (not adapter position) of the comment last opened in its detail screen; -1 means
     * none yet, which notifyItem checks.
     */
    private int curPosition = -1;

    /**
     * Runs on the main thread because it changes the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemChange(CommentListEvent event) {
        notifyItem(event.getItem());
    }

    /**
     * Replaces the opened comment's row with the updated JSON. Does nothing until a comment has
     * been opened, nor for a reply's event from a reply's own detail screen (another iD).
     */
    public void notifyItem(String item) {
        if (curPosition != -1 && JSON.parseObject(getmData().get(curPosition)).getLongValue("iD")
                == JSON.parseObject(item).getLongValue("iD")) {
            getmData().set(curPosition, item);
            // The adapter counts header rows, so the data index is shifted by them, and the new
            // JSON goes along as the change payload. Example: with one header, data index 2 is
            // adapter position 3.
            adapter.notifyItemChanged(curPosition + adapter.getHeaderLayoutCount(), item);
        }

    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        // Paired with the unregister in onDestroy; EventBus throws on a second register of the
        // same object, so this relies on initAdapter running once per instance.
        EventBus.getDefault().register(this);
        detail = getArguments().getString("detail");
        RecyclerView rv = getRecyclerView();
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        addRecyclerViewItemDecoration();
        adapter = new ForumCommentAdapter(getmData());
        rv.setAdapter(adapter);
        // Inflating with a non-null root attaches the layout to that new FrameLayout and returns
        // the FrameLayout, so the header is this wrapper and the layout keeps its own layout
        // params.
        View head = View.inflate(getContext(), R.layout.item_forum_detail_head, new FrameLayout(getContext()));
        initDetail(head);
        adapter.addHeaderView(head);
        adapter.setListener(new OnCommentListener() {
            @Override
            public void onComment(int position) {
                // The position is used as a data index (see getmData().get), saved so notifyItem
                // can find the row when the detail screen reports back.
                curPosition=position;
                ForumCommentDetailActivity.start(getContext(), getmData().get(position));
            }
        });
        return adapter;
    }

    public void addLike() {
        // The count is read back from the header text and written back one higher. Example: "5"
        // becomes "6".
        if (tvLike != null && !TextUtils.isEmpty(tvLike.getText().toString())) {
            int num = Integer.parseInt(tvLike.getText().toString());
            num++;
            tvLike.setText(num + "");
        }
    }

    public void subtractLike() {
        if (tvLike != null && !TextUtils.isEmpty(tvLike.getText().toString())) {
            int num = Integer.parseInt(tvLike.getText().toString());
            num--;
            tvLike.setText(num + "");
        }
    }

    public void addComment(String comment, long commentId) {
        // Header count and the parent sync change only once the header shows a number; the new row
        // below is inserted either way.
        if (tvComment != null && !TextUtils.isEmpty(tvComment.getText().toString())) {
            int num = Integer.parseInt(tvComment.getText().toString());
            num++;
            tvComment.setText(num + "");
            // Reads the post as ForumDetailFragment last posted it (likes included) and keeps it
            // there, so commentCount comes from the header number and a later like keeps it.
            String detail = getParentFragment().getArguments().getString("detail");
            JSONObject jsonObject = JSON.parseObject(detail);
            jsonObject.put("commentCount", num);
            getParentFragment().getArguments().putString("detail", jsonObject.toJSONString());
            EventBus.getDefault().post(new ForumListEvent(jsonObject.toJSONString()));
        }

        // Builds a row in the shape the comment adapter reads, from the current user and the
        // server's new comment id, so the comment shows without reloading; the id lets notifyItem
        // match it later.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("content", comment);
        jsonObject.put("userName", LoginModel.getInstance().getUserInfo().getName() + "");
        jsonObject.put("userImage", LoginModel.getInstance().getUserInfo().getImageUrl());
        jsonObject.put("time", "刚刚");
        jsonObject.put("iD", commentId);

        // With no rows yet, every footer view is removed before the first row goes in.
        if (getmData().size() == 0) {
            adapter.removeAllFooterView();
        }
        // Newest first: index 0 in the data, which sits right after the header rows in the
        // adapter.
        getmData().add(0, jsonObject.toJSONString());
        adapter.notifyItemInserted(adapter.getHeaderLayoutCount());
    }

    /**
     * Fills the header from the post JSON; it reads a "student" object with imageUrl and name,
     * plus title, content, like, commentCount and an optional "pictures" array.
     */
    private void initDetail(View head) {
        JSONObject jsonObject = JSON.parseObject(detail);

        String title = jsonObject.getString("title");
        JSONObject student = jsonObject.getJSONObject("student");
        String imageUrl = student.getString("imageUrl");
        String name = student.getString("name");
        int likeNum = jsonObject.getIntValue("like");
        int commentCount = jsonObject.getIntValue("commentCount");
        String content = jsonObject.getString("content");
        JSONArray pictures = jsonObject.getJSONArray("pictures");


        ((TextView) head.findViewById(R.id.tv_title)).setText(title);
        ((TextView) head.findViewById(R.id.tv_content)).setText(content);


        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.color.colorDivider)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // Avatar is center-cropped, shows the divider colour while loading and is cached on disk
        // at every stage.
        Glide.with(getContext()).load(imageUrl).apply(options).into((ImageView) head.findViewById(R.id.image_head));

        TextView tvName = head.findViewById(R.id.tv_name);
        tvName.setText(name);

        tvLike = head.findViewById(R.id.tv_like);
        tvLike.setText(likeNum + "");

        tvComment = head.findViewById(R.id.tv_comment);
        tvComment.setText(commentCount + "");

        NineGridView nineGridView = head.findViewById(R.id.nineGrid);
        // The grid is hidden when pictures is missing or empty.
        if (pictures != null&&pictures.size()!=0) {
            nineGridView.setVisibility(View.VISIBLE);
            ArrayList<ImageInfo> imageInfo = new ArrayList<>();
            for (int i = 0; i < pictures.size(); i++) {

                // A picture's url may list several addresses split by commas; only the first is
                // used, as both thumbnail and full image. Example: "a.jpg,b.jpg" shows a.jpg.
                String[] pictureUrl = pictures.getJSONObject(i).getString("url").split(",");
                if (pictureUrl.length > 0) {
                    ImageInfo info = new ImageInfo();
                    info.setThumbnailUrl(pictureUrl[0]);
                    info.setBigImageUrl(pictureUrl[0]);
                    imageInfo.add(info);
                }

            }
            // This local adapter shadows the field; it only drives the picture grid.
            NineGridViewClickAdapter adapter = new NineGridViewClickAdapter(nineGridView.getContext(), imageInfo);
            nineGridView.setAdapter(adapter);
        } else {
            nineGridView.setVisibility(View.GONE);
        }
    }


    private void addRecyclerViewItemDecoration() {
        getRecyclerView().addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getContext())
                        .colorResId(R.color.colorDivider)
                        .size(1)
                        .build());
    }

    @Override
    protected RequestCall getRequestCall(int page, int page_size) {
        // Each page request parses the post again for its id; the body carries forumID, page and
        // pageSize, with page number and size supplied by the base class.
        JSONObject jsonObject = JSON.parseObject(detail);

        Map<String, Object> map = new HashMap<>();
        map.put("forumID", jsonObject.getLongValue("iD"));
        map.put("page", page);
        map.put("pageSize", page_size);
        return RetrofitUtils.postRaw()
                .url("forumInterface/v1/getCommentList")
                .addBody(JSON.toJSONString(map))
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
        // Comment rows sit under data.rows; each row object becomes one JSON string, the form the
        // adapter and notifyItem parse.
        return JSON.parseArray(JSON.parseObject(response).getJSONObject("data").getJSONArray("rows").toString(), String.class);
    }

    @Override
    protected View getErrorView() {
        // A new view on every call, inflated without a parent.
        return View.inflate(getContext(), R.layout.include_normal_error, null);
    }

    @Override
    protected View getEmptyView() {
        return View.inflate(getContext(), R.layout.include_normal_empty, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
