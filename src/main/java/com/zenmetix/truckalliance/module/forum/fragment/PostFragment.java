package com.zenmetix.truckalliance.module.forum.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.entity.LocalMedia;
import com.pritevel.retrofitutils.RetrofitUtils;
import com.pritevel.takephoto.TakePhotoCallback;
import com.pritevel.takephoto.TakePhotoUtils;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.base.BaseRecyclerViewFragment;
import com.zenmetix.truckalliance.dialog.TokePhotoDialogHandler;
import com.zenmetix.truckalliance.model.login.LoginModel;
import com.zenmetix.truckalliance.module.forum.adapter.ForumPostAdapter;
import com.zenmetix.truckalliance.uitls.common.retrofit.CustomCallback;
import com.zenmetix.truckalliance.uitls.common.title_bar.StatusBarUtils;
import com.zenmetix.truckalliance.uitls.common.title_bar.ToolbarTitleUtils;
import com.zenmetix.truckalliance.uitls.forum_post.ForumPostUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * 发帖: a forum post, or a consult item of the type given by newConsultInstance. Pictures are
 * uploaded one by one, then the post is sent with their urls.
 */
public class PostFragment extends BaseFragment implements TakePhotoCallback {

    /**
     * Once this many pictures are picked, the add tile is dropped.
     */
    private static final int MAX_PICTURES = 9;

    /**
     * There is no typeId argument, so the post is sent without informationType.
     */
    public static PostFragment newForumInstance() {
        Bundle args = new Bundle();
        PostFragment fragment = new PostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * typeId is sent as the post's informationType.
     */
    public static PostFragment newConsultInstance(String title, int typeId) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("typeId", typeId);
        PostFragment fragment = new PostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private EditText edTitle, edContent;
    /**
     * The picked pictures, followed by the empty "add" tile while fewer than MAX_PICTURES are
     * picked.
     */
    private List<LocalMedia> pictures = new ArrayList<>();
    private ForumPostAdapter adapter;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_post;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        initTitleBar(view);
        initView(view);
    }

    private void initTitleBar(View view) {
        // Null for a forum post, which titles the screen 发帖.
        String title = getArguments().getString("title");
        new ToolbarTitleUtils()
                .setTitle(TextUtils.isEmpty(title) ? "发帖" : title)
                .setLeftRes(R.drawable.ic_back_arrow)
                .setLeftString(getString(R.string.back))
                .setRightString("发表")
                .setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBaseActivity().onBackPressed();
                    }
                })
                .setRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        post();
                    }
                })
                .build(view);
        new StatusBarUtils()
                .setColor(getContext(), R.color.colorPrimary)
                .setAlpha(0)
                .build(view);
    }

    private void initView(View view) {
        edTitle = view.findViewById(R.id.ed_title);
        edContent = view.findViewById(R.id.ed_content);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Starts with only the add tile.
        pictures.add(new LocalMedia());
        adapter = new ForumPostAdapter(pictures);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the add tile opens the picker. Picture tiles react only to their delete
                // button.
                if (ForumPostUtils.isEmptyPath(pictures.get(position))) {
                    showTokePhotoDialog();
                }
            }
        });
        adapter.setOnDeleteListener(new ForumPostAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                // If the list was full, removing a picture brings the add tile back; otherwise the
                // last entry already is the tile. For example, deleting one of 9 pictures leaves
                // 8, the last of them a picture, so the tile is appended.
                pictures.remove(position);
                if (!ForumPostUtils.isEmptyPath(pictures.get(pictures.size() - 1))) {
                    pictures.add(new LocalMedia());
                }
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);
        // Pictures are reordered by dragging; the add tile stays last.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The add tile cannot be dragged.
                return ForumPostUtils.isEmptyPath(pictures.get(viewHolder.getAdapterPosition())) ? 0
                        : super.getDragDirs(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int from = viewHolder.getAdapterPosition(), to = target.getAdapterPosition();
                // A picture cannot be dropped onto the add tile, so the tile stays last.
                if (ForumPostUtils.isEmptyPath(pictures.get(to))) {
                    return false;
                }
                // onMove fires for each tile passed, so swapping neighbours step by step carries
                // the picture along.
                Collections.swap(pictures, from, to);
                adapter.notifyItemMoved(from, to);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(recyclerView);
    }

    private void showTokePhotoDialog() {
        new TokePhotoDialogHandler()
                .setListener(new TokePhotoDialogHandler.TokePhotoDialogListener() {
                    @Override
                    public void tokePhoto() {
                        TakePhotoUtils.getInstance()
                                .with(getBaseActivity())
                                .setTakePhotoCallback(PostFragment.this)
                                .capture();
                    }

                    @Override
                    public void chooseGallery() {
                        TakePhotoUtils.getInstance()
                                .with(getBaseActivity())
                                .setTakePhotoCallback(PostFragment.this)
                                .chooseGallery();
                    }

                    @Override
                    public void cancel() {

                    }
                })
                .showDialog(getContext());
    }

    @Override
    public void takeSuccess(File file) {
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        // A new picture goes just before the add tile. For example, 8 pictures plus the tile make
        // 9 entries. Adding one makes 10, and the tile at index 9 is removed.
        pictures.add(pictures.size() - 1, media);
        // With the last picture allowed, the add tile goes.
        if (pictures.size() > MAX_PICTURES) {
            pictures.remove(MAX_PICTURES);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void takeFail(String msg) {
        LogUtils.e(msg);
    }

    @Override
    public void takeCancel() {
        LogUtils.e("cancel");
    }

    /**
     * A title is required, and a content or at least one picture.
     */
    private void post() {
        String title = edTitle.getText().toString().trim();
        String content = edContent.getText().toString().trim();
        List<File> files = new ArrayList<>();
        for (LocalMedia media : pictures) {
            // The add tile has no path and is skipped.
            if (!ForumPostUtils.isEmptyPath(media)) {
                files.add(new File(media.getPath()));
            }
        }
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showShort("请输入标题");
        } else if (TextUtils.isEmpty(content) && files.isEmpty()) {
            ToastUtils.showShort("请输入内容或添加图片");
        } else {
            // Starts with no urls; upload fills them in picture order.
            upload(files, new ArrayList<String>(), title, content);
        }
    }

    /**
     * Uploads the next picture not yet in urls; once all are in, sends the post.
     */
    private void upload(final List<File> files, final List<String> urls, final String title, final String content) {
        // With no pictures, the post is sent at once with an empty pictures list.
        if (urls.size() == files.size()) {
            sendForum(urls, title, content);
            return;
        }
        RetrofitUtils.upload()
                .url("userInterface/v1/upload")
                .addFiles("file", files.get(urls.size()))
                .tag(this)
                .build()
                .execute(new CustomCallback(getContext(), true, true) {
                    @Override
                    protected void onSuccess(Call call, String response) {
                        // Only a successful upload goes on to the next one. After a failure the
                        // post is not sent, and a new tap on 发表 uploads every picture again.
                        urls.add(JSON.parseObject(response).getJSONObject("data").getString("url"));
                        upload(files, urls, title, content);
                    }
                });
    }

    private void sendForum(List<String> urls, String title, String content) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userID", LoginModel.getInstance().getUserId());
        params.put("title", title);
        params.put("content", content);
        params.put("pictures", urls);
        // Only consult posts carry informationType.
        if (getArguments().containsKey("typeId")) {
            params.put("informationType", getArguments().getInt("typeId"));
        }
        RetrofitUtils.postRaw()
                .url("forumInterface/v1/sendForum")
                .addBody(JSON.toJSONString(params))
                .tag(this)
                .build()
                .execute(new CustomCallback(getContext(), true, true) {
                    @Override
                    protected void onSuccess(Call call, String response) {
                        ToastUtils.showShort("发表成功");
                        // Runs before going back, while this fragment is still attached.
                        refreshLists();
                        getBaseActivity().onBackPressed();
                    }
                });
    }

    /**
     * The lists do not reload when shown again, so the lists of the screen below reload now to
     * show the new post.
     */
    private void refreshLists() {
        // Searches one level down, in the children of each top-level fragment.
        for (Fragment fragment : getFragmentManager().getFragments()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (child instanceof BaseRecyclerViewFragment) {
                    ((BaseRecyclerViewFragment) child).onRefresh();
                }
            }
        }
    }
}
