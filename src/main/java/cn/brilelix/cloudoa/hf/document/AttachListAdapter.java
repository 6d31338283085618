/*
 * Backs a list of document attachments: getView fills each row with the file name followed by its
 * size and unit in green italics, and tapping a row builds a download URL from Global.FILE_SERVER
 * and the item's uri and passes it to the owning BaseListFragment. A null list counts as empty in
 * both getCount and isEmpty.
 */
package cn.brilelix.cloudoa.hf.document;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.network.BaseListFragment;
import cn.brilelix.cloudoa.hf.model.DocumentAttachItem;

import java.util.List;

public class AttachListAdapter extends BaseAdapter {
    private List<DocumentAttachItem.DataEntity> data;
    private Context context;
    private BaseListFragment baseListFragment;

    public AttachListAdapter(Context context, BaseListFragment baseListFragment, List<DocumentAttachItem.DataEntity> data) {
        this.data = data;
        this.context = context;
        this.baseListFragment = baseListFragment;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public DocumentAttachItem.DataEntity getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the item's case id, and a null list yields 0.
        return data == null ? 0 : data.get(position).getCaseId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.list_document_item_attach, parent, false);
            // The holder is kept in the view's tag so a recycled row reuses its looked-up
            // TextViews instead of searching the layout again.
            convertView.setTag(new ViewHolder(convertView));
        }
        final DocumentAttachItem.DataEntity item = data.get(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The markup is rendered through Html.fromHtml, so a name "a.pdf" with size 12 and unit
        // "KB" shows as a.pdf followed by 【12KB】 in green italics.
        holder.mTextView.setText(Html.fromHtml(item.getFileName() + " <i><font color='#259b24'>【" + item.getFileSize() + item.getUnit() + "】</font></i>"));
        // The listener is set on every call because a recycled view may still hold a listener for
        // the item it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadFile(item);
            }
        });
        return convertView;
    }

    private void downloadFile(DocumentAttachItem.DataEntity item) {
        // The file server base and the item's relative uri are joined with a single slash, for
        // example base plus "/" plus "files/a.pdf".
        String url = Global.FILE_SERVER + "/" + item.getUri();
        baseListFragment.downloadFile(url);
    }

    @Override
    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }


    /**
     * Caches the row's TextViews; getView fills only mTextView.
     */
    public static class ViewHolder {
        public View mView;
        public final TextView mTextView;
        public final TextView mSize;


        public ViewHolder(View view) {
            mView = view;
            mTextView = (TextView) view.findViewById(R.id.title);
            mSize = (TextView) view.findViewById(R.id.size);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTextView.getText();
        }
    }
}
