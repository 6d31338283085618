package cn.brilelix.cloudoa.hf.model;

import cn.brilelix.cloudoa.hf.utils.CloudOALog;

import org.json.JSONObject;

public class DocumentUser {
    private String id;
    private String name;
    private String personName;
    private int userId;
    private int personId;
    private int organId;
    private String organName;
    private int unitId;
    private String unitName;
    private String dn;
    private String platformCode;
    /**
     * Defaults to the text false; toString appends it without quotes, so an unset value appears as
     * the JSON boolean false.
     */
    private String isExternalPerson = "false";


    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setOrganId(int organId) {
        this.organId = organId;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public void setIsExternalPerson(String isExternalPerson) {
        this.isExternalPerson = isExternalPerson;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPersonName() {
        return personName;
    }

    public int getUserId() {
        return userId;
    }

    public int getPersonId() {
        return personId;
    }

    public int getOrganId() {
        return organId;
    }

    public String getOrganName() {
        return organName;
    }

    public int getUnitId() {
        return unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getDn() {
        return dn;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public String getIsExternalPerson() {
        return isExternalPerson;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // The id key is written only when id is set; every later key is always written, even when
        // its value is null.
        if (id!=null){
            sb.append("\"id\":").append(toJsonString(id)).append(",");
        }
        // name and personId are not written, and mobile is always the literal null. For example
        // userId 7 and unitId 0 give "userId":7,"unitId":null, and a null unitName gives
        // "unitName":null because append writes the null reference as that text.
        sb.append("\"personName\":").append(toJsonString(personName)).append(",")
                .append("\"userId\":").append(toJsonString(userId)).append(",")
                .append("\"unitId\":").append(toJsonString(unitId)).append(",")
                .append("\"unitName\":").append(toJsonString(unitName)).append(",")
                .append("\"organId\":").append(toJsonString(organId)).append(",")
                .append("\"organName\":").append(toJsonString(organName)).append(",")
                .append("\"mobile\":").append("null").append(",")
                .append("\"platformCode\":").append(toJsonString(platformCode)).append(",")
                .append("\"dn\":").append(toJsonString(dn)).append(",")
                .append("\"externalPerson\":").append(isExternalPerson).append("}");
        return sb.toString();
    }

    /**
     * A null input returns a null reference, which StringBuilder.append writes as the text null.
     * Any other value is written as a quoted and escaped JSON string. Every value is also passed
     * to CloudOALog.v.
     */
    static String toJsonString(String str) {
        CloudOALog.v(str);
        return str == null ? null : JSONObject.quote(str);
    }

    /**
     * Zero, which is also what any unset int field holds, is written as the bare word null, and
     * any other number as its decimal digits without quotes, e.g. -3 gives -3. The number is
     * logged first, like the String overload.
     */
    static String toJsonString(int number) {
        CloudOALog.v(number + "");
        return number == 0 ? "null" : number + "";
    }


}
