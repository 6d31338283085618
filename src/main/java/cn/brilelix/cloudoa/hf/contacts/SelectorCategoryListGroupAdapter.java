/*
 * Binds address-book group entries to list_contact_group_item rows, each showing the group's name.
 * A tap sends the name and the group id to the ListCallbacks given at construction. The adapter
 * keeps a reference to the caller's list, so the caller must notify the adapter if it changes that
 * list.
 */
package cn.brilelix.cloudoa.hf.contacts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.common.ListCallbacks;
import cn.brilelix.cloudoa.hf.model.SelectorPersonGroupItem;

import java.util.List;

/**
 * Address-book group rows. A tap passes the group's name and id to the callbacks.
 */
public class SelectorCategoryListGroupAdapter
        extends RecyclerView.Adapter<SelectorCategoryListGroupAdapter.ViewHolder> {

    private List<SelectorPersonGroupItem.DataEntity> mData;
    private Context mContext;
    private ListCallbacks mCallbacks;

    public SelectorCategoryListGroupAdapter(Context context, ListCallbacks callbacks,
                                            List<SelectorPersonGroupItem.DataEntity> data) {
        this.mContext = context;
        this.mCallbacks = callbacks;
        this.mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached, because
        // RecyclerView attaches it itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_contact_group_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position is always below getItemCount, so mData is non-null here.
        final SelectorPersonGroupItem.DataEntity item = mData.get(position);
        // String.valueOf shows a null name as the text "null" rather than failing.
        holder.mName.setText(String.valueOf(item.getName()));
        // Rebound on every bind, so a recycled row reports its current group.
        holder.mView.setOnClickListener(v -> mCallbacks.onItemSelected(item.getName(), item.getId()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mData != null ? mData.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mName;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // The name view is looked up once per holder, so binding avoids a findViewById on each
            // bind.
            mName = (TextView) view.findViewById(R.id.name);
        }
    }
}
