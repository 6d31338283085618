/*
 * Binds a list of notice summary items to rows that show title, author and creation date, and
 * reports a tapped row to a ListCallbacks listener. The list is held by reference, so a caller
 * that appends to it must call notifyDataSetChanged for the rows to update.
 */
package cn.brilelix.cloudoa.hf.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.ListCallbacks;
import cn.brilelix.cloudoa.hf.model.AnnounceThreadItem;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;

import java.util.List;

public class AnnounceListAdapter extends BaseAdapter {

    private List<AnnounceThreadItem.DataEntity.Item> data;
    private Context context;
    private ListCallbacks mCallbacks;

    public AnnounceListAdapter(Context context, ListCallbacks mCallbacks,  List<AnnounceThreadItem.DataEntity.Item> data) {
        this.data = data;
        this.context = context;
        this.mCallbacks = mCallbacks;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The notice's info id serves as the row id; it is 0 when there is no list.
        return data == null ? 0 : data.get(position).getInfoId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AnnounceThreadItem.DataEntity.Item item = data.get(position);
        // A row is inflated only when no recycled view is offered. The ViewHolder stored in the
        // tag avoids repeating findViewById on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_announce, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // String.valueOf shows a null title as the text "null" instead of throwing.
        holder.title.setText(String.valueOf(item.getTitle()));
        // The startDate view shows the author name and the endDate view shows the creation date.
        holder.startDate.setText(String.valueOf(item.getCreatePersonName()));
        holder.endDate.setText(String.valueOf(item.getCreateDate()));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudOALog.d("position = "+position);
                // The info id is passed twice, filling both id slots that onItemSelected reads.
                mCallbacks.onItemSelected(item.getTitle(), item.getInfoId(), item.getInfoId());
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        public final TextView title;
        public final TextView startDate;
        public final TextView endDate;

        public View mView;

        public ViewHolder(View view) {
            mView = view;
            title = (TextView) mView.findViewById(R.id.title);
            startDate = (TextView) mView.findViewById(R.id.startDate);
            endDate = (TextView) mView.findViewById(R.id.endDate);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + title.getText();
        }
    }
}
