/*
 * Binds person entries to rows that show either a checkbox or a radio button, chosen on every bind
 * from SelectorFragment.getInstance().isMulti. A click flips the entity's checked flag and adds or
 * removes the entity in the static SelectorFragment.sChoosedUserMap, keyed by entity id. It then
 * rewrites SelectorFragment.chooseUser from the names in that map. Rows are recycled through a
 * ViewHolder kept in the view tag, so each bind resets visibility, text, checked state and
 * listener.
 */
package cn.brilelix.cloudoa.hf.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;

import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.model.SelectorPersonItem;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;

import java.util.List;

public class SelectorPersonListAdapter extends BaseAdapter {
  private List<SelectorPersonItem.DataEntity> data;
  private Context context;

  public SelectorPersonListAdapter(Context context,List<SelectorPersonItem.DataEntity> data) {
    this.data = data;
    this.context = context;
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
    // The user id serves as the row id; the result is 0 when there is no list.
    return data == null ? 0 : data.get(position).getUserId();
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {


    final ViewHolder holder;
    if (convertView == null) {

      convertView = LayoutInflater.from(context).inflate(R.layout.list_selector_person_item, parent, false);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    final SelectorPersonItem.DataEntity entity = data.get(position);

    if (SelectorFragment.getInstance().isMulti) {
      holder.checkBox.setVisibility(View.VISIBLE);
      holder.radio.setVisibility(View.GONE);
      holder.checkBox.setText(entity.getName());
      holder.checkBox.setTag(entity);
      // Set from the entity on every bind, because a recycled checkbox still carries the previous
      // row's state.
      holder.checkBox.setChecked(entity.isChecked());
      holder.checkBox.setOnClickListener(v -> {

        CloudOALog.v("tag -> "+v.getTag());

        // Toggles the model flag rather than reading the checkbox, so the entity and the map
        // change together.
        entity.setChecked(!entity.isChecked());

        if (entity.isChecked())
          SelectorFragment.sChoosedUserMap.put(entity.getId(), entity);
        else
          SelectorFragment.sChoosedUserMap.remove(entity.getId());

        // 设置页面显示的内容
        if (SelectorFragment.chooseUser != null) {
          SelectorFragment.chooseUser.setText("");

          int index = 0;
          // Rebuilds the text from scratch in the map's iteration order, with a comma only between
          // names: entries named A and B give "A,B", and a single entry gives just its name.
          for (Object key : SelectorFragment.sChoosedUserMap.keySet()) {

            if (index != 0) {
              SelectorFragment.chooseUser.append(",");
            }
            index++;

            SelectorFragment.chooseUser.append(SelectorFragment.sChoosedUserMap.get(key).getName());
          }
        }//end if
      });
    } else {
      holder.checkBox.setVisibility(View.GONE);
      holder.radio.setVisibility(View.VISIBLE);
      holder.radio.setText(entity.getName());
      holder.radio.setTag(entity);
      holder.radio.setChecked(entity.isChecked());
      holder.radio.setOnClickListener(v -> {
        CloudOALog.v("tag -> "+v.getTag());
        // Clicking a radio whose entity is already checked does nothing, so a single choice cannot
        // be removed this way.
        if (!entity.isChecked()) {
          //单选时先清空已选
          SelectorFragment.getInstance().clearAll();

          //保存结果
          entity.setChecked(true);
          holder.radio.setChecked(entity.isChecked());

          SelectorFragment.sChoosedUserMap.put(entity.getId(), entity);

          // 设置页面显示的内容
          if (SelectorFragment.chooseUser != null) {
            SelectorFragment.chooseUser.setText("");

            // Names are appended with no separator, unlike the multi-choice branch.
            for (Object key : SelectorFragment.sChoosedUserMap.keySet()) {
              SelectorFragment.chooseUser.append(SelectorFragment.sChoosedUserMap.get(key).getName());
            }
          }//end if
        }//end if checked
      });
    }

    return convertView;
  }

  @Override public boolean isEmpty() {
    return data == null || data.isEmpty();
  }

  public static class ViewHolder {
    public String mBoundString;

    public final View mView;
    public final CheckBox checkBox;
    public final RadioButton radio;

    public ViewHolder(View view) {
      mView = view;
      checkBox = (CheckBox) view.findViewById(R.id.checkbox);
      radio = (RadioButton) view.findViewById(R.id.radio);
    }
  }
}
