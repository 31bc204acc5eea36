/*
 * Holds a scan data string and an int number as public fields.
 */
package garnotix;

public class BaseData {
    public String scanData;
    public int number;
}
