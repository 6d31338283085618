package cn.brilelix.cloudoa.hf.model;

import java.util.List;

/**
 * People offered by the selector. A DataEntity is also the value type of the selector's chosen-user
 * map, which the other selector models fill through toSelectorPerson().
 */
public class SelectorPersonItem extends BaseModel {
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String id;
        private String name;
        private int userId;
        private int organId;
        private String organName;
        private int unitId;
        private String unitName;
        private boolean checked;

        /**
         * Package-private, so only classes in this model package build entries this way; checked
         * is left false.
         */
        static DataEntity of(String id, String name, int userId, int organId, String organName,
                             int unitId, String unitName) {
            DataEntity person = new DataEntity();
            person.id = id;
            person.name = name;
            person.userId = userId;
            person.organId = organId;
            person.organName = organName;
            person.unitId = unitId;
            person.unitName = unitName;
            return person;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getUserId() {
            return userId;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public DocumentUser toDocumentUser() {
            // checked is not copied, and id, organName and unitName pass through as given, null
            // included.
            DocumentUser user = new DocumentUser();
            user.setId(id);
            user.setName(name);
            // name fills both name and personName, so either reads the same.
            user.setPersonName(name);
            user.setUserId(userId);
            user.setOrganId(organId);
            user.setOrganName(organName);
            user.setUnitId(unitId);
            user.setUnitName(unitName);
            return user;
        }
    }
}
