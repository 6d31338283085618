package cn.brilelix.cloudoa.hf.document;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.Global;
import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.model.DocumentInquiryReceivedDetailItem.DataEntity.FieldListEntity;
import cn.brilelix.cloudoa.hf.model.DocumentInquiryReceivedDetailItem.DataEntity.FieldListEntity.EditElementEntity;
import cn.brilelix.cloudoa.hf.model.DocumentInquiryReceivedDetailItem.DataEntity.FieldListEntity.OptionEntity;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;
import cn.brilelix.cloudoa.hf.utils.Util;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One row per document field: label (name), value (data) and, for a field with edit elements, the
 * edit views in multiedit, each tagged with its parameter name. Type "radio" gives a RadioGroup,
 * "select" a Spinner (both carry the text-to-code map under R.id.VALUEMAP and start on the option
 * whose value equals the element's data, else the first), anything else an EditText holding data.
 * <p>
 * All rows are built at once and never recycled, so the holders keyed by field index keep what
 * the user entered, including rows that were never on screen.
 */
public class DocumentDetailAdapter extends BaseAdapter {

    /**
     * Rebuilt with a fresh timestamp before each request; the fragment's parseJson matches the
     * reply by equality with these strings.
     */
    public String HOST_SEND_MAXDOCNUM = Global.HOST + "?action=get_send_max_docnum&etc=" + Util.getTimestamp();
    public String HOST_RECV_MAXDOCNUM = Global.HOST + "?action=get_recv_max_docnum&etc=" + Util.getTimestamp();

    /**
     * The rows holding organGenerationWordId (send number) and docTypeId (receive number); the
     * number replies fill their docNum / docNo views.
     */
    public ViewHolder sendDocNumHolder;
    public ViewHolder recvDocNumHolder;

    private Context context;
    private DocumentBaseDetailFragment fragment;
    private List<FieldListEntity> fieldList;
    private SparseArray<ViewHolder> viewHolders = new SparseArray<>();

    public DocumentDetailAdapter(Context context, DocumentBaseDetailFragment fragment, List<FieldListEntity> fieldList) {
        this.context = context;
        this.fragment = fragment;
        this.fieldList = fieldList;

        for (int i = 0; i < getCount(); i++) {
            viewHolders.put(i, createViewHolder(fieldList.get(i)));
        }
    }

    public SparseArray<ViewHolder> getViewHolders() {
        return viewHolders;
    }

    @Override
    public int getCount() {
        return fieldList != null ? fieldList.size() : 0;
    }

    @Override
    public FieldListEntity getItem(int position) {
        return fieldList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each row keeps its own view.
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return viewHolders.get(position).mView;
    }

    private ViewHolder createViewHolder(FieldListEntity field) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_document_detail_item, null);
        ViewHolder holder = new ViewHolder(view);
        holder.label.setText(Util.formattedStr(field.getName()));
        holder.value.setText(Util.formattedStr(field.getData()));

        if (field.getEditElement() != null && !field.getEditElement().isEmpty()) {
            for (EditElementEntity element : field.getEditElement()) {
                addEditView(holder, element);
            }
            holder.multiedit.setVisibility(View.VISIBLE);
        } else {
            holder.multiedit.setVisibility(View.GONE);
        }
        return holder;
    }

    private void addEditView(final ViewHolder holder, EditElementEntity element) {
        final String name = element.getName();
        String type = element.getType();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if ("organGenerationWordId".equals(name)) {
            sendDocNumHolder = holder;
        } else if ("docTypeId".equals(name)) {
            recvDocNumHolder = holder;
        }

        View child;
        if ("radio".equals(type) || "select".equals(type)) {
            final HashMap<String, String> valueMap = new HashMap<>();
            final List<String> texts = new ArrayList<>();
            int checked = 0;
            if (element.getOptions() != null) {
                for (OptionEntity option : element.getOptions()) {
                    if (option.getValue() != null && option.getValue().equals(element.getData())) {
                        checked = texts.size();
                    }
                    texts.add(option.getText());
                    valueMap.put(option.getText(), option.getValue());
                }
            }

            if ("radio".equals(type)) {
                RadioGroup group = new RadioGroup(context);
                group.setOrientation(RadioGroup.HORIZONTAL);
                for (String text : texts) {
                    RadioButton button = new RadioButton(context);
                    button.setText(text);
                    group.addView(button);
                }
                // A checked button is always there: the deal screen reads the checked one.
                if (group.getChildCount() > 0) {
                    group.check(group.getChildAt(checked).getId());
                }
                group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        RadioButton button = (RadioButton) radioGroup.findViewById(checkedId);
                        if (button != null && button.isChecked()) {
                            postMaxDocNum(name, valueMap.get(button.getText().toString()), holder);
                        }
                    }
                });
                child = group;
            } else {
                Spinner spinner = new Spinner(context);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, texts);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setSelection(checked);
                final int initial = checked;
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // The spinner reports its first selection on layout; only a change is a choice.
                    int last = initial;

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (position == last) {
                            return;
                        }
                        last = position;
                        postMaxDocNum(name, valueMap.get(texts.get(position)), holder);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                child = spinner;
            }
            child.setTag(R.id.VALUEMAP, valueMap);
        } else {
            EditText editText = new EditText(context);
            editText.setText(Util.formattedStr(element.getData()));
            child = editText;
        }

        child.setTag(name);
        holder.multiedit.addView(child, params);
    }

    /**
     * Choosing the send-number word or the receive type asks the server for the next number; the
     * fragment's parseJson puts it into the row's docNum / docNo view.
     */
    private void postMaxDocNum(String name, String code, ViewHolder holder) {
        CloudOALog.v(name + " = " + code);
        RequestParams params = new RequestParams();
        params.put(name, code);

        if ("organGenerationWordId".equals(name)) {
            sendDocNumHolder = holder;
            HOST_SEND_MAXDOCNUM = Global.HOST + "?action=get_send_max_docnum&etc=" + Util.getTimestamp();
            fragment.postRequest(HOST_SEND_MAXDOCNUM, params, HOST_SEND_MAXDOCNUM);
        } else if ("docTypeId".equals(name)) {
            recvDocNumHolder = holder;
            HOST_RECV_MAXDOCNUM = Global.HOST + "?action=get_recv_max_docnum&etc=" + Util.getTimestamp();
            fragment.postRequest(HOST_RECV_MAXDOCNUM, params, HOST_RECV_MAXDOCNUM);
        }
    }

    public static class ViewHolder {
        public final View mView;
        public final TextView label;
        public final TextView value;
        public final LinearLayout multiedit;

        public ViewHolder(View view) {
            mView = view;
            label = (TextView) view.findViewById(R.id.label);
            value = (TextView) view.findViewById(R.id.value);
            multiedit = (LinearLayout) view.findViewById(R.id.multiedit);
        }
    }
}
