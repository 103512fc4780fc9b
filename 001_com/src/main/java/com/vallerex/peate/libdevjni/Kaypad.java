package com.vallerex.peate.libdevjni;

import android.content.Context;
import android.os.Build;

import com.dalvotec.lynn.sell.serial.SerialOperation;
import com.dalvotec.lynn.sell.util.DeviceInfo;
import com.dalvotec.lynn.sell.util.LogUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class Kaypad {
	private final String TAG = Kaypad.class.getName();
	
	private final int UIDDATA_LENGTH = 60;
	
	public Kaypad(){
		// The native device is opened only below API 26; from API 26 the identifier comes from
		// getZX_UidData instead.
		if (android.os.Build.VERSION.SDK_INT < 26) {
			DevControl.devOpen();
		}
	}

	/**
	 * Closes the native device only on the same API levels where the constructor opened it.
	 */
	public void release_Kaypad(){
		if (android.os.Build.VERSION.SDK_INT < 26) {
			DevControl.devClose();
		}
	}
	
	/**
	 * Returns a 60-character identifier whose source depends on the product name and API level.
	 */
	public String getUidData() {
		String uuid = null;
		// Products whose name contains "3188" build the identifier from the eMMC CID file rather
		// than the native call.
		if(Build.PRODUCT.contains("3188")){  //兼容3188 获取设备 唯一标识
			// 28 zeros prefix the CID, so a 32-character CID gives exactly 60 characters.
			String uid = "0000000000000000000000000000";
			BufferedReader br = null;
			FileInputStream fr = null;
			InputStreamReader imr = null ;
			String PROPFILE = "/sys/block/mmcblk0/device/cid";
			File file = new File(PROPFILE);
			String emmcUUid = "";
			if (file.exists()) {
				try{
					fr = new FileInputStream(file);
					imr = new InputStreamReader(fr, "utf-8");
					br = new BufferedReader(imr);
					emmcUUid = br.readLine();
				}catch (FileNotFoundException e) {  
					e.printStackTrace();  
				} catch (IOException e) {  
					e.printStackTrace();  
				}finally {

					// Readers are closed outermost first; each close is null-checked because the
					// open can fail partway.
					try {
						if(br!=null) {
							br.close();
						}
						if(imr!=null) {
							imr.close();
						}
						if(fr!=null) {
							fr.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}

			// If the CID file is missing, emmcUUid stays empty and only the 28-zero prefix is
			// concatenated.
			uuid = uid+emmcUUid ;
			uuid=uuid.substring(0, UIDDATA_LENGTH);
			return uuid;
		}else{
			if (Build.VERSION.SDK_INT >= 26) {
				return getZX_UidData();
			}
			// The native value is cut to the first 60 characters to match the other branches.
			uuid=DevControl.uidRead();
			uuid=uuid.substring(0, UIDDATA_LENGTH);

			return uuid;
		}


	}


	/**
	 * 由型号、补零和 IMEI 组成 60 位标识
	 */
	public String getZX_UidData() {
        String model = Build.MODEL;
        String imei = null;
        Context context = SerialOperation.getAppContext();
        // The builder is never used, so the null check on the context is not recorded anywhere.
        new StringBuilder("getZX_UidData ---- context == null ? ").append(context == null);
        LogUtils2.deleteLogFile();
        if (context != null) {
            imei = DeviceInfo.getImei(context, 0);
            LogUtils2.deleteLogFile();
        }
        int modelLength = 0;
        if (model != null) {
            modelLength = model.length();
        }
        LogUtils2.deleteLogFile();
        // Without an IMEI no identifier is built and the caller gets a RuntimeException.
        if (imei != null) {
            try{
                int imeiLength = imei.length();
                StringBuffer buffer = new StringBuffer(60);
                buffer.append(model);
                // Zero count is 60 minus model length minus IMEI length, e.g. 60-8-15 = 37; a
                // negative count adds none, so the result can exceed 60.
                for (int i = 0; i < (60 - modelLength - imeiLength); i++) {
                    buffer.append("0");
                }
                buffer.append(imei);

                return buffer.toString();
            }
            catch(Exception e){
                e.printStackTrace();
                return "";
            }
        } else {
            throw new RuntimeException("read IMEI Error");
        }
    }

}
