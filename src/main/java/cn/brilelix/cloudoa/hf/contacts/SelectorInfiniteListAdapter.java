/*
 * Binds a RecyclerView whose rows are either people to pick or organizations to open, for
 * SelectorInfiniteListFragment's drill-down list. Person rows show a check box when
 * SelectorFragment is multi-pick and a radio otherwise, and both write to the shared
 * sChoosedUserMap and the chooseUser label. Tapping an organization row records the fragment's
 * current parentId in lastParentId, switches parentId to the tapped organization and asks the
 * fragment to load again.
 */
package cn.brilelix.cloudoa.hf.contacts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.model.SelectorInfinitetem;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;

import com.bumptech.glide.Glide;

import java.util.Iterator;
import java.util.List;

public class SelectorInfiniteListAdapter
        extends RecyclerView.Adapter<SelectorInfiniteListAdapter.ViewHolder> {

    private List<SelectorInfinitetem.DataEntity> mData;
    private Context mContext;
    /**
     * The owning fragment; its parentId, lastParentId and loadData are used directly to open an
     * organization.
     */
    private SelectorInfiniteListFragment listFragment;

    public SelectorInfinitetem.DataEntity getValueAt(int position) {
        return mData.get(position);
    }

    public SelectorInfiniteListAdapter(Context context, List<SelectorInfinitetem.DataEntity> data,
                                       SelectorInfiniteListFragment listFragment) {
        this.mContext = context;
        this.mData = data;
        this.listFragment = listFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_selector_infinite_item, parent, false);

        ViewHolder vh = new ViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SelectorInfinitetem.DataEntity item = mData.get(position);

        // Type is compared ignoring case, and any value other than "Person", including null, gets
        // an organization row.
        if ("Person".equalsIgnoreCase(item.getType())) {
            // Both cells exist in every row and rows are recycled, so each bind sets both
            // visibilities; otherwise a row reused from the other kind would show both cells.
            holder.personCell.setVisibility(View.VISIBLE);
            holder.organCell.setVisibility(View.GONE);

            // Reads the flag through the dialog, so binding needs SelectorFragment.getInstance()
            // to return a live dialog.
            if (SelectorFragment.getInstance().isMulti) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.radio.setVisibility(View.GONE);

                holder.checkBox.setText(item.getName());
                holder.checkBox.setTag(item);
                holder.checkBox.setChecked(item.isChecked());
                // The listener is replaced on each bind and captures this position's item, so a
                // recycled check box toggles the right entry.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CloudOALog.v("tag -> " + v.getTag());

                        item.setChecked(!item.isChecked());

                        if (item.isChecked()) {
                            SelectorFragment.sChoosedUserMap.put(item.getId(), item.toSelectorPerson());
                        } else {
                            SelectorFragment.sChoosedUserMap.remove(item.getId());
                        }

                        // Names are joined with "," and no trailing separator: picking A then B
                        // gives "A,B".
                        if (SelectorFragment.chooseUser != null) {
                            SelectorFragment.chooseUser.setText("");
                            int index = 0;
                            for (Iterator iterator = SelectorFragment.sChoosedUserMap.keySet().iterator(); iterator.hasNext(); ) {
                                Object k = iterator.next();
                                if (index != 0)
                                    SelectorFragment.chooseUser.append(",");
                                index++;

                                SelectorFragment.chooseUser.append(SelectorFragment.sChoosedUserMap.get(k).getName());
                            }
                        }
                    }
                });
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.radio.setVisibility(View.VISIBLE);

                holder.radio.setText(item.getName());
                holder.radio.setTag(item);
                holder.radio.setChecked(item.isChecked());
                holder.radio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CloudOALog.v("tag -> " + v.getTag());

                        // Tapping a radio that is already on does nothing, so a single pick can be
                        // changed here but not removed. Otherwise clearAll runs first, emptying
                        // the map and every page, and only then is this item set and put. The map
                        // therefore ends with this one entry; swapping the order would wipe the
                        // new pick.
                        if (!item.isChecked()) {
                            SelectorFragment.getInstance().clearAll();

                            item.setChecked(true);
                            holder.radio.setChecked(item.isChecked());
                            SelectorFragment.sChoosedUserMap.put(item.getId(), item.toSelectorPerson());

                            if (SelectorFragment.chooseUser != null) {
                                SelectorFragment.chooseUser.setText("");
                                for (Iterator iterator = SelectorFragment.sChoosedUserMap.keySet().iterator(); iterator.hasNext(); ) {
                                    Object k = iterator.next();
                                    // With a single entry, the label is just that name.
                                    SelectorFragment.chooseUser.append(SelectorFragment.sChoosedUserMap.get(k).getName());
                                }
                            }
                        }
                    }
                });
            }
        } else {
            holder.personCell.setVisibility(View.GONE);
            holder.organCell.setVisibility(View.VISIBLE);

            holder.mBoundString = String.valueOf(item.getName());
            holder.mTitle.setText(String.valueOf(item.getName()));

            // Loads the icon asynchronously, showing the placeholder until the image is ready.
            Glide.with(mContext)
                    .load(item.getIcon())
                    .placeholder(R.mipmap.icon)
                    .fitCenter()
                    .into(holder.mIcon);

            holder.organCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current level is recorded before parentId changes, so lastParentId keeps
                    // the level the user came from.
                    listFragment.lastParentId.add(listFragment.parentId);

                    int organId = -1;
                    try {
                        // The id is expected to be "OrganEO" followed by a number: "OrganEO12"
                        // gives 12. An id that does not parse leaves organId at -1, and the list
                        // still reloads with that value.
                        String id = item.getId().replace("OrganEO", "");
                        organId = Integer.parseInt(id);
                        CloudOALog.d("id = " + item.getId() + ", id2OrganId = " + organId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listFragment.parentId = organId;
                    listFragment.loadData();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Holds the views of both cell kinds; mBoundString is set only for organization rows.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public final TextView mTitle;
        public final LinearLayout organCell;
        public final RelativeLayout personCell;
        public final ImageView mIcon;
        public final TextView mName;
        public final CheckBox checkBox;
        public final RadioButton radio;

        public String mBoundString;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mTitle = (TextView) view.findViewById(R.id.title);
            organCell = (LinearLayout) view.findViewById(R.id.organCell);
            personCell = (RelativeLayout) view.findViewById(R.id.personCell);
            mIcon = (ImageView) view.findViewById(R.id.icon);
            mName = (TextView) view.findViewById(R.id.name);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            radio = (RadioButton) view.findViewById(R.id.radio);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitle.getText();
        }
    }
}
