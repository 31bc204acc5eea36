/*
 * Serializable tray record with a Code, an EPC and an integer bind field. isBind returns that int,
 * not a boolean, and the field defaults to 0.
 */
package alnonor.cn.sale.bean;

import java.io.Serializable;

//托盘绑定信息
public class TrayData implements Serializable {
    private String Code;
    private String EPC;
    private int IsBind;

    public int isBind() {
        return IsBind;
    }

    public void setBind(int bind) {
        IsBind = bind;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getEPC() {
        return EPC;
    }

    public void setEPC(String EPC) {
        this.EPC = EPC;
    }
}
