/*
 * Holds one notice reply as Gson builds it: data carries the title, the creator's person, unit and
 * organ names, the content, the notice type and the attachment list.
 */
package cn.brilelix.cloudoa.hf.model;

import java.util.List;

/**
 * One notice with its attachments (get_notice_show). noticeType 0 is a meeting notice.
 */
public class NoticeItem extends BaseModel {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String title;
        private String createPersonName;
        private String createUnitName;
        private String createOrganName;
        private String content;
        /**
         * A reply without this key reads as 0, which is the meeting value.
         */
        private int noticeType;
        /**
         * Null when the reply lacks the key, so a notice without attachments may give null rather
         * than an empty list.
         */
        private List<AttachsEntity> attachs;

        public String getTitle() {
            return title;
        }

        public String getCreatePersonName() {
            return createPersonName;
        }

        public String getCreateUnitName() {
            return createUnitName;
        }

        public String getCreateOrganName() {
            return createOrganName;
        }

        public String getContent() {
            return content;
        }

        public int getNoticeType() {
            return noticeType;
        }

        public List<AttachsEntity> getAttachs() {
            return attachs;
        }

        /**
         * filePath is relative to Global.FILE_SERVER.
         */
        public static class AttachsEntity {
            private int attachmentId;
            private String fileName;
            /**
             * A long here, unlike the string fileSize of DocumentAttachItem, and no unit comes
             * with it.
             */
            private long fileSize;
            private String filePath;

            public int getAttachmentId() {
                return attachmentId;
            }

            public String getFileName() {
                return fileName;
            }

            public long getFileSize() {
                return fileSize;
            }

            public String getFilePath() {
                return filePath;
            }
        }
    }
}
