/*
 * Holds the organ list for the selector; each entry carries a checked flag the selector toggles
 * and converts itself into the shared selector person type.
 */
package cn.brilelix.cloudoa.hf.model;

import java.util.List;

/**
 * Organs under the user's unit, offered when the selector picks organs.
 */
public class ContactCategoryItem extends BaseModel {
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String id;
        private String name;
        private int organId;
        private boolean checked;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getOrganId() {
            return organId;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setIsChecked(boolean checked) {
            this.checked = checked;
        }

        /**
         * The name fills both name and organName, userId and unitId become 0 and unitName null, so
         * organ 5 named "Office" maps to organId 5 with organName "Office".
         */
        public SelectorPersonItem.DataEntity toSelectorPerson() {
            return SelectorPersonItem.DataEntity.of(id, name, 0, organId, name, 0, null);
        }
    }
}
