/*
 * Binds a list of person entries to rows of the contact row layout, reusing inflated rows through
 * a ViewHolder kept in each row's tag. getView shows the name only when it is non-empty, and shows
 * the mobile number with its SMS action only when the number has at least 11 characters. It puts
 * the organ>unit path in the group line, or in the name line for GROUP entries. Tapping the number
 * or SMS view starts a tel: or sms: VIEW intent built from the number text the row currently
 * shows.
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
import cn.brilelix.cloudoa.hf.model.PersonItem;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;

import java.util.List;

public class PersonListAdapter extends BaseAdapter {

    private List<PersonItem.DataEntity> data;
    private Context context;

    /**
     * Stores the caller's list reference rather than a copy, so changes the caller makes appear
     * after notifyDataSetChanged.
     */
    public PersonListAdapter(Context context, List<PersonItem.DataEntity> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the ListView shows nothing instead of calling into the
        // list.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the entry's user id as the row id, or 0 when there is no list.
        return data == null ? 0 : data.get(position).getUserId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the ListView has no recycled row to offer; the holder goes into the
        // tag so later calls skip the findViewById lookups.
        if (convertView == null) {
            convertView =  LayoutInflater.from(context).inflate(R.layout.list_item_contact_v2, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        PersonItem.DataEntity d = data.get(position);
        // Each branch sets visibility explicitly because a recycled row may still carry the state
        // of a different entry.
        if (d.getName() != null && !d.getName().isEmpty()) {
            holder.mName.setVisibility(View.VISIBLE);
            holder.mName.setText(d.getName());
        } else {
            holder.mName.setVisibility(View.GONE);
        }
        // A 10-character number hides both the number and SMS views, while an 11-character one
        // shows them.
        if (d.getMobile() != null && d.getMobile().length() >= 11) {
            holder.mMobile.setVisibility(View.VISIBLE);
            holder.mSms.setVisibility(View.VISIBLE);
            holder.mMobile.setText(d.getMobile());
        } else {
            holder.mMobile.setVisibility(View.GONE);
            holder.mSms.setVisibility(View.GONE);
        }
        CloudOALog.v("type = " + d.getType());
        String organPath = d.getOrganName() + ">" + d.getUnitName();
        // For GROUP entries the organ path replaces the name text and the group line is emptied,
        // since recycled rows keep it. Otherwise the path goes into the group line. Organ "A" and
        // unit "B" give "A>B", and a null part prints as "null".
        if (d.getType() != null && d.getType().equals("GROUP")) {
            holder.mName.setText(organPath);
            holder.mGroup.setText("");
        } else {
            holder.mGroup.setText(organPath);
        }
        return convertView;
    }

    @Override
    public boolean isEmpty() {
        return data.isEmpty();
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single row type, so the ListView may recycle any row for any position.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Caches the four text views of one row and attaches the call and SMS click listeners once,
     * when the row is inflated.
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
            mSms.setOnClickListener(v -> {
                // Reads the number from the view text at click time rather than from an entry, so
                // it follows whatever getView last bound; trim drops surrounding spaces.
                String smsToUri = "sms:" + mMobile.getText().toString().trim();
                Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(smsToUri));
                v.getContext().startActivity(smsIntent);
            });
            mMobile.setOnClickListener(v -> {
                String telUri = "tel:" + mMobile.getText().toString().trim();
                Intent telIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(telUri));
                v.getContext().startActivity(telIntent);
            });
            mGroup = (TextView) view.findViewById(R.id.group);
        }

        @Override
        public String toString() {
            // Appends the current name text after the default object string, for logging.
            return super.toString() + " '" + mName.getText();
        }
    }
}
