/*
 * Declares the contact entry Gson fills, with user id, name, mobile, type and organ and unit
 * names; the outer class has no list field, so the entry type is used on its own.
 */
package cn.brilelix.cloudoa.hf.model;

/**
 * A list of contacts.
 */
public class PersonItem extends BaseModel {
    public static class DataEntity {
        private int userId;
        private String name;
        private String mobile;
        private String type;
        private String organName;
        private String unitName;

        public int getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getType() {
            return type;
        }

        public String getOrganName() {
            return organName;
        }

        public String getUnitName() {
            return unitName;
        }
    }
}
