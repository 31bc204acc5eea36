/*
 * Plain holder for a code and an EPCCode, plus a bind flag that starts as true for every new
 * instance until setBind changes it.
 */
package alnonor.cn.sale.bean;

public class Chilt {
    private boolean isBind = true;
    private String Code;
    private String EPCCode;

    public boolean isBind() {
        return isBind;
    }

    public void setBind(boolean bind) {
        isBind = bind;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getEPCCode() {
        return EPCCode;
    }

    public void setEPCCode(String EPCCode) {
        this.EPCCode = EPCCode;
    }
}
