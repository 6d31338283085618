/*
 * Binds group contact items to the same row layout as PersonListAdapter, keeping a recycled
 * ViewHolder in each row's tag. An item of contact type IN_SYSTEM_UNIT appears as a unit row
 * showing only the unit name. Any other item shows the organ>unit path in the group line, the name
 * when it is non-empty, and the number with its SMS action when the number is non-empty. Tapping
 * the number or SMS view starts a tel: or sms: VIEW intent from the number text the row shows.
 * PersonListGroupActivity holds the list, appends each page to it and then calls
 * notifyDataSetChanged.
 */
package cn.brilelix.cloudoa.hf.contacts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.model.PersonGroupItem;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;

import java.util.List;

public class PersonListGroupAdapter extends BaseAdapter {
    private List<PersonGroupItem.DataEntity.Item> data;
    private Context context;

    public PersonListGroupAdapter(Context context, List<PersonGroupItem.DataEntity.Item> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list must be non-null here, because it is read without a check.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's id as the row id, or 0 when there is no list.
        return data == null ? 0 : data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView =  LayoutInflater.from(context).inflate(R.layout.list_item_contact_v2, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        PersonGroupItem.DataEntity.Item t = data.get(position);
        CloudOALog.v("getContactType = " + t.getContactType());

        // Built before the branch, but shown only for items that are not units.
        String organPath = t.getOrganName() + ">" + t.getUnitName();
        // Unit rows hide the group, mobile and SMS views explicitly because a recycled row may
        // have shown a person, and the name line carries the unit name.
        if (t.getContactType() != null && t.getContactType().equals("IN_SYSTEM_UNIT")) {
            holder.mGroup.setVisibility(View.GONE);
            holder.mMobile.setVisibility(View.GONE);
            holder.mSms.setVisibility(View.GONE);
            holder.mName.setVisibility(View.VISIBLE);
            holder.mName.setText(t.getUnitName());
        } else {
            holder.mGroup.setVisibility(View.VISIBLE);
            holder.mGroup.setText(organPath);
            if (t.getName() != null && !t.getName().isEmpty()) {
                holder.mName.setVisibility(View.VISIBLE);
                holder.mName.setText(t.getName());
            } else {
                holder.mName.setVisibility(View.GONE);
            }
            // Any non-empty number shows the call and SMS views, unlike the 11-character minimum
            // in PersonListAdapter.
            if (t.getMobile() != null && !t.getMobile().isEmpty()) {
                holder.mMobile.setVisibility(View.VISIBLE);
                holder.mSms.setVisibility(View.VISIBLE);
                holder.mMobile.setText(t.getMobile());
            } else {
                holder.mMobile.setVisibility(View.GONE);
                holder.mSms.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public boolean isEmpty() {
        return data.isEmpty();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Caches the row's text views and sets the SMS and call click listeners once, when the row is
     * inflated.
     */
    public static class ViewHolder {

        public View mView;
        public final TextView mName;
        public final TextView mMobile;
        public final TextView mSms;
        public final TextView mGroup;

        public ViewHolder(View view) {
            mView = view;
            mName = (TextView) view.findViewById(R.id.name);
            mMobile = (TextView) view.findViewById(R.id.mobile);
            mSms = (TextView) view.findViewById(R.id.sms);
            mSms.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Reads the number from the view at click time, so a recycled row dials the
                    // number it currently shows.
                    String smsToUri = "sms:" + mMobile.getText().toString().trim();
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(smsToUri));
                    v.getContext().startActivity(smsIntent);
                }
            });
            mMobile.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    String telUri = "tel:" + mMobile.getText().toString().trim();
                    Intent telIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(telUri));
                    v.getContext().startActivity(telIntent);
                }
            });
            mGroup = (TextView) view.findViewById(R.id.group);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mName.getText();
        }
    }
}
