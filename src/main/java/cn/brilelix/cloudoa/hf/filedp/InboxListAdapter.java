/*
 * Binds inbox entries to list rows showing title, creator, unit and send date. The title is
 * colored by read state. Tapping a row starts InboxFileDetailActivity with the entry's recFileId
 * and sendId under the extras "id1" and "id2". Rows are recycled through a ViewHolder stored in
 * each view's tag.
 */
package cn.brilelix.cloudoa.hf.filedp;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.model.FileInboxListItem;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;

import java.util.List;

public class InboxListAdapter extends BaseAdapter {
    private List<FileInboxListItem.DataEntity> data;
    private Context context;

    public InboxListAdapter(Context context, List<FileInboxListItem.DataEntity> data) {
        this.data = data;
        this.context = context;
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
        // The row id is the entry's sendId. A null list yields 0.
        return data == null ? 0 : data.get(position).getSendId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_recfile, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder vh = (ViewHolder) convertView.getTag();
        final FileInboxListItem.DataEntity item = data.get(position);
        // String.valueOf shows a null title as the text "null" instead of throwing.
        vh.mTextView.setText(String.valueOf(item.getFileTitle()));
        // Only isRead == 1 gets black. Every other value, such as 0, gets the highlight color.
        if (item.getIsRead() == 1) {
            vh.mTextView.setTextColor(context.getResources().getColor(R.color.md_black));
        } else {
            vh.mTextView.setTextColor(context.getResources().getColor(R.color.list_item_title_highlight_color));
        }
        vh.mCreator.setText(String.valueOf(item.getCreatePersonName()));
        vh.mDatetime.setText(String.valueOf(item.getSendDate()));
        vh.mUnit.setText(String.valueOf(item.getCreateUnitName()));

        // The listener is set again on every bind, so a recycled row opens the item now at its
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudOALog.d("v -> " + v
                + "\nsendId = " + item.getSendId());
                Intent intent = new Intent(context, InboxFileDetailActivity.class);
                // recFileId goes under "id1" and sendId under "id2", the same key names
                // InboxDetailFragment_ reads as fragment arguments.
                intent.putExtra("id1", item.getRecFileId());
                intent.putExtra("id2", item.getSendId());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        public View mView;
        public final TextView mTextView;
        public final TextView mCreator;
        public final TextView mUnit;
        public final TextView mDatetime;

        /**
         * The four lookups happen once per inflated row. Recycled rows reuse the holder from the
         * tag.
         */
        public ViewHolder(View view) {
            mView = view;
            mTextView = (TextView) view.findViewById(R.id.title);
            mCreator = (TextView) view.findViewById(R.id.createPersonName);
            mUnit = (TextView) view.findViewById(R.id.createUnitName);
            mDatetime = (TextView) view.findViewById(R.id.datetime);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTextView.getText();
        }
    }
}
