/*
 * Holds the reply's organ list as Gson builds it; each entry pairs an organ name with an int
 * organId, unlike Person's string organId.
 */
package cn.brilelix.cloudoa.hf.model;

import java.util.List;

/**
 * The organs the current user belongs to (getAllPersons4CurrentUser).
 */
public class Persons4CurrentUser extends BaseModel {
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String organName;
        private int organId;

        public String getOrganName() {
            return organName;
        }

        public int getOrganId() {
            return organId;
        }
    }
}
