/*
 * Holds one package record: its identifying codes, firm name, order number and time, product name
 * and capacity, plus a list of Chilt entries. Every field except the list is a string, and the
 * accessors pass values through without copying or checking them.
 */
package alnonor.cn.sale.bean;

import java.util.ArrayList;

public class PackageInfo {
    private ArrayList<Chilt> ChiltList;
    private String Capacity;
    private String Code;
    private String EPCCode;
    private String FirmName;
    private String OrderNumber;
    private String OrderTime;
    private String ProductName;

    public String getFirmName() {
        return FirmName;
    }

    public void setFirmName(String firmName) {
        FirmName = firmName;
    }

    public String getOrderNumber() {
        return OrderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        OrderNumber = orderNumber;
    }

    public String getOrderTime() {
        return OrderTime;
    }

    public void setOrderTime(String orderTime) {
        OrderTime = orderTime;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this object's contents;
     * the list is null until setChiltList is called.
     */
    public ArrayList<Chilt> getChiltList() {
        return ChiltList;
    }

    public void setChiltList(ArrayList<Chilt> chiltList) {
        ChiltList = chiltList;
    }

    public String getCapacity() {
        return Capacity;
    }

    public void setCapacity(String capacity) {
        Capacity = capacity;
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

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }
}
