/*
 * Describes the next workflow steps a document may take, as Gson builds them from the reply: each
 * step carries its name, participation and transact settings, several boolean options and the
 * handlers offered for it. A handler converts into the selector's person type through
 * toSelectorPerson, and a step's default transact value can be replaced after parsing through the
 * step's one setter.
 */
package cn.brilelix.cloudoa.hf.model;

import java.util.List;

/**
 * The activities a document may move to next (getNextActivities), each with its preset handlers.
 */
public class DocumentDealNextActivities extends BaseModel {
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String elementId;
        private String name;
        private String participation;
        private String defaultTransact;
        private String transactScope;
        private boolean canPeriodicAgent;
        private boolean isLimit;
        private boolean canAgent;
        private boolean isEndActivity;
        private boolean hasTransact;
        /**
         * Null when the reply has no handlePersons key, since Gson leaves absent lists unset.
         */
        private List<PersonsEntity> handlePersons;

        public String getElementId() {
            return elementId;
        }

        public String getName() {
            return name;
        }

        public String getParticipation() {
            return participation;
        }

        public String getDefaultTransact() {
            return defaultTransact;
        }

        public void setDefaultTransact(String defaultTransact) {
            this.defaultTransact = defaultTransact;
        }

        public String getTransactScope() {
            return transactScope;
        }

        public boolean isCanPeriodicAgent() {
            return canPeriodicAgent;
        }

        public boolean isIsLimit() {
            return isLimit;
        }

        public boolean isCanAgent() {
            return canAgent;
        }

        public boolean isIsEndActivity() {
            return isEndActivity;
        }

        public boolean isHasTransact() {
            return hasTransact;
        }

        public List<PersonsEntity> getHandlePersons() {
            return handlePersons;
        }

        /**
         * organId and unitId are Strings, as in Person.
         */
        public static class PersonsEntity {
            private String personName;
            private int userId;
            private String organId;
            private String unitId;
            /**
             * Set through setIsChecked; toSelectorPerson does not carry it over.
             */
            private boolean isChecked;

            public String getPersonName() {
                return personName;
            }

            public int getUserId() {
                return userId;
            }

            public String getOrganId() {
                return organId;
            }

            public String getUnitId() {
                return unitId;
            }

            public void setIsChecked(boolean isChecked) {
                this.isChecked = isChecked;
            }

            public SelectorPersonItem.DataEntity toSelectorPerson() {
                // organId and unitId must hold decimal integers: "12" becomes 12, while a null or
                // non-numeric value makes Integer.parseInt throw NumberFormatException. id,
                // organName and unitName are left null.
                return SelectorPersonItem.DataEntity.of(null, personName, userId,
                        Integer.parseInt(organId), null, Integer.parseInt(unitId), null);
            }
        }
    }
}
