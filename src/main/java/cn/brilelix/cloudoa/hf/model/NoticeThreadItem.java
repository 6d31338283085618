/*
 * Holds one page of notices as Gson builds it: data carries the page position, the page count and
 * the items. Each item holds ids, title, code, type, author and date, plus int flags for read,
 * replied, reply limit, timeout, invalid, taken back, forwarded and isByHw. Items implement
 * Serializable so one can go whole into an Intent extra; every field is an int or a String, so the
 * whole item serializes.
 */
package cn.brilelix.cloudoa.hf.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of notices (get_notice_list with a Notice_* code). An Item travels to the detail
 * screen as the "notice" extra.
 */
public class NoticeThreadItem extends BaseModel {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private int pageIndex;
        private int pageCount;
        /**
         * Null when the reply lacks the key; only Item is Serializable, not this page object.
         */
        private List<Item> data;

        public int getPageIndex() {
            return pageIndex;
        }

        public int getPageCount() {
            return pageCount;
        }

        public List<Item> getData() {
            return data;
        }

        /**
         * The flags are 0 or 1; isForward 3 means no reply is needed.
         */
        public static class Item implements Serializable {
            /**
             * infoId, receivedId, approveId and auditId are separate ids from the reply; a missing
             * key reads as 0.
             */
            private int infoId;
            private String title;
            private String code;
            private int noticeType;
            private String createPersonName;
            private String createDate;
            private int receivedId;
            private int approveId;
            private int auditId;
            private int isRead;
            private int isReply;
            private int hasReplyLimit;
            /**
             * Flags absent from the reply read as 0, so such an item looks as if every flag were
             * off.
             */
            private int isTimeOut;
            private int isInvalid;
            private int isTakeBack;
            private int isForward;
            private int isByHw;

            public int getInfoId() {
                return infoId;
            }

            public String getTitle() {
                return title;
            }

            public String getCode() {
                return code;
            }

            public int getNoticeType() {
                return noticeType;
            }

            public String getCreatePersonName() {
                return createPersonName;
            }

            public String getCreateDate() {
                return createDate;
            }

            public int getReceivedId() {
                return receivedId;
            }

            public int getApproveId() {
                return approveId;
            }

            public int getAuditId() {
                return auditId;
            }

            public int getIsRead() {
                return isRead;
            }

            public int getIsReply() {
                return isReply;
            }

            public int getHasReplyLimit() {
                return hasReplyLimit;
            }

            public int getIsTimeOut() {
                return isTimeOut;
            }

            public int getIsInvalid() {
                return isInvalid;
            }

            public int getIsTakeBack() {
                return isTakeBack;
            }

            public int getIsForward() {
                return isForward;
            }

            public int getIsByHw() {
                return isByHw;
            }
        }
    }
}
