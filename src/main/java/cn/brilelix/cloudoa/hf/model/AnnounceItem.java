/*
 * Holds one announcement reply, which Gson fills reflectively; the title, content and author name
 * sit in the nested data object and are read through getters.
 */
package cn.brilelix.cloudoa.hf.model;

/**
 * One announcement (get_notice_show).
 */
public class AnnounceItem extends BaseModel {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String title;
        private String content;
        private String createPersonName;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCreatePersonName() {
            return createPersonName;
        }
    }
}
