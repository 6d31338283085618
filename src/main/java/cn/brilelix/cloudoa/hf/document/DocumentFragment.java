package cn.brilelix.cloudoa.hf.document;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.BaseNaviFragment;
import cn.brilelix.cloudoa.hf.common.network.RefreshBaseListFragment;
import cn.brilelix.cloudoa.hf.model.DocumentSendTodoItem;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.Util;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公文办理: a single page listing the user's to-do documents.
 */
@EFragment(R.layout.include_list_no_tablayout_nui)
public class DocumentFragment extends BaseNaviFragment {

    @AfterViews
    void init() {
        getActivity().setTitle("公文办理");
    }

    @Override
    protected void setupViewPager(ViewPager viewPager) {
        super.setupViewPager(viewPager);

        // The single page gets an empty tab title, and the pager receives the adapter only after
        // that page has been added.
        adapter.addFragment(new TodoListFragment(), "");
        viewPager.setAdapter(adapter);
    }

    /**
     * The to-do list (get_document_todo), paged like AnnounceListFragment. A tap opens the
     * document with its task; the list reloads when the user comes back from it.
     */
    public static class TodoListFragment extends RefreshBaseListFragment {

        /**
         * Null means the next reply starts a fresh list and adapter instead of appending; both the
         * first load and a refresh rely on this. The adapter holds this same list object.
         */
        List<DocumentSendTodoItem.DataEntity.Item> list;
        /**
         * typeId of each row (0 received, 1 sent), read from the reply next to the model.
         */
        List<Integer> types;
        TodoListAdapter mAdapter;
        /**
         * Set by a row tap; onResume consumes it to reload from page 0 once.
         */
        boolean reloadOnResume = false;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // The footer row acts as a load-more button and is attached only while nextPage is
            // above 0.
            footer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.common_list_footer, null);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });

            // Fragment fields outlive the view, so they are reset here to make the first reply
            // start at page 0 and build a new adapter.
            list = null;
            nextPage = 0;
            loadData();
        }

        @Override
        public void onResume() {
            super.onResume();
            if (reloadOnResume) {
                // The flag is cleared before refreshing, so one return triggers only one reload.
                reloadOnResume = false;
                onRefresh();
            }
        }

        @Override
        public void onRefresh() {
            // The old rows stay visible until the reply arrives, when parseJson drops them.
            isRefreshing = true;
            nextPage = 0;
            // A page load still in flight is superseded: its reply no longer matches HOST_DATA.
            isLoading = false;
            loadData();
        }

        /**
         * Setting list to null sends the refresh reply down the first-page branch, which also
         * replaces types and the adapter. The footer is removed because that branch re-adds it
         * only when more pages remain.
         */
        void clearData() {
            isRefreshing = false;

            if (list != null) {
                list = null;
                getListView().removeFooterView(footer);
            }
        }

        void loadData() {
            // This guard stops repeated footer taps from sending a second request for the same
            // page.
            if (!isLoading) {
                isLoading = true;
                showProgressContainer();
                RequestParams params = new RequestParams();
                params.put("action", "get_document_todo");
                params.put("pageSize", "10");
                params.put("pageIndex", nextPage);

                // HOST_DATA is rebuilt for each request, and parseJson acts only on a reply whose
                // url equals its current value.
                HOST_DATA = Global.HOST + "?etc=" + Util.getTimestamp();
                postRequest(HOST_DATA, params, HOST_DATA);
            }
        }

        @Override
        public void parseJson(int statusCode, JSONObject jo, String url) {
            try {
                if (HOST_DATA.equals(url)) {
                    if (isRefreshing) {
                        clearData();
                    }

                    isLoading = false;
                    setRefreshing(false);
                    dismissProgressContainer();

                    DocumentSendTodoItem responseData = gson.fromJson(jo.toString(), DocumentSendTodoItem.class);
                    List<DocumentSendTodoItem.DataEntity.Item> items = responseData.getData().getData();
                    List<Integer> pageTypes = new ArrayList<>();
                    JSONArray rows = jo.getJSONObject("data").optJSONArray("data");
                    // A missing data array leaves pageTypes empty, and onListItemClick then falls
                    // back to typeId 0.
                    for (int i = 0; rows != null && i < rows.length(); i++) {
                        pageTypes.add(rows.optJSONObject(i).optInt("typeId"));
                    }

                    // Same paging as AnnounceListFragment: nextPage 0 means no more pages.
                    nextPage++;
                    // With pageCount 3, replies to pages 0, 1 and 2 set nextPage to 1, 2, then 3,
                    // which wraps to 0. A pageCount of 1 or 0 wraps at once, so the footer is
                    // never shown.
                    if (nextPage >= responseData.getData().getPageCount()) {
                        nextPage = 0;
                    }
                    CloudOALog.v("nextPage = " + nextPage + ", list = " + list);

                    if (list == null) {
                        // A null item list becomes an empty list so the adapter and the nodata
                        // check still work. nodata is evaluated only on this first page.
                        list = items != null ? items : new ArrayList<DocumentSendTodoItem.DataEntity.Item>();
                        types = pageTypes;
                        getView().findViewById(R.id.nodata).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                        mAdapter = new TodoListAdapter(getActivity(), list);
                        // The footer is added before setListAdapter, which older ListView versions
                        // require for footer views.
                        if (nextPage > 0) {
                            getListView().addFooterView(footer);
                        }
                        setListAdapter(mAdapter);
                    } else {
                        list.addAll(items);
                        types.addAll(pageTypes);
                        mAdapter.notifyDataSetChanged();

                        // The footer is removed once the last page is appended, so it can load no
                        // further.
                        if (nextPage == 0) {
                            getListView().removeFooterView(footer);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // Positions at or past list.size() belong to the footer row, so they open nothing.
            if (list == null || position >= list.size()) {
                return;
            }
            DocumentSendTodoItem.DataEntity.Item item = list.get(position);
            Intent intent = new Intent(getActivity(), DocumentDetailActivity.class);
            intent.putExtra("title", item.getTitle());
            intent.putExtra("id1", item.getRecordId());
            // types can be shorter than list when a reply lacked typeId rows; a missing entry is
            // sent as 0.
            intent.putExtra("id2", position < types.size() ? types.get(position) : 0);
            intent.putExtra("id3", item.getTaskId());
            reloadOnResume = true;
            startActivity(intent);
        }
    }

    /**
     * Renders the fragment's own list object, so rows appended there show after
     * notifyDataSetChanged without a new adapter.
     */
    static class TodoListAdapter extends BaseAdapter {
        private List<DocumentSendTodoItem.DataEntity.Item> data;
        private Context context;

        TodoListAdapter(Context context, List<DocumentSendTodoItem.DataEntity.Item> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are task ids, so onListItemClick receives the task id for item rows.
            return data.get(position).getTaskId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. New ones are inflated with the parent's layout params but
            // left unattached, so the ListView can add them itself.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_todo, parent, false);
            }
            DocumentSendTodoItem.DataEntity.Item item = data.get(position);
            ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
            ((TextView) convertView.findViewById(R.id.curStep)).setText("当前步骤：" + item.getName());
            ((TextView) convertView.findViewById(R.id.arriveDate)).setText("到达时间：" + item.getArriveDate());
            return convertView;
        }
    }
}
