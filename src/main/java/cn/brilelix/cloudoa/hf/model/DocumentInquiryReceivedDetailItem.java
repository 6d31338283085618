/*
 * Models a document page reply as nested Gson classes: data splits into hidden id/value pairs and
 * visible fields. Each field holds its label and shown value, plus its own hidden name/value pairs
 * and its edit elements; a choice element carries options whose text is displayed and whose value
 * is sent.
 */
package cn.brilelix.cloudoa.hf.model;

import java.util.List;

/**
 * A document page (get_document_show): the hidden workflow values and the fields. Each field has a
 * label (name) and a shown value (data); an editable field also lists its edit elements, each
 * posted under its name.
 */
public class DocumentInquiryReceivedDetailItem extends BaseModel {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * Either list is null when its key is absent from the reply, so callers check before
         * iterating.
         */
        private List<HiddenListEntity> hiddenList;
        private List<FieldListEntity> fieldList;

        public List<HiddenListEntity> getHiddenList() {
            return hiddenList;
        }

        public List<FieldListEntity> getFieldList() {
            return fieldList;
        }

        public static class HiddenListEntity {
            private String id;
            private String data;

            public String getId() {
                return id;
            }

            public String getData() {
                return data;
            }
        }

        public static class FieldListEntity {
            private String name;
            private String data;
            /**
             * These pair a name with data like the page's hiddenList, but belong to this one
             * field.
             */
            private List<HiddenElementEntity> hiddenElements;
            private List<EditElementEntity> editElement;

            public String getName() {
                return name;
            }

            public String getData() {
                return data;
            }

            public List<HiddenElementEntity> getHiddenElements() {
                return hiddenElements;
            }

            public List<EditElementEntity> getEditElement() {
                return editElement;
            }

            public static class HiddenElementEntity {
                private String name;
                private String data;

                public String getName() {
                    return name;
                }

                public String getData() {
                    return data;
                }
            }

            /**
             * type is "text", "radio" or "select"; a choice shows each option's text and posts its
             * value.
             */
            public static class EditElementEntity {
                private String type;
                private String name;
                private String data;
                /**
                 * For a choice, the posted string is an option's value and not its text, so
                 * mapping a shown text back to what is sent goes through this list.
                 */
                private List<OptionEntity> options;

                public String getType() {
                    return type;
                }

                public String getName() {
                    return name;
                }

                public String getData() {
                    return data;
                }

                public List<OptionEntity> getOptions() {
                    return options;
                }
            }

            public static class OptionEntity {
                private String text;
                private String value;

                public String getText() {
                    return text;
                }

                public String getValue() {
                    return value;
                }
            }
        }
    }
}
