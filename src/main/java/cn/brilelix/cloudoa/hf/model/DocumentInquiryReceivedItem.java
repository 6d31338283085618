/*
 * Holds one page of received documents as Gson builds it: data carries the page count and the
 * items, each with its document id, title, current step, type, sending unit, document number and
 * two dates kept as strings.
 */
package cn.brilelix.cloudoa.hf.model;

import java.util.List;

/**
 * One page of received documents.
 */
public class DocumentInquiryReceivedItem extends BaseModel {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private int pageCount;
        /**
         * Null when the reply lacks the key; pageCount then stays 0.
         */
        private List<Item> data;

        public int getPageCount() {
            return pageCount;
        }

        public List<Item> getData() {
            return data;
        }

        public static class Item {
            private int receiveDocumentId;
            private String docTitle;
            private String curStep;
            private String docTypeName;
            private String sendUnitName;
            private String sendDocNum;
            /**
             * sendDate and dealTime stay reply strings; nothing here parses them, so their format
             * is whatever the server sends.
             */
            private String sendDate;
            private String dealTime;

            public int getReceiveDocumentId() {
                return receiveDocumentId;
            }

            public String getDocTitle() {
                return docTitle;
            }

            public String getCurStep() {
                return curStep;
            }

            public String getDocTypeName() {
                return docTypeName;
            }

            public String getSendUnitName() {
                return sendUnitName;
            }

            public String getSendDocNum() {
                return sendDocNum;
            }

            public String getSendDate() {
                return sendDate;
            }

            public String getDealTime() {
                return dealTime;
            }
        }
    }
}
