package cn.brilelix.cloudoa.hf.model;

/**
 * The logged-in user, from the checkLogin and switchOrgan replies. organId and unitId are Strings.
 */
public class Person extends BaseModel {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String personName;
        private String organName;
        private String organId;
        private String unitId;

        public String getPersonName() {
            return personName;
        }

        public String getOrganName() {
            return organName;
        }

        public String getOrganId() {
            return organId;
        }

        public String getUnitId() {
            return unitId;
        }
    }
}
