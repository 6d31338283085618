package cn.brilelix.cloudoa.hf.model;

/**
 * Attachments of a document. uri is relative to Global.FILE_SERVER; fileSize is shown before unit.
 */
public class DocumentAttachItem extends BaseModel {
    public static class DataEntity {
        private int caseId;
        private String fileName;
        private String fileSize;
        private String unit;
        private String uri;

        public int getCaseId() {
            return caseId;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFileSize() {
            return fileSize;
        }

        public String getUnit() {
            return unit;
        }

        public String getUri() {
            return uri;
        }
    }
}
