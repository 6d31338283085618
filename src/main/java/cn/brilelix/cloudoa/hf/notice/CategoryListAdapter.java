/*
 * Shows notice categories, each with its title and an unread count, and opens NoticeListActivity
 * for the tapped category. Each row click passes the category's id, code and title as the "id1",
 * "code" and "title" extras, the same keys AnnounceListFragment reads from its arguments. One
 * layout and one view type serve every row.
 */
package cn.brilelix.cloudoa.hf.notice;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.model.NoticeCategoryItem;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;

import java.util.List;

public class CategoryListAdapter extends BaseAdapter {

    private List<NoticeCategoryItem.DataEntity.ListEntity> data;
    private Context context;

    public CategoryListAdapter(Context context, List<NoticeCategoryItem.DataEntity.ListEntity> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The category id is used as the row id; it is 0 when there is no list.
        return data == null ? 0 : data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.list_category_notice_item,
                    parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        final NoticeCategoryItem.DataEntity.ListEntity item = data.get(position);

        // Only a positive unread count produces text. For example, 3 becomes "(3)" with the number
        // inside a font color tag, while 0 or a negative count gives an empty string.
        String unReadText = item.getUnReadNum() > 0 ? "(<font color='#C4411A'>" + item.getUnReadNum() + "</font>)" : "";
        holder.mTextView.setText(String.valueOf(item.getTitle()));
        // Html.fromHtml renders the font tag as colored text. The empty string clears any count
        // left on a recycled row.
        holder.unReadNum.setText(Html.fromHtml(unReadText));

        // A new listener is set on every bind, so a recycled row opens the category it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudOALog.d("v -> "+v+"\nid = "+item.getId());
                // The constructor's context is used for inflation and for starting the next
                // activity.
                Intent intent = new Intent(context, NoticeListActivity.class);
                intent.putExtra("id1", item.getId());
                intent.putExtra("code", item.getCode());
                intent.putExtra("title", item.getTitle());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public boolean isEmpty() {
        return data.isEmpty();
    }


    @Override
    public int getItemViewType(int position) {
        // Every position shares view type 0, which matches the count of 1 below.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public static class ViewHolder {
        public final TextView mTextView;
        public final TextView unReadNum;

        public View mView;

        public ViewHolder(View view) {
            mView = view;
            mTextView = (TextView) mView.findViewById(R.id.title);
            unReadNum = (TextView) mView.findViewById(R.id.unReadNum);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTextView.getText();
        }
    }
}
