/*
 * Holds the selector's group list as Gson builds it; each entry pairs an int id with a name, and a
 * missing list key leaves data null.
 */
package cn.brilelix.cloudoa.hf.model;

import java.util.List;

/**
 * The address-book groups offered by the selector.
 */
public class SelectorPersonGroupItem extends BaseModel {
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
