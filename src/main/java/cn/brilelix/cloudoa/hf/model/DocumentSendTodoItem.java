/*
 * Holds one reply made of a status code, a desc text and a single page of to-do records. The page
 * object carries the counters total, pageCount, startNumber, pageIndex and pageSize beside its
 * list of records. Every setter and getter only stores or returns a field, except the String
 * getters of the innermost record class, which each return their field passed through
 * Util.formattedStr instead of the raw value. Both nested classes are inner (non-static), so any
 * code that builds them needs an enclosing instance, as in reply.new DataEntity().
 */
package cn.brilelix.cloudoa.hf.model;

import cn.brilelix.cloudoa.hf.utils.Util;

import java.util.List;

public class DocumentSendTodoItem extends BaseModel {

    /**
     * The one page of results; null until setData is called, so callers must check it before
     * reading the page counters.
     */
    private DataEntity data;
    private String desc;
    private int status;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public DataEntity getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Page wrapper whose counters are stored as given; none is computed from the list, so total or
     * pageCount can differ from what data.size() suggests.
     */
    public class DataEntity {
        private int total;
        private int pageCount;
        private int startNumber;
        /**
         * The records on this page, stored and returned as the same list reference; null when
         * never set.
         */
        private List<Item> data;
        private int pageIndex;
        private int pageSize;

        public void setTotal(int total) {
            this.total = total;
        }

        public void setPageCount(int pageCount) {
            this.pageCount = pageCount;
        }

        public void setStartNumber(int startNumber) {
            this.startNumber = startNumber;
        }

        public void setData(List<Item> data) {
            this.data = data;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getTotal() {
            return total;
        }

        public int getPageCount() {
            return pageCount;
        }

        public int getStartNumber() {
            return startNumber;
        }

        public List<Item> getData() {
            return data;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public int getPageSize() {
            return pageSize;
        }


        /**
         * One to-do record; as an inner class of DataEntity, creating one in code takes a
         * DataEntity instance, e.g. page.new Item().
         */
        public class Item {
            private int recordId;
            private String preAssignee;
            /**
             * Starts as the empty string instead of null, so getDocKind hands Util.formattedStr an
             * empty string when no kind was ever set, while every other String field here starts
             * null.
             */
            private String docKind="";
            private String duedate;
            private String sendDocNum;
            private String arriveDate;
            private String name;
            private String prevName;
            private String title;
            private String createPersonName;
            private int taskId;

            public void setRecordId(int recordId) {
                this.recordId = recordId;
            }

            public void setPreAssignee(String preAssignee) {
                this.preAssignee = preAssignee;
            }

            public void setDocKind(String docKind) {
                this.docKind = docKind;
            }

            public void setDuedate(String duedate) {
                this.duedate = duedate;
            }

            public void setSendDocNum(String sendDocNum) {
                this.sendDocNum = sendDocNum;
            }

            public void setArriveDate(String arriveDate) {
                this.arriveDate = arriveDate;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPrevName(String prevName) {
                this.prevName = prevName;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setCreatePersonName(String createPersonName) {
                this.createPersonName = createPersonName;
            }

            public void setTaskId(int taskId) {
                this.taskId = taskId;
            }

            public int getRecordId() {
                return recordId;
            }

            /**
             * Like every String getter of Item, returns the field through Util.formattedStr, so
             * the result may differ from what the setter was given; only getRecordId and getTaskId
             * return their raw int fields.
             */
            public String getPreAssignee() {
                return Util.formattedStr(preAssignee);
            }

            public String getDocKind() {
                return Util.formattedStr(docKind);
            }

            public String getDuedate() {
                return Util.formattedStr(duedate);
            }

            public String getSendDocNum() {
                return Util.formattedStr(sendDocNum);
            }

            public String getArriveDate() {
                return Util.formattedStr(arriveDate);
            }

            public String getName() {
                return Util.formattedStr(name);
            }

            public String getPrevName() {
                return Util.formattedStr(prevName);
            }

            public String getTitle() {
                return Util.formattedStr(title);
            }

            public String getCreatePersonName() {
                return Util.formattedStr(createPersonName);
            }

            public int getTaskId() {
                return taskId;
            }
        }

    }
}
