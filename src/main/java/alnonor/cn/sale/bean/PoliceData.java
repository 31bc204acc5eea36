/*
 * Holds one alarm record for a humiture device: the firm identifier, the real temperature reading,
 * integer low and high thresholds, the alarm text, the times the abnormal state came and was
 * restored, flags for restored and accepted, creation and update times and a monitor count. The
 * accessors pass values through with no checks, so nothing here relates the reading to the
 * thresholds. Times and the reading are kept as strings, the int fields default to 0 and the flags
 * default to false.
 */
package alnonor.cn.sale.bean;

//显示报警状态
public class PoliceData {

    private int Code;
    private String FirmGln;
    private String HumitureCode;
    /**
     * The reading is a string while the thresholds are ints, so a caller must parse it before
     * comparing it with them.
     */
    private String RealTemperature;
    private int LowestTemperatureThreshold;
    private int HighestTemperatureThreshold;
    private String AlarmContent;
    private String AbnormalRestoreTime;
    private String AbnormalComeTime;
    private boolean AbnormalIsRestore;
    private boolean AbnormalIsAccept;
    private String CreateTime;
    private String UpdateTime;
    private int MonitorCount;

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public String getFirmGln() {
        return FirmGln;
    }

    public void setFirmGln(String FirmGln) {
        this.FirmGln = FirmGln;
    }

    public String getHumitureCode() {
        return HumitureCode;
    }

    public void setHumitureCode(String HumitureCode) {
        this.HumitureCode = HumitureCode;
    }

    public String getRealTemperature() {
        return RealTemperature;
    }

    public void setRealTemperature(String RealTemperature) {
        this.RealTemperature = RealTemperature;
    }

    public int getLowestTemperatureThreshold() {
        return LowestTemperatureThreshold;
    }

    public void setLowestTemperatureThreshold(int LowestTemperatureThreshold) {
        this.LowestTemperatureThreshold = LowestTemperatureThreshold;
    }

    public int getHighestTemperatureThreshold() {
        return HighestTemperatureThreshold;
    }

    public void setHighestTemperatureThreshold(int HighestTemperatureThreshold) {
        this.HighestTemperatureThreshold = HighestTemperatureThreshold;
    }

    public String getAlarmContent() {
        return AlarmContent;
    }

    public void setAlarmContent(String AlarmContent) {
        this.AlarmContent = AlarmContent;
    }

    /**
     * The restore time and the restore flag are separate fields that nothing here keeps
     * consistent, so either one can be set without the other.
     */
    public String getAbnormalRestoreTime() {
        return AbnormalRestoreTime;
    }

    public void setAbnormalRestoreTime(String AbnormalRestoreTime) {
        this.AbnormalRestoreTime = AbnormalRestoreTime;
    }

    public String getAbnormalComeTime() {
        return AbnormalComeTime;
    }

    public void setAbnormalComeTime(String AbnormalComeTime) {
        this.AbnormalComeTime = AbnormalComeTime;
    }

    public boolean isAbnormalIsRestore() {
        return AbnormalIsRestore;
    }

    public void setAbnormalIsRestore(boolean AbnormalIsRestore) {
        this.AbnormalIsRestore = AbnormalIsRestore;
    }

    public boolean isAbnormalIsAccept() {
        return AbnormalIsAccept;
    }

    public void setAbnormalIsAccept(boolean AbnormalIsAccept) {
        this.AbnormalIsAccept = AbnormalIsAccept;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(String UpdateTime) {
        this.UpdateTime = UpdateTime;
    }

    public int getMonitorCount() {
        return MonitorCount;
    }

    public void setMonitorCount(int MonitorCount) {
        this.MonitorCount = MonitorCount;
    }

}
