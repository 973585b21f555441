package tw.com.rensavan.ltn.obj;

/**
 * A member's profile as the sign-up form collects it. gender is "男" or "女"; ageRange and
 * address are entries of the form's age and address lists.
 */
public class MemberInfo {
    private String cellphone;
    private String gender;
    private String ageRange;
    private String address;
    private String shareCode;

    public MemberInfo(String cellphone, String gender, String ageRange, String address, String shareCode) {
        this.cellphone = cellphone;
        this.gender = gender;
        this.ageRange = ageRange;
        this.address = address;
        this.shareCode = shareCode;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getGender() {
        return gender;
    }

    public String getAgeRange() {
        return ageRange;
    }

    public String getAddress() {
        return address;
    }
}
