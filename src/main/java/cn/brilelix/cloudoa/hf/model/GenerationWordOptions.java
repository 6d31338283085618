package cn.brilelix.cloudoa.hf.model;

import java.util.List;

public class GenerationWordOptions extends BaseModel {

    /**
     * Null until setData is called; getData returns this same list reference.
     */
    private List<DataEntity> data;
    private String desc;
    private int status;

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    public static class DataEntity {
        private String text;
        /**
         * Pairs of attrName and attrValue stored as given; a repeated name is neither merged nor
         * rejected.
         */
        private List<CustomizedAttrEntity> customizedAttr;
        private int value;
        /**
         * Read through isIsChecked and written through setIsChecked; false when never set.
         */
        private boolean isChecked;

        public void setText(String text) {
            this.text = text;
        }

        public void setCustomizedAttr(List<CustomizedAttrEntity> customizedAttr) {
            this.customizedAttr = customizedAttr;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public void setIsChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        public String getText() {
            return text;
        }

        public List<CustomizedAttrEntity> getCustomizedAttr() {
            return customizedAttr;
        }

        public int getValue() {
            return value;
        }

        public boolean isIsChecked() {
            return isChecked;
        }

        public static class CustomizedAttrEntity {
            private String attrValue;
            private String attrName;

            public void setAttrValue(String attrValue) {
                this.attrValue = attrValue;
            }

            public void setAttrName(String attrName) {
                this.attrName = attrName;
            }

            public String getAttrValue() {
                return attrValue;
            }

            public String getAttrName() {
                return attrName;
            }
        }
    }
}
