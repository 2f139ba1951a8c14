/*
 * Shows a group chat's members in a list split into owner, VIP and ordinary sections, with a
 * search box above the list. notifyGroup fetches the member JSON strings through IMUtils and keeps
 * them in mServiceMembers, and notife then rebuilds mMembers from them. mMembers is the very list
 * the adapter was given, so every change is made in place and followed by notifyDataSetChanged.
 * Typing a query swaps the sections for a flat list of name matches, and clearing the query
 * rebuilds the sections from the last loaded strings. Tapping a member opens its detail screen,
 * and a long press lets a group owner remove that member and then reload the list.
 */
package com.zenmetix.truckalliance.module.chat.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenmetix.truckalliance.R;
import com.zenmetix.truckalliance.base.BaseFragment;
import com.zenmetix.truckalliance.dialog.TipDialogHandler;
import com.zenmetix.truckalliance.entity.chat.MemberEntity;
import com.zenmetix.truckalliance.module.chat.adapter.MemberAdapter;
import com.zenmetix.truckalliance.uitls.common.im.IMUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ChatMemberChildFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private MemberAdapter adapter;
    /**
     * Search field found inside the adapter's header view; its text decides between the filtered
     * list and the sectioned list.
     */
    private EditText serach;
    /**
     * Raw member JSON strings exactly as fetched; searchKey filters these, and an empty query
     * rebuilds the sections from them without another request.
     */
    private List<String > mServiceMembers=new ArrayList<>();
    /**
     * Rows the adapter shows, held by the adapter as this same list instance: section header
     * entries mixed with member entries. Reassigning the field instead of clearing and filling it
     * would leave the adapter drawing the old list.
     */
    private List<MemberEntity> mMembers = new ArrayList<>();

    /**
     * groupId selects the chat group to load; homeId is compared against each member's "iD" field
     * to pick out the owner.
     */
    public static ChatMemberChildFragment newInstance(String groupId,long homeId) {
        Bundle args = new Bundle();
        args.putString("groupId",groupId);
        args.putLong("homeId",homeId);
        ChatMemberChildFragment fragment = new ChatMemberChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_chat_member_child;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recycler_view);
        initAdapter();
        notifyGroup();
    }
    /**
     * Starts a fresh member fetch; it is also called after a removal and by the parent fragment
     * when it becomes visible again. The request is made from a runnable posted to the
     * RecyclerView, so it runs on the UI thread after onCreateView has returned.
     */
    void notifyGroup(){
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // On error the current list and mServiceMembers stay unchanged.
                IMUtils.getGroupMember(getContext(), getArguments().getString("groupId"), 20, new IMUtils.GetGroupMembers() {
                    @Override
                    public void onSuccess(List<String> members) {
                        // Cleared before adding, so repeated loads never duplicate entries.
                        mServiceMembers.clear();
                        mServiceMembers.addAll(members);
                        notife(members);
                    }

                    @Override
                    public void onError(String error) {
                        ToastUtils.showShort(error);
                    }
                });
            }
        });
    }
    /**
     * Builds the sectioned list in three passes over the same strings: owner, then VIP, then
     * everyone else. A section gets a header entry only before its first member, so an empty
     * section has no header. Example: for A (iD equal to homeId), B (isVIP "会员") and C, the result
     * is owner header, A, VIP header, B, member header, C, which is six entries.
     */
    private  void notife(List<String> members){
        mMembers.clear();
        //寻找户主
        List<MemberEntity> memberEntities = new ArrayList<>();
            boolean isHaveHome = false;
            for (String member : members) {
                JSONObject jsonObject = JSON.parseObject(member);
                // A match here also keeps the member out of both later passes, which test iD
                // against homeId as well, so an owner who is also a VIP appears once, in the owner
                // section.
                if (getArguments().getLong("homeId")  == jsonObject.getLong("iD")) {
                    if (!isHaveHome){
                        isHaveHome = true;
                        memberEntities.add(new MemberEntity(true,"房主"));
                    }
                    // Only the owner's entry is re-serialized with an added isHome flag; the other
                    // two sections keep the original strings.
                    jsonObject.put("isHome",true);
                    memberEntities.add(new MemberEntity(jsonObject.toJSONString()));
                }
            }

            // 寻找会员
             boolean isHaveVIP = false;
            for (String member : members) {
                JSONObject jsonObject = JSON.parseObject(member);
                if (jsonObject.getString("isVIP").equals("会员") && getArguments().getLong("homeId") != jsonObject.getLong("iD")) {
                    if (!isHaveVIP){
                        isHaveVIP = true;
                        memberEntities.add(new MemberEntity(true,"尊贵会员"));
                    }
                    memberEntities.add(new MemberEntity(member));

                }
            }
            // 获取群成员
            boolean isHaveMember = false;
            for (String member : members) {
                JSONObject jsonObject = JSON.parseObject(member);
                if (!jsonObject.getString("isVIP").equals("会员") && getArguments().getLong("homeId") != jsonObject.getLong("iD")) {
                    if (!isHaveMember){
                        isHaveMember = true;
                        memberEntities.add(new MemberEntity(true,"群成员"));
                    }
                    memberEntities.add(new MemberEntity(member));
                }
            }

            // mMembers changes in one step with a single redraw, after all three passes are done.
            mMembers.addAll(memberEntities);
            adapter.notifyDataSetChanged();
    }

    private void initAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MemberAdapter(mMembers);
        addRecyclerViewItemDecoration();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions come from the adapter's own data; a section header entry is no member.
                if (mMembers.get(position).isHeader) {
                    return;
                }
                // The row's JSON "iD" is turned into a string and passed with the group id to
                // MemberDetailFragment.
                long userId = JSON.parseObject(mMembers.get(position).t).getLong("iD");
                String groupId = getArguments().getString("groupId");
                startFragment(R.id.fragment, MemberDetailFragment.newInstance(groupId,""+userId));
            }
        });
        // With a non-null root, View.inflate attaches the layout to that new FrameLayout and
        // returns the FrameLayout, so the adapter header is this wrapper and the EditText is
        // looked up inside it.
        View view = View.inflate(getContext(), R.layout.item_member_search,new FrameLayout(getContext()));
        serach = view.findViewById(R.id.ed_search);
        serach.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trimmed text decides the mode: a non-blank query shows a flat filtered list,
                // while empty or whitespace-only text rebuilds the sections from mServiceMembers.
                if (!TextUtils.isEmpty(serach.getText().toString().trim())){
                    String key = serach.getText().toString().trim();
                    // Search results carry no section headers and use the raw strings, so the
                    // owner's entry lacks the isHome flag while a query is shown.
                    List<MemberEntity> list = searchKey(key);
                    mMembers.clear();
                    mMembers.addAll(list);
                    adapter.notifyDataSetChanged();
                }else {
                    notife(mServiceMembers);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The header view is not part of mMembers, so clearing and refilling that list leaves the
        // search box in place.
        adapter.addHeaderView(view);
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view,final int position) {
                // 只有户主才能看见删除操作; a section header entry is no member
                if (IMUtils.isHome && !mMembers.get(position).isHeader) {
                    final String member = mMembers.get(position).t;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
                    // A one-item action list comes first, then a confirmation dialog; the removal
                    // request is only sent from the confirm button.
                    builder.setItems(new String[]{"移除成员"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new TipDialogHandler()
                                    .setTitle("系统提示")
                                    .setMessage("您确定要移除该成员吗？")
                                    .setNegative("取消", new TipDialogHandler.OnTipDialogListener() {
                                        @Override
                                        public void onClick() {

                                        }
                                    }).setPosition("确定", new TipDialogHandler.OnTipDialogListener() {
                                @Override
                                public void onClick() {
                                    // The member is captured when the long press happens, so a
                                    // list refreshed or filtered before confirming changes nothing.
                                    long userId = JSON.parseObject(member).getLong("iD");
                                    // On success the list is reloaded through notifyGroup, which
                                    // rebuilds the sections; on failure only a toast is shown and
                                    // the list stays as it was.
                                    IMUtils.removeUserFormGroup(getBaseActivity(), getArguments().getString("groupId"), "" + userId, new IMUtils.OnRemoveUserListener() {
                                        @Override
                                        public void onSuccess() {
                                            ToastUtils.showShort("移除成功");
                                            notifyGroup();
                                        }

                                        @Override
                                        public void onError() {
                                            ToastUtils.showShort("移除失败");
                                        }
                                    });
                                }
                            }).showDialog(getContext());
                        }
                    });
                    builder.show();
                    // Consumed, so the press does not also open the member's profile.
                    return true;
                }
                // Non-owners and header rows leave the long press unhandled.
                return false;
            }
        });
    }
    /**
     * Case-sensitive substring match on each stored member's "name", kept in fetch order. Example:
     * key "an" keeps "Dan" and "Hanna" but not "Anne". Callers pass only non-blank keys.
     */
    private List<MemberEntity > searchKey(String key){
        List<MemberEntity> list = new ArrayList<>();
        for (String member : mServiceMembers) {
            String name = JSON.parseObject(member).getString("name");
            if (name.contains(key)) {
                list.add(new MemberEntity(member));
            }
        }
        return list;
    }
    /**
     * Dividers between rows in colorDivider, with the builder's size set to 1.
     */
    private void addRecyclerViewItemDecoration() {
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .colorResId(R.color.colorDivider)
                .size(1)
                .build());
    }
}
