/*
 * Holds one page of an announcement list as Gson builds it: the data object carries the page
 * position, the page count and the items, each with an id, a title, an author and a creation date.
 */
package cn.brilelix.cloudoa.hf.model;

import java.util.List;

/**
 * One page of announcements (get_notice_list).
 */
public class AnnounceThreadItem extends BaseModel {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private int pageIndex;
        private int pageCount;
        /**
         * A reply without this key leaves the list null rather than empty.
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
         * infoId identifies the announcement; createDate stays the reply's string and is not
         * parsed.
         */
        public static class Item {
            private int infoId;
            private String title;
            private String createPersonName;
            private String createDate;

            public int getInfoId() {
                return infoId;
            }

            public String getTitle() {
                return title;
            }

            public String getCreatePersonName() {
                return createPersonName;
            }

            public String getCreateDate() {
                return createDate;
            }
        }
    }
}
