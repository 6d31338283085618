/*
 * Holds one page of sent documents as Gson builds it: data carries the page count and the items,
 * each with its document id, title, current activity, kind, document number, author, and draft and
 * handling dates.
 */
package cn.brilelix.cloudoa.hf.model;

import java.util.List;

/**
 * One page of sent documents.
 */
public class DocumentInquirySentItem extends BaseModel {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private int pageCount;
        /**
         * Null when the reply lacks the key, and pageCount then stays 0.
         */
        private List<Item> data;

        public int getPageCount() {
            return pageCount;
        }

        public List<Item> getData() {
            return data;
        }

        public static class Item {
            private int sendDocId;
            private String docTitle;
            private String curActivityName;
            private String docKind;
            private String sendDocNum;
            private String createPersonName;
            /**
             * draftDate and dealTime stay unparsed strings in the server's own format.
             */
            private String draftDate;
            private String dealTime;

            public int getSendDocId() {
                return sendDocId;
            }

            public String getDocTitle() {
                return docTitle;
            }

            public String getCurActivityName() {
                return curActivityName;
            }

            public String getDocKind() {
                return docKind;
            }

            public String getSendDocNum() {
                return sendDocNum;
            }

            public String getCreatePersonName() {
                return createPersonName;
            }

            public String getDraftDate() {
                return draftDate;
            }

            public String getDealTime() {
                return dealTime;
            }
        }
    }
}
