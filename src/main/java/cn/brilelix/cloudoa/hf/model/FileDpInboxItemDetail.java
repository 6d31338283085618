package cn.brilelix.cloudoa.hf.model;

import java.util.List;

public class FileDpInboxItemDetail extends BaseModel {

    private String attachIds;
    /**
     * An int flag rather than a boolean; any int is accepted, and 0 is also what an unset field
     * reads as.
     */
    private int isExternalPlatform;
    private int sendId;
    private String recUnitNames;
    /**
     * sendDate and createDate are kept as raw Strings; no date parsing or format check happens
     * here.
     */
    private String sendDate;
    /**
     * recUserIds, recPlatformCodes, recOrganIds, recIsExternalPersons, recDns, recUnitNames and
     * recPersonNames are each one String; nothing here splits them or checks that they describe
     * the same recipients.
     */
    private String recUserIds;
    private String detailInfo;
    private String type;
    private String recPlatformCodes;
    /**
     * Stored separately from attachs, so it need not equal attachs.size().
     */
    private int attachSize;
    private String recOrganIds;
    private String recIsExternalPersons;
    /**
     * getAttachs returns this same list reference, so changes made through the returned list
     * change this object; null when never set.
     */
    private List<AttachesEntity> attachs;
    /**
     * An int here, while AttachesEntity.fileStatus is a String, so the two cannot be compared
     * directly.
     */
    private int fileStatus;
    private String fileTitle;
    /**
     * The element type is left open; callers reading items must cast them, and the compiler cannot
     * check what setContact was given.
     */
    private List<?> contact;
    /**
     * Another int flag with no range check, 0 when unset.
     */
    private int isHistory;
    private String createPersonName;
    private String recDns;
    private String attachNames;
    private String recPersonNames;
    private String createDate;

    public void setAttachIds(String attachIds) {
        this.attachIds = attachIds;
    }

    public void setIsExternalPlatform(int isExternalPlatform) {
        this.isExternalPlatform = isExternalPlatform;
    }

    public void setSendId(int sendId) {
        this.sendId = sendId;
    }

    public void setRecUnitNames(String recUnitNames) {
        this.recUnitNames = recUnitNames;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public void setRecUserIds(String recUserIds) {
        this.recUserIds = recUserIds;
    }

    public void setDetailInfo(String detailInfo) {
        this.detailInfo = detailInfo;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRecPlatformCodes(String recPlatformCodes) {
        this.recPlatformCodes = recPlatformCodes;
    }

    public void setAttachSize(int attachSize) {
        this.attachSize = attachSize;
    }

    public void setRecOrganIds(String recOrganIds) {
        this.recOrganIds = recOrganIds;
    }

    public void setRecIsExternalPersons(String recIsExternalPersons) {
        this.recIsExternalPersons = recIsExternalPersons;
    }

    public void setAttachs(List<AttachesEntity> attachs) {
        this.attachs = attachs;
    }

    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public void setContact(List<?> contact) {
        this.contact = contact;
    }

    public void setIsHistory(int isHistory) {
        this.isHistory = isHistory;
    }

    public void setCreatePersonName(String createPersonName) {
        this.createPersonName = createPersonName;
    }

    public void setRecDns(String recDns) {
        this.recDns = recDns;
    }

    public void setAttachNames(String attachNames) {
        this.attachNames = attachNames;
    }

    public void setRecPersonNames(String recPersonNames) {
        this.recPersonNames = recPersonNames;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getAttachIds() {
        return attachIds;
    }

    public int getIsExternalPlatform() {
        return isExternalPlatform;
    }

    public int getSendId() {
        return sendId;
    }

    public String getRecUnitNames() {
        return recUnitNames;
    }

    public String getSendDate() {
        return sendDate;
    }

    public String getRecUserIds() {
        return recUserIds;
    }

    public String getDetailInfo() {
        return detailInfo;
    }

    public String getType() {
        return type;
    }

    public String getRecPlatformCodes() {
        return recPlatformCodes;
    }

    public int getAttachSize() {
        return attachSize;
    }

    public String getRecOrganIds() {
        return recOrganIds;
    }

    public String getRecIsExternalPersons() {
        return recIsExternalPersons;
    }

    public List<AttachesEntity> getAttachs() {
        return attachs;
    }

    public int getFileStatus() {
        return fileStatus;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public List<?> getContact() {
        return contact;
    }

    public int getIsHistory() {
        return isHistory;
    }

    public String getCreatePersonName() {
        return createPersonName;
    }

    public String getRecDns() {
        return recDns;
    }

    public String getAttachNames() {
        return attachNames;
    }

    public String getRecPersonNames() {
        return recPersonNames;
    }

    public String getCreateDate() {
        return createDate;
    }

    /**
     * One attachment record held in attachs; its fields are plain values with no link back to the
     * detail object.
     */
    public class AttachesEntity {
        private int createUserId;
        private String updateDate;
        private String fileName;
        private int updateUserId;
        private String attachmentUuid;
        private String filePath;
        /**
         * Kept as an int code; this class gives no meaning to its values.
         */
        private int storageLocation;
        private int createOrganId;
        /**
         * Spelled fileTyle, as the key in the server's reply that Gson reads into it.
         */
        private String fileTyle;
        /**
         * Numeric size kept beside sizeText; neither is computed from the other here, so the two
         * can disagree.
         */
        private int fileSize;
        private String sizeText;
        /**
         * A String here, unlike the int fileStatus of the enclosing class.
         */
        private String fileStatus;
        private int attachmentId;
        private String createDate;

        public void setCreateUserId(int createUserId) {
            this.createUserId = createUserId;
        }

        public void setUpdateDate(String updateDate) {
            this.updateDate = updateDate;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setUpdateUserId(int updateUserId) {
            this.updateUserId = updateUserId;
        }

        public void setAttachmentUuid(String attachmentUuid) {
            this.attachmentUuid = attachmentUuid;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setStorageLocation(int storageLocation) {
            this.storageLocation = storageLocation;
        }

        public void setCreateOrganId(int createOrganId) {
            this.createOrganId = createOrganId;
        }

        public void setFileTyle(String fileTyle) {
            this.fileTyle = fileTyle;
        }

        public void setFileSize(int fileSize) {
            this.fileSize = fileSize;
        }

        public void setSizeText(String sizeText) {
            this.sizeText = sizeText;
        }

        public void setFileStatus(String fileStatus) {
            this.fileStatus = fileStatus;
        }

        public void setAttachmentId(int attachmentId) {
            this.attachmentId = attachmentId;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public int getCreateUserId() {
            return createUserId;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        public String getFileName() {
            return fileName;
        }

        public int getUpdateUserId() {
            return updateUserId;
        }

        public String getAttachmentUuid() {
            return attachmentUuid;
        }

        public String getFilePath() {
            return filePath;
        }

        public int getStorageLocation() {
            return storageLocation;
        }

        public int getCreateOrganId() {
            return createOrganId;
        }

        public String getFileTyle() {
            return fileTyle;
        }

        public int getFileSize() {
            return fileSize;
        }

        public String getSizeText() {
            return sizeText;
        }

        public String getFileStatus() {
            return fileStatus;
        }

        public int getAttachmentId() {
            return attachmentId;
        }

        public String getCreateDate() {
            return createDate;
        }
    }
}
