/*
 * Holds one page of an address-book group as Gson builds it: data carries the page position, the
 * page count and the entries, each with an id, a name, a contact type, organ and unit names and a
 * mobile number.
 */
package cn.brilelix.cloudoa.hf.model;

import java.util.List;

/**
 * One page of the entries of an address-book group.
 */
public class PersonGroupItem extends BaseModel {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private int pageIndex;
        private int pageCount;
        /**
         * Null when the reply lacks the key; the page fields then stay 0.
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

        public static class Item {
            private int id;
            private String name;
            /**
             * contactType is a string here, while PersonItem names the matching field type.
             */
            private String contactType;
            private String organName;
            private String unitName;
            private String mobile;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getContactType() {
                return contactType;
            }

            public String getOrganName() {
                return organName;
            }

            public String getUnitName() {
                return unitName;
            }

            public String getMobile() {
                return mobile;
            }
        }
    }
}
