/*
 * Shows the attachments of one circulated document as list rows, each with its file name and a
 * readable size. When a row is tapped, the adapter builds a download URL from the file server and
 * the attachment's path, then hands it to the owning list fragment's downloadFile. Rows are
 * recycled through a ViewHolder kept in each view's tag. openFile is a separate helper that asks
 * the system to view a local file with a MIME type chosen by FileUtils.
 */
package cn.brilelix.cloudoa.hf.filedp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.network.BaseListFragment;
import cn.brilelix.cloudoa.hf.model.FileDpInboxItemDetail;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.FileUtils;
import cn.brilelix.cloudoa.hf.utils.NetworkUtils;

import java.io.File;
import java.util.List;

public class AttachListAdapter extends BaseAdapter {
    private List<FileDpInboxItemDetail.AttachesEntity> data;
    private Context context;
    /**
     * This is the fragment that performs downloads. Every row click is routed to it, and the
     * adapter never downloads anything itself.
     */
    private BaseListFragment baseListFragment;

    public AttachListAdapter(Context context,
                             BaseListFragment baseListFragment, List<FileDpInboxItemDetail.AttachesEntity> data) {
        this.data = data;
        this.context = context;
        this.baseListFragment = baseListFragment;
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
        // The row id is the attachment's own id. A null list yields 0.
        return data == null ? 0 : data.get(position).getAttachmentId();
    }

    @Override
    public boolean hasStableIds() {
        // Ids are not declared stable, so the list does not rely on attachment ids to keep row
        // state across data changes.
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A view is inflated and given its holder only when there is nothing to recycle. A
        // recycled view reuses the holder already stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_attach, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        final FileDpInboxItemDetail.AttachesEntity item = data.get(position);
        ViewHolder vh = (ViewHolder) convertView.getTag();
        vh.mTextView.setText(String.valueOf(item.getFileName()));
        vh.mSize.setText(NetworkUtils.humanReadableByteCount(item.getFileSize(), true));

        // The listener is replaced on every bind, so a recycled row always captures the item at
        // its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file path is joined to the server root with one slash. For example, path
                // "docs/a.pdf" gives FILE_SERVER + "/docs/a.pdf".
                String url = Global.FILE_SERVER + "/" + item.getFilePath();
                baseListFragment.downloadFile(url);
            }
        });

        return convertView;
    }

    @Override
    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }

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

    /**
     * NEW_TASK is added because startActivity from a non-Activity context needs it. Any failure is
     * printed and swallowed, including the case where no app handles the type.
     */
    protected void openFile(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String type = new FileUtils().getMIMEType(file);
            intent.setDataAndType(Uri.fromFile(file), type);
            context.startActivity(intent);
            CloudOALog.d("type -> " + type + "\n uri -> " + Uri.fromFile(file));
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
