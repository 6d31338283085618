package cn.brilelix.cloudoa.hf.model;

import java.util.List;

public class FileInboxListItem extends BaseModel {
    /**
     * Counters are stored as given and none is worked out from data, so total may exceed
     * data.size() when only one page is held.
     */
    private int total;
    private int pageCount;
    private int startNumber;
    /**
     * getData returns this same list reference; null until setData is called.
     */
    private List<DataEntity> data;
    private int pageIndex;
    private int pageSize;

    public void setTotal(int total) {
        this.total = total;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setStartNumber(int startNumber) {
        this.startNumber = startNumber;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotal() {
        return total;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getStartNumber() {
        return startNumber;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public class DataEntity {
        /**
         * attachIds and attachNames are single Strings; nothing here splits them or keeps them
         * matched.
         */
        private String attachIds;
        private int recFileId;
        private int sendId;
        private String createUnitName;
        private String sendDate;
        private String recUserIds;
        /**
         * An int flag; 0 is both a possible value and what an unset field reads as, so the two
         * cannot be told apart.
         */
        private int isRead;
        private String detailInfo;
        /**
         * An int here, whereas FileDpInboxItemDetail keeps type as a String.
         */
        private int type;
        private String fileTitle;
        private String createPersonName;
        private String attachNames;
        /**
         * Another int flag with no range check.
         */
        private int isReply;
        private String recPersonNames;

        /**
         * Fills only the five text fields; the rest stay null or 0 until their setters are called,
         * so for example getIsRead returns 0 for a record made this way.
         */
        public DataEntity(String createUnitName, String sendDate, String fileTitle, String createPersonName, String detailInfo) {
            this.createUnitName = createUnitName;
            this.sendDate = sendDate;
            this.fileTitle = fileTitle;
            this.createPersonName = createPersonName;
            this.detailInfo = detailInfo;
        }

        public void setAttachIds(String attachIds) {
            this.attachIds = attachIds;
        }

        public void setRecFileId(int recFileId) {
            this.recFileId = recFileId;
        }

        public void setSendId(int sendId) {
            this.sendId = sendId;
        }

        public void setCreateUnitName(String createUnitName) {
            this.createUnitName = createUnitName;
        }

        public void setSendDate(String sendDate) {
            this.sendDate = sendDate;
        }

        public void setRecUserIds(String recUserIds) {
            this.recUserIds = recUserIds;
        }

        public void setIsRead(int isRead) {
            this.isRead = isRead;
        }

        public void setDetailInfo(String detailInfo) {
            this.detailInfo = detailInfo;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setFileTitle(String fileTitle) {
            this.fileTitle = fileTitle;
        }

        public void setCreatePersonName(String createPersonName) {
            this.createPersonName = createPersonName;
        }

        public void setAttachNames(String attachNames) {
            this.attachNames = attachNames;
        }

        public void setIsReply(int isReply) {
            this.isReply = isReply;
        }

        public void setRecPersonNames(String recPersonNames) {
            this.recPersonNames = recPersonNames;
        }

        public String getAttachIds() {
            return attachIds;
        }

        public int getRecFileId() {
            return recFileId;
        }

        public int getSendId() {
            return sendId;
        }

        public String getCreateUnitName() {
            return createUnitName;
        }

        public String getSendDate() {
            return sendDate;
        }

        public String getRecUserIds() {
            return recUserIds;
        }

        public int getIsRead() {
            return isRead;
        }

        public String getDetailInfo() {
            return detailInfo;
        }

        public int getType() {
            return type;
        }

        public String getFileTitle() {
            return fileTitle;
        }

        public String getCreatePersonName() {
            return createPersonName;
        }

        public String getAttachNames() {
            return attachNames;
        }

        public int getIsReply() {
            return isReply;
        }

        public String getRecPersonNames() {
            return recPersonNames;
        }
    }
}
