/*
 * A read-only holder for an order's number, type, date and status; nothing in this class writes
 * the fields, so each starts null.
 */
package alnonor.cn.sale.bean;

//单据列表项
public class UnFinshedOrderBean {

    private String OrderNumber;
    private String OrderType;
    private String Date;
    private String OrderStatus;

    public String getOrderNumber() {
        return OrderNumber;
    }

    public String getOrderType() {
        return OrderType;
    }

    public String getDate() {
        return Date;
    }

    public String getOrderStatus() {
        return OrderStatus;
    }
}
