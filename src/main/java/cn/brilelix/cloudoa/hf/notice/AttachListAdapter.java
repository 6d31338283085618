/*
 * Lists a notice's attachments with file name and formatted size, and starts a download through
 * the owning BaseListFragment when a row is tapped. That fragment reference is the only route from
 * a row click to a download. The download URL is built from Global.FILE_SERVER and the item's
 * stored path.
 */
package cn.brilelix.cloudoa.hf.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.network.BaseListFragment;
import cn.brilelix.cloudoa.hf.model.NoticeItem;
import cn.brilelix.cloudoa.hf.utils.NetworkUtils;

import java.util.List;

public class AttachListAdapter extends BaseAdapter {

    private List<NoticeItem.DataEntity.AttachsEntity> data;
    private Context context;
    private BaseListFragment baseListFragment;

    public AttachListAdapter(Context context, BaseListFragment baseListFragment, List<NoticeItem.DataEntity.AttachsEntity> data) {
        this.data = data;
        this.context = context;
        this.baseListFragment = baseListFragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_attach, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        // The item is read after the row view is ready, so inflated and recycled rows both get
        // fresh text and a new click listener.
        final NoticeItem.DataEntity.AttachsEntity item = data.get(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.mTextView.setText(String.valueOf(item.getFileName()));
        // The raw byte count is formatted by NetworkUtils.humanReadableByteCount, with the flag
        // argument set to true.
        holder.mSize.setText(NetworkUtils.humanReadableByteCount(item.getFileSize(), true));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a stored path "a/b.doc" becomes FILE_SERVER + "/a/b.doc".
                String url = Global.FILE_SERVER+"/" + item.getFilePath();
                baseListFragment.downloadFile(url);
            }
        });

        return convertView;
    }

    @Override
    public boolean isEmpty() {
        // Reports empty for a null list as well as for an empty one.
        return data == null || data.isEmpty();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The attachment id serves as the row id. Because hasStableIds returns false, the list
        // view does not rely on these ids across data changes.
        return data == null ? 0 : data.get(position).getAttachmentId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    public static class ViewHolder {
        public final TextView mTextView;
        public final TextView mSize;

        public View mView;

        public ViewHolder(View view) {
            mView = view;
            mTextView = (TextView) mView.findViewById(R.id.title);
            mSize = (TextView) mView.findViewById(R.id.size);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTextView.getText();
        }
    }
}
