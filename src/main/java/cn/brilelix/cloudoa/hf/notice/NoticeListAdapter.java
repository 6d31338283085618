/*
 * Adapter that lists notice items. Each row shows the title (highlighted when unread and prefixed
 * when replied), the type, the author and the date. Tapping a row opens NoticeDetailActivity with
 * the keys NoticeDetailFragment reads from its arguments: the info id as id1, a second id as id2,
 * and the code, title and the item itself.
 */
package cn.brilelix.cloudoa.hf.notice;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.model.NoticeThreadItem;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;

import java.util.List;

public class NoticeListAdapter extends BaseAdapter {
    private Context context;
    private List<NoticeThreadItem.DataEntity.Item> data;

    public NoticeListAdapter(Context context, List<NoticeThreadItem.DataEntity.Item> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        if (data == null) {
            return 0;
        }
        // The info id serves as the row id.
        return data.get(position).getInfoId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final NoticeThreadItem.DataEntity.Item item = data.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_notice, parent, false);
            // The ViewHolder caches the child views in the row's tag, so recycled rows skip
            // findViewById.
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        CloudOALog.d("isRead = " + item.getIsRead() + ", title = " + item.getTitle());
        // An isRead of 0 means unread and gets the highlight colour; any other value is shown in
        // black.
        if (item.getIsRead() == 0) {
            holder.title.setTextColor(context.getResources().getColor(R.color.list_item_title_highlight_color));
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.md_black));
        }
        String prefix = "";
        // An isReply of 1 adds the replied prefix to the title.
        if (item.getIsReply() == 1) {
            prefix = "[已回复]";
        }
        holder.title.setText(prefix + item.getTitle());
        holder.noticeType.setText(item.getNoticeType() == 0 ? "会议通知" : "其他通知");
        holder.createPersonName.setText(String.valueOf(item.getCreatePersonName()));
        holder.createDate.setText(String.valueOf(item.getCreateDate()));

        // A new listener is set on every bind, so a recycled row opens the item at its current
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudOALog.d("position = " + position);

                int receivedId = 0;
                // The first positive id among receivedId, approveId and auditId wins; for example,
                // receivedId 0 and approveId 7 give 7. When none is positive, 0 is sent.
                if (item.getReceivedId() > 0) {
                    receivedId = item.getReceivedId();
                } else if (item.getApproveId() > 0) {
                    receivedId = item.getApproveId();
                } else if (item.getAuditId() > 0) {
                    receivedId = item.getAuditId();
                }

                Intent i = new Intent(context, NoticeDetailActivity.class);
                // The context must be an AppCompatActivity for this cast to succeed.
                i.putExtra("title", ((AppCompatActivity) context).getTitle());
                i.putExtra("id1", item.getInfoId());
                i.putExtra("id2",receivedId);
                i.putExtra("code", item.getCode());
                // The detail screen reads this extra back with getSerializable.
                i.putExtra("notice", item);
                context.startActivity(i);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views so getView can rebind them without looking them up again.
     */
    public static class ViewHolder {
        public final TextView title;
        public final TextView noticeType;
        public final TextView createPersonName;
        public final TextView createDate;
        public View mView;

        public ViewHolder(View view) {
            mView = view;
            title = (TextView) view.findViewById(R.id.title);
            noticeType = (TextView) view.findViewById(R.id.noticeType);
            createPersonName = (TextView) view.findViewById(R.id.createPersonName);
            createDate = (TextView) view.findViewById(R.id.createDate);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + title.getText();
        }
    }
}
