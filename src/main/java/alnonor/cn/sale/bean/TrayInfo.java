/*
 * Has the same fields as TrayData, but the bind flag is a boolean that defaults to false, and the
 * class is not Serializable.
 */
package alnonor.cn.sale.bean;

//托盘绑定信息
public class TrayInfo {
    private boolean IsBind;    //绑定标识
    private String Code;
    private String EPC;        //标签编号

    public boolean isBind() {
        return IsBind;
    }

    public void setBind(boolean bind) {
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
