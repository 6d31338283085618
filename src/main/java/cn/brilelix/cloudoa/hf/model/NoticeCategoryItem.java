/*
 * Holds the notice category list as Gson builds it; each entry carries an id, a display title, a
 * code and the number of unread notices in it.
 */
package cn.brilelix.cloudoa.hf.model;

import java.util.List;

/**
 * The notice categories with their unread counts (get_notice).
 */
public class NoticeCategoryItem extends BaseModel {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private List<ListEntity> list;

        public List<ListEntity> getList() {
            return list;
        }

        public static class ListEntity {
            private int id;
            /**
             * unReadNum reads as 0 when the reply leaves the key out.
             */
            private int unReadNum;
            private String title;
            private String code;

            public int getId() {
                return id;
            }

            public int getUnReadNum() {
                return unReadNum;
            }

            public String getTitle() {
                return title;
            }

            public String getCode() {
                return code;
            }
        }
    }
}
