/*
 * Shows either received or sent document inquiries in a RecyclerView, and which one depends only
 * on whether the received list is non-null. onCreateViewHolder, onBindViewHolder and getItemCount
 * all test that same condition in the same order, so each created holder subtype matches the casts
 * made while binding. Tapping a row starts DocumentDetailActivity with the title, the document id
 * as "id1" and a kind flag as "id2", 0 for received and 1 for sent.
 */
package cn.brilelix.cloudoa.hf.document;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brilelix.cloudoa.hf.R;
import cn.brilelix.cloudoa.hf.model.DocumentInquiryReceivedItem;
import cn.brilelix.cloudoa.hf.model.DocumentInquirySentItem;
import cn.brilelix.cloudoa.hf.utils.CloudOALog;

import java.util.List;

public class CategoryInquiryListAdapter extends RecyclerView.Adapter<CategoryInquiryListAdapter.ViewHolder>{
    /**
     * When both lists are given, the received list wins and the sent list is ignored.
     */
    List<DocumentInquiryReceivedItem.DataEntity.Item> mReceivedData;
    List<DocumentInquirySentItem.DataEntity.Item> mSendData;

    public CategoryInquiryListAdapter(List<DocumentInquiryReceivedItem.DataEntity.Item> receivedData,List<DocumentInquirySentItem.DataEntity.Item> sendData){
        mReceivedData = receivedData;
        mSendData = sendData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        ViewHolder viewHolder;
        // viewType is ignored; the layout and holder subtype follow the mode, and onBindViewHolder
        // casts on the assumption that this branch produced RViewHolder for received data and
        // SViewHolder otherwise.
        if(mReceivedData != null){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_document_inquiry_received_item, parent, false);
            viewHolder = new RViewHolder(view);
        }else{
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_document_inquiry_sent_item, parent, false);
            viewHolder = new SViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if(mReceivedData != null) {
            final DocumentInquiryReceivedItem.DataEntity.Item item = mReceivedData.get(position);
            // The title is kept on the holder so the click listener reads the value from the
            // latest bind; String.valueOf turns a null title into the text "null".
            holder.mBoundString = String.valueOf(item.getDocTitle());
            // With step "审核" and title "X", the row reads [审核] X, with X in a red-brown font via
            // Html.fromHtml.
            holder.mTitle.setText(
                    Html.fromHtml("[" + item.getCurStep() + "] <font color='#C4411A'>" + item.getDocTitle() + "</font>"));
            // The cast holds only because onCreateViewHolder built an RViewHolder under the same
            // non-null test.
            RViewHolder vh = (RViewHolder)holder;
            vh.curActivityName.setText("当前步骤：[" + item.getCurStep() + "]");
            vh.docTypeName.setText("收文类型：" + item.getDocTypeName());
            vh.sendUnitName.setText("来文单位：" + item.getSendUnitName());
            vh.sendDocNum.setText("来文号：" + item.getSendDocNum());
            vh.sendDate.setText("来文日期：" + item.getSendDate());
            vh.dealTime.setText("办理时间：" + item.getDealTime());
            CloudOALog.d("receivedId = " + item.getReceiveDocumentId());
            // The listener is replaced on each bind and captures this item, so a recycled holder
            // opens the document it now shows.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, DocumentDetailActivity.class);
                    intent.putExtra("title", holder.mBoundString);
                    intent.putExtra("id1", item.getReceiveDocumentId());
                    // 0 tells the detail screen that id1 is a received document id.
                    intent.putExtra("id2", 0);
                    context.startActivity(intent);
                }
            });
        }else{
            // This branch is reached only with a non-null sent list, since getItemCount returns 0
            // when both lists are null and no rows are bound.
            final DocumentInquirySentItem.DataEntity.Item item = mSendData.get(position);
            holder.mBoundString = String.valueOf(item.getDocTitle());
            holder.mTitle.setText(
                    Html.fromHtml("[" + item.getCurActivityName() + "] <font color='#C4411A'>" + item.getDocTitle() + "</font>"));
            SViewHolder vh = (SViewHolder)holder;
            vh.curActivityName.setText("当前步骤：[" + item.getCurActivityName() + "]");
            vh.docKind.setText("文种：" + item.getDocKind());
            vh.sendDocNum.setText("发文字号：" + item.getSendDocNum());
            vh.createPersonName.setText("拟稿人：" + item.getCreatePersonName());
            vh.draftDate.setText("起草时间：" + item.getDraftDate());
            vh.dealTime.setText("办理时间：" + item.getDealTime());
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, DocumentDetailActivity.class);
                    intent.putExtra("title", holder.mBoundString);
                    intent.putExtra("id1", item.getSendDocId());
                    // 1 tells the detail screen that id1 is a sent document id.
                    intent.putExtra("id2", 1);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the same priority as binding, so positions index into the list that
        // onBindViewHolder reads.
        if(mReceivedData != null){
            return mReceivedData.size();
        }else if(mSendData != null){
            return mSendData.size();
        }
        return 0;
    }
    /**
     * Holds the views shared by both layouts, so each layout must define title, curActivityName
     * and dealTime ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitle;
        public final TextView curActivityName;
        public final TextView dealTime;
        public String mBoundString;
        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitle = (TextView) view.findViewById(R.id.title);
            curActivityName = (TextView) view.findViewById(R.id.curActivityName);
            dealTime = (TextView) view.findViewById(R.id.dealTime);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitle.getText();
        }
    }

    /**
     * Adds the fields present only in the received-item layout: document type, sender's number,
     * sending unit and sending date.
     */
    public static class RViewHolder extends ViewHolder {
        public final TextView docTypeName;
        public final TextView sendDocNum;
        public final TextView sendUnitName;
        public final TextView sendDate;


        public RViewHolder(View view) {
            super(view);
            docTypeName = (TextView) view.findViewById(R.id.docTypeName);
            sendDocNum = (TextView) view.findViewById(R.id.sendDocNum);
            sendUnitName = (TextView) view.findViewById(R.id.sendUnitName);
            sendDate = (TextView) view.findViewById(R.id.sendDate);
        }
    }

    /**
     * Adds the fields present only in the sent-item layout: document kind, document number,
     * drafter and draft date.
     */
    public static class SViewHolder extends ViewHolder {
        public final TextView docKind;
        public final TextView sendDocNum;
        public final TextView createPersonName;
        public final TextView draftDate;

        public SViewHolder(View view) {
            super(view);
            docKind = (TextView) view.findViewById(R.id.docKind);
            createPersonName = (TextView) view.findViewById(R.id.createPersonName);
            draftDate = (TextView) view.findViewById(R.id.draftDate);
            sendDocNum = (TextView) view.findViewById(R.id.sendDocNum);
        }
    }
}
