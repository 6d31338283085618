/*
 * Holds tree nodes as Gson builds them: each node carries an id, name, type and icon, user, organ
 * and unit fields, and a checked flag the selector toggles. toSelectorPerson turns a node into the
 * selector's shared person entry.
 */
package cn.brilelix.cloudoa.hf.model;

import java.util.List;

/**
 * Nodes of the organ tree (treeNode/getNodes): organs (id "OrganEO12") and people (type "Person").
 */
public class SelectorInfinitetem extends BaseModel {
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String id;
        private String name;
        private String type;
        private String icon;
        private int userId;
        private int organId;
        private String organName;
        private int unitId;
        private String unitName;
        private boolean checked;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getIcon() {
            return icon;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public SelectorPersonItem.DataEntity toSelectorPerson() {
            // type, icon and checked are not copied, so the result starts unchecked.
            return SelectorPersonItem.DataEntity.of(id, name, userId, organId, organName, unitId, unitName);
        }
    }
}
