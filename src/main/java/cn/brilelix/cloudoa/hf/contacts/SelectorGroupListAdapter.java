/*
 * Shows category entries as checkable rows in a ListView and keeps SelectorFragment's shared
 * selection in step with each tap. A row's check state comes from its entry's own flag. A tap
 * flips that flag, adds or removes the entry in sChoosedUserMap under its id, then rewrites the
 * chooseUser label from the whole map.
 */
package cn.brilelix.cloudoa.hf.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.model.ContactCategoryItem;

import java.util.Iterator;
import java.util.List;

/**
 * {@link android.widget.ListAdapter} that can display a {@link ContactCategoryItem.DataEntity}.
 */
public class SelectorGroupListAdapter extends BaseAdapter {

    private List<ContactCategoryItem.DataEntity> data;
    private Context context;

    public SelectorGroupListAdapter(final Context context, List<ContactCategoryItem.DataEntity> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(final int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The row id is the entry's organ id, not the getId() value used as the map key.
        return data == null ? 0 : data.get(position).getOrganId();
    }

    public static class ViewHolder {
        public View mView;
        public final CompoundButton mName;

        public ViewHolder(final View mView) {
            this.mView = mView;
            mName = (CompoundButton) mView.findViewById(R.id.name);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mName.getText();
        }
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        final View view;
        // Recycled rows keep their ViewHolder in the view tag, so only new rows are inflated and
        // searched for the name view.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.list_item_person_selector_check, parent, false
            );
            viewHolder = new ViewHolder(view);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        final ContactCategoryItem.DataEntity item = data.get(position);
        viewHolder.mName.setChecked(item.isChecked());
        viewHolder.mName.setText(String.valueOf(item.getName()));
        // Set again on every bind, so a recycled row toggles the entry now at this position rather
        // than the one it showed before.
        viewHolder.mName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setIsChecked(!item.isChecked());

                if (item.isChecked()) {
                    SelectorFragment.sChoosedUserMap.put(item.getId(), item.toSelectorPerson());
                } else {
                    SelectorFragment.sChoosedUserMap.remove(item.getId());
                }

                // The label is rebuilt from scratch each time, in map order, with ", " after every
                // name: picking A then B gives "A, B, ".
                if (SelectorFragment.chooseUser != null) {
                    SelectorFragment.chooseUser.setText("");
                    for (Iterator iterator = SelectorFragment.sChoosedUserMap.keySet().iterator(); iterator.hasNext(); ) {
                        Object k = iterator.next();
                        SelectorFragment.chooseUser.append(SelectorFragment.sChoosedUserMap.get(k).getName() + ", ");
                    }
                }
            }
        });

        return view;
    }

    @Override
    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }
}
