/*
 * Shows a paged, pull-to-refresh list of people taken from the "usrs" array returned by
 * getAllZanStatePeoples. Tapping a row opens that person's profile. After the activity is created,
 * initView sets up the list, then nextPage loads page 1. mCurrentPage and loadType are shared by
 * all paths: refresh resets the page, load-more continues from it, and each parsed reply advances
 * it. Results build up in mPingZanArray, which the adapter shows and onItemClick reads by index.
 */
package com.brilarix.buzhai.fragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.activity.MsgListActivity;
import com.brilarix.buzhai.activity.UserInfoActivity;
import com.brilarix.buzhai.adapter.MsgZanListAdapter;
import com.brilarix.buzhai.db.ChatHistoryDbManager;
import com.brilarix.buzhai.entity.MsgZanObj;
import com.brilarix.buzhai.view.CustomPullRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgZanFragment extends Fragment implements CustomPullRefreshListView.OnRefreshListener,
        CustomPullRefreshListView.OnLoadMoreListener, AdapterView.OnItemClickListener {

    private MsgListActivity mActivity;
    private MsgZanListAdapter partyAdapter;
    /**
     * 0 means the current request came from a refresh or the first load, and 1 means load-more. It
     * starts at 0, so the first load ends like a refresh.
     */
    private int loadType;
    private View view;
    /**
     * Next page to request. It starts at 1 and goes up by one after each successful parse.
     */
    private int mCurrentPage = 1;
    private CustomPullRefreshListView mListView;

    private ProgressDialog mProgressDialog;
    /**
     * Holds all items from every loaded page. onItemClick reads it by index, so it must stay in
     * step with what the adapter shows.
     */
    private ArrayList<MsgZanObj> mPingZanArray = new ArrayList<MsgZanObj>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (MsgListActivity) getActivity();
        initView();
        nextPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.buzhai_fragment_msg_list, container, false);
        return view;
    }

    private void initView() {
        mListView = (CustomPullRefreshListView) view.findViewById(R.id.search_result_list);
        partyAdapter = new MsgZanListAdapter(mActivity);
        mListView.setAdapter(partyAdapter);

        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setOnRefreshListener(this);
        // Load-more stays off until the first successful reply calls setLoadMore.
        mListView.setCanLoadMore(false);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are shifted by one against the array: position 3 opens item 2, and
        // position 0, or any position past the end, does nothing.
        if ((position - 1) < mPingZanArray.size() && position - 1 >= 0) {
            MsgZanObj msgZanObj = mPingZanArray.get(position - 1);
            long userId = msgZanObj.getUserId();
            UserInfoActivity.startMe(mActivity, userId);
        }

    }

    @Override
    public void onLoadMore() {
        loadType = 1;
        nextPage();
    }

    @Override
    public void onRefresh() {
        // Starting again from page 1 makes the reply clear the old items.
        mCurrentPage = 1;
        loadType = 0;
        nextPage();
    }

    private void nextPage() {
        mProgressDialog = ProgressDialog.show(mActivity, null, "正在获取最新活动", true, true);
        BApi.sharedAPI().getAllZanStatePeoples(mActivity, mCurrentPage, new BApi.BApiResponse() {
            @Override
            public void onResponseSuccess(String jsonReply) {
                // Called before parsing, so it runs even when the JSON turns out to be bad.
                ChatHistoryDbManager.getInstance(mActivity).clearUnreadMsgReplies(101);
                mProgressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(jsonReply);
                    JSONArray mZansArr = jsonObject.getJSONArray("usrs");
                    // Only a non-empty page 1 clears old items, so an empty refresh leaves the
                    // current list in place.
                    if (mZansArr != null && mZansArr.length() > 0 && mCurrentPage == 1) {
                        mPingZanArray.clear();
                    }
                    for (int i = 0; i < mZansArr.length(); i++) {
                        JSONObject obj = mZansArr.getJSONObject(i);

                        MsgZanObj bizObj = new MsgZanObj(obj);
                        mPingZanArray.add(bizObj);
                    }
                    // Advanced even for an empty array, so the page-1 check below reads 2 after
                    // the first page.
                    mCurrentPage++;
                    partyAdapter.update(mPingZanArray);
                    loadOrRefreshComplete();
                    setLoadMore();
                    // A page with fewer than 10 entries ends the list with a footer message.
                    if (mZansArr.length() < 10) {
                        // mCurrentPage is already incremented here, so 2 means the reply was for
                        // page 1: an empty first page shows the "no messages" text, and any other
                        // short page shows the end-of-list text.
                        if (mZansArr.length() == 0 && mCurrentPage == 2) {
                            mListView.setFootText("您还没有收到任何活动消息。。。");
                        } else {
                            mListView.setFootText("就这么多啦，快去发布更多动态吧。。。");
                        }
                    }
                } catch (JSONException e) {
                    // The page is not advanced on a parse error, so the next load asks for the
                    // same page.
                    e.printStackTrace();
                    MobclickAgent.reportError(mActivity, "动态活动出错" + BApi.sharedAPI().getUserId());
                    loadOrRefreshComplete();
                }
            }

            @Override
            public void onResponseFail(String jsonReply, int ret, String errorMessage) {
                // The page does not change on failure, so a retry asks for the same page again.
                loadOrRefreshComplete();
                mProgressDialog.dismiss();
            }

            @Override
            public void onRequestFailed(String jsonReply) {
                loadOrRefreshComplete();
                mProgressDialog.dismiss();
            }

            @Override
            public void onHit(String jsonReply) {

            }
        });
    }

    /**
     * Ends the spinner that matches the gesture recorded in loadType before the request.
     */
    private void loadOrRefreshComplete() {
        if (loadType == 0) {
            mListView.onRefreshComplete();
        } else {
            mListView.onLoadMoreComplete();
        }
    }

    /**
     * Turns on load-more and registers this fragment as its listener, only the first time.
     */
    private void setLoadMore() {
        if (!mListView.isCanLoadMore()) {
            mListView.setCanLoadMore(true);
            mListView.setOnLoadMoreListener(this);
        }
    }
}
