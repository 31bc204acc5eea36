/*
 * Serializable holder for a Code alongside three related codes: GPSCode, HumitureCode and
 * VideoCode. Each field is a string with a plain getter and setter and no checks, so any field
 * that is never set stays null.
 */
package alnonor.cn.sale.bean;

import java.io.Serializable;

//显示设备状态
public class EquipmentData implements Serializable {

    private String Code;
    private String GPSCode;
    private String HumitureCode;
    private String VideoCode;

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getGPSCode() {
        return GPSCode;
    }

    public void setGPSCode(String GPSCode) {
        this.GPSCode = GPSCode;
    }

    public String getHumitureCode() {
        return HumitureCode;
    }

    public void setHumitureCode(String humitureCode) {
        HumitureCode = humitureCode;
    }

    public String getVideoCode() {
        return VideoCode;
    }

    public void setVideoCode(String videoCode) {
        VideoCode = videoCode;
    }

}
