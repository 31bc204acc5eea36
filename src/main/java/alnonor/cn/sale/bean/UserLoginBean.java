/*
 * Holds the fields of a login result: firm identifiers, firm name and type, a token, and the
 * user's id and name. The accessors pass values straight through. FirmType and Firm_Type are two
 * independent fields, so setting one leaves the other unchanged.
 */
package alnonor.cn.sale.bean;

public class UserLoginBean {

    private String FirmGLN;
    private String Token;
    /**
     * FirmId is an int, so it reads 0 when it was never set, while the other fields read null.
     */
    private int FirmId;
    private String FirmName;
    private String FirmType;
    private String Firm_Type;
    private String UserId;
    private String UserName;

    public String getFirmGLN() {
        return FirmGLN;
    }

    public void setFirmGLN(String FirmGLN) {
        this.FirmGLN = FirmGLN;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }

    public int getFirmId() {
        return FirmId;
    }

    public void setFirmId(int FirmId) {
        this.FirmId = FirmId;
    }

    public String getFirmName() {
        return FirmName;
    }

    public void setFirmName(String FirmName) {
        this.FirmName = FirmName;
    }

    public String getFirmType() {
        return FirmType;
    }

    public void setFirmType(String FirmType) {
        this.FirmType = FirmType;
    }

    public String getFirm_Type() {
        return Firm_Type;
    }

    public void setFirm_Type(String Firm_Type) {
        this.Firm_Type = Firm_Type;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }
}
