/*
 * A read-only holder: no constructor or setter here writes the four fields, so each starts null.
 */
package alnonor.cn.sale.bean;

//轨迹点，数值以文本形式传来
public class TrajectoryBean {

    private String Latitude;
    private String Longitude;
    private String Temperature;
    private String Humidity;

    public String getLatitude() {
        return Latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public String getTemperature() {
        return Temperature;
    }

    public String getHumidity() {
        return Humidity;
    }
}
