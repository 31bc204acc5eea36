/*
 * Base screen for a handheld device that reads barcodes from a serial scanner and reads, writes
 * and inventories RFID tags through a U6 module. onCreate opens the module's serial port, looks up
 * the device for model "BH", powers it on and records its serial settings. It then picks a comm
 * mode from the Android release and calls the subclass's initView. Scanned barcodes come in
 * through a Handler, and tag reads and inventory results come through ResponseHandler callbacks.
 * Both are passed to abstract hooks that subclasses implement. onDestroy and onClickExit power the
 * device off and close whichever comm mode status selected.
 */
package com.zenvomex.asiasofti.u6demo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.zenvomex.asiasofti.u6demo.R;
import com.garnotix.Loger;

import synodex.activity.SetAndSaveActivity;
import synodex.entry.Device;
import synodex.model.DeviceModel;
import synodex.model.DeviceModelImp;

import garnotix.BaseData;
import garnotix.io.service.IOManager;
import garnotix.io.service.SoundManager;

import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import u6.model.ResponseHandler;
import u6.model.Tag;
import u6.operation.IUSeries;
import u6.operation.U6Series;
import u6.rfid.manager.Manager;
import u6.rfid.utils.DataTools;
import u6.utils.StringTool;
import u6.utils.Tools;

public abstract class BaseScannerRfidActivity extends Activity {
	private String moduleName = "U6";// U6模块
	private Context mContext;// 上下文对象
	private IUSeries mUSeries;// 操作实例
	private String packageName;// 包名
	private String activityName;// 类名
	/**
	 * EPC selector passed to tag read/write calls; it is set just before each call.
	 */
	private byte[] EPC;
	/**
	 * btMemBank, btWordAdd, btWordCnt and btAryPassWord are reset and refilled by dataHandle
	 * before each tag read or write.
	 */
	private byte btMemBank;// 数据区参数
	private byte btWordAdd;// 起始地址参数
	private byte btWordCnt;// 数据长度参数
	private byte[] btAryPassWord;// 访问密码参数
	/**
	 * Reused by read_RFID_list: cleared and refilled on each successful inventory, so subclasses
	 * receive the same list instance each time.
	 */
	private List<String> codes=new ArrayList<String>();
	/**
	 * Distinct scanned values with a hit count, kept by puts.
	 */
	public List<BaseData> scanDatas=new ArrayList<BaseData>();
	/**
	 * Set by jumpToConfigurationTool so onDestroy skips endWork.
	 */
	private boolean isJumpExit;// 是否跳掉退出
	public static final int MSG_GOTBARCODE = 0;
	private String barCode=null;
	public static SoundManager mSoundManager = new SoundManager();
	/**
	 * Comm mode: 1 when the release is "5.1.1", otherwise 0. It picks InitComm/DeInitComm versus
	 * the "A" variants.
	 */
	private int status = 0;
	private String model = "BH";
	private DeviceModelImp deviceModel;
	private Device device;
	//串口路径
	public static String serialPortPath;
	//波特率
	public static int baudRate;
	private Manager manager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mContext = this;
        packageName = getPackageName();
        activityName = getClass().getName();
		U6Series.setContext(mContext);
		mUSeries = U6Series.getInstance();
		// A non-zero code means the port could not be opened, so the configuration screen is shown
		// instead.
		u6.model.Message resultMessage = mUSeries.openSerialPort(moduleName);
		if (resultMessage.getCode() != 0) {
			jumpToConfigurationTool();
		} else {
			deviceModel = new DeviceModel(BaseScannerRfidActivity.this);
			device = deviceModel.getDeviceFromModel(model);
            // No device is configured for this model, so the settings screen is opened and this
            // screen closes without calling initView.
            if(device == null){
            	checkedInfo();
            	finish();
            }else{
            // Only "4.0.3" and "5.1.1" power the device on here; any other release leaves status
            // at 0 and the serial fields unset.
            if("4.0.3".equals(Build.VERSION.RELEASE)) {
                    //判断当前API是否为ICS,是则执行下面代码，否则执行else语句
               if(device!=null){
             device.powerOn();
             serialPortPath = device.getSerialPort();
             baudRate = device.getBaudRate();
               }
               status = 0;
            }   else if ("5.1.1".equals(Build.VERSION.RELEASE)){
                if(device!=null){
             device.powerOn();
             serialPortPath = device.getSerialPort();
             baudRate = device.getBaudRate();
                }
                status = 1;
            }         
            mSoundManager.initSounds(this);
			// Runs only after a successful port open and device lookup, so subclasses can assume
			// the device is ready.
			this.initView(savedInstanceState);
            }
		}
		
	}
    protected abstract void initView(Bundle savedInstanceState);
    /**
     * Starts the barcode comm channel and routes its messages to handler. It must follow onCreate,
     * which sets status.
     */
    protected void goSacnner() {
        switch (status) {
            case 0:
                IOManager.INSTANCE.InitComm(handler);
                Toast.makeText(getApplicationContext(), getResources()
                                .getText(R.string.serialport_open), Toast.LENGTH_LONG)
                        .show();
                break;
            case 1:
                IOManager.INSTANCE.InitCommA(handler);
                Toast.makeText(getApplicationContext(), getResources()
                                .getText(R.string.serialport_open), Toast.LENGTH_LONG)
                        .show();
                break;
        }
    }

    /**
     * Counterpart of goSacnner; uses the same status to pick the matching de-init call.
     */
    protected void closeScanner() {
        switch (status) {
            case 0:
                IOManager.INSTANCE.DeInitComm();
                Toast.makeText(getApplicationContext(), getResources()
                                .getText(R.string.serialport_close), Toast.LENGTH_LONG)
                        .show();
                break;
            case 1:
                IOManager.INSTANCE.DeInitCommA();
                Toast.makeText(getApplicationContext(), getResources()
                                .getText(R.string.serialport_close), Toast.LENGTH_LONG)
                        .show();
                break;
        }
    }

	/**
	 * Launches the settings screen with this model and the caller's package/class names,
	 * presumably so it can return here.
	 */
	private void checkedInfo(){
		Intent intent = new Intent();
		intent.putExtra("modelName", model);
		intent.putExtra("packageName", packageName);
		intent.putExtra("activityName", activityName);
		intent.setClass(BaseScannerRfidActivity.this, SetAndSaveActivity.class);
		startActivity(intent);
	}
	
	//获取条码
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GOTBARCODE:
				byte[] ret = (byte[]) msg.obj;
			
				try {
					// If decoding threw, barCode keeps its previous value (null before the first
					// scan), and that value is still passed on.
					barCode = new String(ret, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.i("zq", "code:" + barCode);
				getScannerCode(barCode);
				// The sound plays after the subclass hook, once per received message.
				mSoundManager.playSound();		
				break;
			default:
				break;
			}
		}
	};
	 
	protected abstract void getScannerCode(String barCode);
    //字符串转Ascii码
	
	 public static String stringToAscii(String value)  
	    {  
	        // Joins each char's numeric code with commas and no trailing comma, e.g. "AB" gives
	        // "65,66". An empty string gives "".
	        StringBuffer sbu = new StringBuffer();  
	        char[] chars = value.toCharArray();
	        for (int i = 0; i < chars.length; i++) {  
	            if(i != chars.length - 1)  
                {  
                    sbu.append((int)chars[i]).append(",");  
                }  
	            else {  
                    sbu.append((int)chars[i]);  
	            }  
	        }  
	        return sbu.toString();  
	    }  
    //获取rfid卡号
	 protected abstract void getRFIDCode(String rfid);	
	 protected abstract void getRFID_Codes(List<String> rfidcodes);
	
	@Override
	protected void onResume() {
		// The super.onResume call comes first on both branches, so the Activity contract holds
		// even when jumping away.
		u6.model.Message resultMessage = mUSeries.modulePowerOn(moduleName);
		if (resultMessage.getCode() != 0) {
			super.onResume();
			jumpToConfigurationTool();
		} else {

	        Loger.disk_log("onResume","onResume","M10_1D");	  
	        // Powers the device back on each time the screen resumes and refreshes the shared
	        // serial path and baud rate.
	        if (status == 0) {
             if (device != null) {
                 device.powerOn();
                 serialPortPath = device.getSerialPort();
                 baudRate = device.getBaudRate();
             }
         } else if (status == 1) {
             if (device != null) {
                 device.powerOn();
                 serialPortPath = device.getSerialPort();
                 baudRate = device.getBaudRate();
             }
         } 
          super.onResume();
		}
		
		
	}
	  
	/**
	 * Counts a value: the first equal scanData gets number+1, otherwise a new entry starts at 1.
	 * For example, scanning "A", "B", "A" gives A=2, B=1.
	 */
	private void puts(String val){
		boolean found=false;
		for(int i=0;i<scanDatas.size();i++){
			if(val.equals(scanDatas.get(i).scanData)){
				scanDatas.get(i).number++;
				found=true;
				break;
			}
		}
		if(!found){
			BaseData data=new BaseData();
			data.number=1;
			data.scanData=val;
			scanDatas.add(data);
		}
		String txt="";
		String cot="";
		// Walks backwards, so the newest entry comes first, one per line.
		for(int i=scanDatas.size()-1;i>=0;i--){
			txt+=scanDatas.get(i).scanData.trim()+"\n";
			cot+=scanDatas.get(i).number+"\n";
		}
	}
	// 退出系统
	public void onClickExit(View view) {
		// Finishes only when a device exists; with no device the button does nothing.
		if (status == 0) {
			if(device!=null){
				device.powerOff();
				IOManager.INSTANCE.DeInitComm();
				finish();
			}
		} else if (status == 1) {
			if(device!=null){
				device.powerOff();
				IOManager.INSTANCE.DeInitCommA();
				finish();
			}
		}
		
	}
	@Override
	protected void onDestroy() {
		// After a jump to the configuration tool the port never opened, so module power-off and
		// port close are skipped.
		if (!isJumpExit){
			endWork();
		}
		if (status == 0) {
			if(device!=null){
				device.powerOff();
				IOManager.INSTANCE.DeInitComm();
				finish();
			}
		} else if (status == 1) {
			if(device!=null){
				device.powerOff();
				IOManager.INSTANCE.DeInitCommA();
				finish();
			}
		}
		super.onDestroy();
	}
	
	/**
	 * Writes the whole string and closes the stream. Errors are only printed, so callers never see
	 * a failure.
	 */
	private static void writeFile(String fileName, String writestr) {
        try {
            FileOutputStream fout = new FileOutputStream(fileName);
            byte[] bytes = writestr.getBytes();
            fout.write(bytes);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Every key press is logged to disk before being handled.
        Loger.disk_log("onkeydown" ,""+keyCode,"M10_1D");
          switch(keyCode){
          case 80:
        		// Key 80 sets GPIO 907 as an output driven low and GPIO 909 high. onKeyUp sets
        		// both high again.
        		writeFile("/sys/class/gpio/gpio907/direction", "out");          
        		writeFile("/sys/class/gpio/gpio907/value", "0");
        		writeFile("/sys/class/gpio/gpio909/value", "1");
          	Log.i("123456789", "键值是:"+keyCode);
          	// falls through to finish()
          case KeyEvent.KEYCODE_BACK:
        	  finish();
    		break;
          }
        // Returning false lets the system also handle the key after this code runs.
        return false;  
    }  
    @Override  
    public boolean onKeyUp(int keyCode, KeyEvent event) { 
          switch(keyCode){ 
          case 80:
                writeFile("/sys/class/gpio/gpio907/value", "1");
                writeFile("/sys/class/gpio/gpio909/value", "1");
                break ;       
          }  
          // All key-up events are reported as consumed, including keys not handled here.
          return true;  
    } 
	// 跳转到配置提示工具
	private void jumpToConfigurationTool() {
		// Must be set before finish so onDestroy sees it.
		isJumpExit = true;
		Intent intent = new Intent();
		intent.putExtra("modelName", moduleName);
		intent.putExtra("packageName", packageName);
		intent.putExtra("activityName", activityName);
		intent.setClass(BaseScannerRfidActivity.this, SetAndSaveActivity.class);
		startActivity(intent);
		finish();
	}
	// 结束工作
	private void endWork() {
		// Powers the module down before closing its serial port, the reverse of the open order in
		// onCreate and onResume.
		mUSeries.modulePowerOff(moduleName);
		mUSeries.closeSerialPort();
	}
	protected void readRfid() {
        // Fills bank, start address and password; this must happen before btWordCnt is set,
        // because dataHandle resets it to 0.
        dataHandle();
        try {
            // Six words are read. The check below rejects zero or negative counts via the unsigned
            // byte value.
            btWordCnt = (byte) Integer.parseInt("6");
        } catch (Exception e) {
            Tools.playFailureMedia();
            Toast.makeText(mContext, getResources().getString(R.string.param_data_len_error),Toast.LENGTH_SHORT).show();
            return;
        }
        if ((btWordCnt & 0xFF) <= 0) {
            Tools.playFailureMedia();
            Toast.makeText(mContext, getResources().getString(R.string.param_data_len_error),Toast.LENGTH_SHORT).show();
            return;
        }
        String epcSelectedString = "cancel";
        if (epcSelectedString.equalsIgnoreCase("cancel")) {
            // Because the literal is "cancel", EPC becomes that word's bytes and is passed to the
            // module as the selector.
            EPC = epcSelectedString.getBytes();
        } else {
            EPC = DataTools.HexString2Bytes(epcSelectedString);
        }
        u6.model.Message msg = mUSeries.readTagMemory(EPC, btMemBank, btWordCnt,btWordAdd, btAryPassWord);
        if (msg.getCode() == 0) {// 成功的情况
            Tools.playSuccessMedia();
            String data = msg.getResult();
            // Each word is 4 hex characters, so 6 words need 24. For example, a 30-char result is
            // cut to its last 24 characters before reaching getRFIDCode; shorter results skip the
            // hook but still show success.
            if (data.length() >= btWordCnt * 4) {
                data = data.substring(data.length() - btWordCnt * 4);
               getRFIDCode(data);
            }
            Toast.makeText(mContext, getResources().getText(R.string.Read_Tag_Successful),Toast.LENGTH_SHORT).show();
        } else {// 失败的情况
            Tools.playFailureMedia();
            Toast.makeText(mContext,getResources().getText(R.string.read_fail) + msg.getMessage(), Toast.LENGTH_SHORT).show();
        }
	}
	protected void writeRfid(String data) {
		byte[] btAryData;
        dataHandle();

        try {
            // Splits the text into 2-char hex pairs and converts them to bytes. For example, 24
            // hex chars gives 12 bytes, which is 6 words and matches btWordCnt.
            String[] result = StringTool.stringToStringArray(data.toUpperCase(), 2);
            btAryData = StringTool.stringArrayToByteArray(result,result.length);
            btWordCnt = (byte) Integer.parseInt("6");

            Log.i("toolsdebug", "btAryData长度  " + btAryData.length + "   btWordCnt " + btWordCnt);

            // An odd byte count or a word count other than 6 is rejected. For example, 20 hex
            // chars gives 10 bytes, which is 5 words, so the write is refused.
            if (btAryData.length % 2 != 0 || btWordCnt != btAryData.length / 2) {
                Toast.makeText(mContext,getResources().getString(R.string.param_data_len_error),Toast.LENGTH_SHORT).show();
                Tools.playFailureMedia();
                return;
            }
        } catch (Exception e) {
            Tools.playFailureMedia();
            Toast.makeText(mContext,getResources().getString(R.string.param_data_error),Toast.LENGTH_SHORT).show();
            return;
        }
        if (btAryData == null || btAryData.length <= 0) {
            Tools.playFailureMedia();
            Toast.makeText(mContext,getResources().getString(R.string.param_data_error),Toast.LENGTH_SHORT).show();
            return;
        }
        // dataHandle leaves the password null if its parsing failed, so this check stops the write
        // then.
        if (btAryPassWord == null || btAryPassWord.length < 4) {
            Tools.playFailureMedia();
            Toast.makeText(mContext,getResources().getString(R.string.param_password_error),Toast.LENGTH_SHORT).show();
            return;
        }
        String epcSelectedString = "cancel";
        if (epcSelectedString.equalsIgnoreCase("cancel")) {
            EPC = epcSelectedString.getBytes();
        } else {
            EPC = DataTools.HexString2Bytes(epcSelectedString);
        }
        u6.model.Message msg = mUSeries.writeTagMemory(EPC,btMemBank, btWordCnt, btWordAdd, btAryData, btAryPassWord);
        if (msg.getCode() == 0) {// 成功的情况
            Tools.playSuccessMedia();
            Toast.makeText(mContext,getResources().getString(R.string.Write_Tag_Successful),Toast.LENGTH_SHORT).show();
        } else {// 失败的情况
            Tools.playFailureMedia();
            Toast.makeText(mContext, getResources().getString(R.string.Write_Tag_Failure) + msg.getMessage(),Toast.LENGTH_SHORT).show();
        }
		
	}
	/**
	 * Fixed parameters for both read and write: bank 1, word address 2 and a 4-byte access
	 * password built from 8 hex chars.
	 */
	private void dataHandle() {
        btMemBank = 0;
        btWordAdd = 0;
        btWordCnt = 0;
        btAryPassWord = null;
       btMemBank = 1;
        try {
            btWordAdd = (byte) Integer.parseInt("2");
        } catch (Exception e) {
            Tools.playFailureMedia();
            Toast.makeText(mContext,getResources().getString(R.string.param_start_addr_error),Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            String[] arytem = StringTool.stringToStringArray("00000000", 2);
            btAryPassWord = StringTool.stringArrayToByteArray(arytem,4);
        } catch (Exception e) {
            Tools.playFailureMedia();
            Toast.makeText(mContext,getResources().getString(R.string.param_password_error),Toast.LENGTH_SHORT).show();
        }
	}
	
	
	public void read_RFID_list(){
		// Single-shot inventory: the first success stops inventory and hands the EPCs to the
		// subclass.
		mUSeries.startInventory(new ResponseHandler(){
			@Override
			public void onSuccess(String msg, Object data, byte[] parameters) {
				super.onSuccess(msg, data, parameters);
				 stopInventory();
				 Log.i("see", Thread.currentThread().getName());
				List<Tag> resieveTags = (List<Tag>) data;			
				// Null or empty results leave codes and the hooks untouched.
				if(resieveTags!=null&&resieveTags.size()>0){
					codes.clear();
					for(int x=0;x< resieveTags.size();x++){
						Log.i("see", resieveTags.get(x).epc);
						codes.add(resieveTags.get(x).epc);
					}
                        // The first tag's EPC goes to the single-code hook and all EPCs go to the
                        // list hook.
                        getRFIDCode(resieveTags.get(0).epc);
						getRFID_Codes(codes);
				     }
			}

			@Override
			public void onFailure(String msg) {
				super.onFailure(msg);
			}
		});
	}  
	
	//连续盘存
	  public void startInventory(){
      	// Continuous inventory: results are only logged, and it keeps running until stopInventory
      	// is called.
      	mUSeries.startInventory(new ResponseHandler(){

  			@Override
  			public void onSuccess(String msg, Object data, byte[] parameters) {
  				super.onSuccess(msg, data, parameters);
  				List<Tag> resieveTags = (List<Tag>) data;	  			
  					for(int x=0;x< resieveTags.size();x++){
  						Log.i("see", resieveTags.get(x).epc);
  					}
  				
  			}

  			@Override
  			public void onFailure(String msg) {
  				super.onFailure(msg);
  			}
      	});
      }  
	
    //停止盘存
    public void stopInventory(){
    	mUSeries.stopInventory();
    }
	
}
