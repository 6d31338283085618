package cn.brilelix.cloudoa.hf.model;

public class LeaderResume extends BaseModel {

    /**
     * The single record; null until setData is called, so readers must check it before use.
     */
    private DataEntity data;
    private String desc;
    private int status;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public DataEntity getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    public class DataEntity {
        /**
         * leaderImg and leaderImgUuid are two separate Strings; neither is derived from the other
         * here.
         */
        private String leaderImg;
        private String leaderImgUuid;
        private String leaderUuid;
        /**
         * createUserId and createOrganId are Strings while updateUserId and leaderId are ints, so
         * ids from the create and update sides need converting before they can be compared.
         */
        private String createUserId;
        /**
         * updateDate and createDate are raw Strings with no parsing or format check.
         */
        private String updateDate;
        /**
         * 0 when never set, as is leaderId.
         */
        private int updateUserId;
        private String createOrganId;
        private int leaderId;
        /**
         * columnUuid, leaderUuid and leaderOrgCode are stored as given, with no check of their
         * format.
         */
        private String columnUuid;
        private String leaderOrgCode;
        private String leaderName;
        private String responsibility;
        private String position;
        /**
         * Held as one String as given; no formatting or length limit is applied here.
         */
        private String leaderResume;
        private String createDate;

        public void setLeaderImg(String leaderImg) {
            this.leaderImg = leaderImg;
        }

        public void setLeaderImgUuid(String leaderImgUuid) {
            this.leaderImgUuid = leaderImgUuid;
        }

        public void setLeaderUuid(String leaderUuid) {
            this.leaderUuid = leaderUuid;
        }

        public void setCreateUserId(String createUserId) {
            this.createUserId = createUserId;
        }

        public void setUpdateDate(String updateDate) {
            this.updateDate = updateDate;
        }

        public void setUpdateUserId(int updateUserId) {
            this.updateUserId = updateUserId;
        }

        public void setCreateOrganId(String createOrganId) {
            this.createOrganId = createOrganId;
        }

        public void setLeaderId(int leaderId) {
            this.leaderId = leaderId;
        }

        public void setColumnUuid(String columnUuid) {
            this.columnUuid = columnUuid;
        }

        public void setLeaderOrgCode(String leaderOrgCode) {
            this.leaderOrgCode = leaderOrgCode;
        }

        public void setLeaderName(String leaderName) {
            this.leaderName = leaderName;
        }

        public void setResponsibility(String responsibility) {
            this.responsibility = responsibility;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public void setLeaderResume(String leaderResume) {
            this.leaderResume = leaderResume;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public String getLeaderImg() {
            return leaderImg;
        }

        public String getLeaderImgUuid() {
            return leaderImgUuid;
        }

        public String getLeaderUuid() {
            return leaderUuid;
        }

        public String getCreateUserId() {
            return createUserId;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        public int getUpdateUserId() {
            return updateUserId;
        }

        public String getCreateOrganId() {
            return createOrganId;
        }

        public int getLeaderId() {
            return leaderId;
        }

        public String getColumnUuid() {
            return columnUuid;
        }

        public String getLeaderOrgCode() {
            return leaderOrgCode;
        }

        public String getLeaderName() {
            return leaderName;
        }

        public String getResponsibility() {
            return responsibility;
        }

        public String getPosition() {
            return position;
        }

        public String getLeaderResume() {
            return leaderResume;
        }

        public String getCreateDate() {
            return createDate;
        }
    }
}
