/*
 * Produces a 60-character machine UID by one of three routes, chosen from Build.PRODUCT and the
 * SDK level. Products whose name contains 3188 read the MMC cid file, SDK 26 and above use the
 * model plus the IMEI, and all others use DevControl.uidRead. The constructor opens the native
 * device and release_Kaypad closes it, both only below SDK 26, which is the case where the native
 * read is used.
 */
package com.vallerex.peate.libdevjni;

import android.content.Context;
import android.os.Build;

import com.dalvotec.lynn.sell.serial.SerialOperation;
import com.dalvotec.lynn.sell.util.DeviceInfo;
import com.dalvotec.lynn.sell.util.FileLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class Kaypad {
	private final String TAG = Kaypad.class.getName();

	private String m_strPropFile = "/sys/block/mmcblk0/device/cid";
	/**
	 * 28 zeros are placed before the cid line; a 32-character cid line makes exactly 60, and
	 * longer lines are cut to 60.
	 */
	private String m_strUID = "0000000000000000000000000000";

	private final int UIDDATA_LENGTH = 60;

	public String getUidData(){
		String devices = Build.PRODUCT;
		if (devices.contains("3188")) {
			String strUID = "";
			// 读取cid文件
			File cidFile = new File(m_strPropFile);
			FileInputStream inputStream = null;
			InputStreamReader inputStreamReader = null;
			BufferedReader reader = null;
			if (cidFile.exists()) {
				try {
					inputStream = new FileInputStream(cidFile);
					inputStreamReader = new InputStreamReader(inputStream,
							"utf-8");
					reader = new BufferedReader(inputStreamReader);
					// Only the first line is read. An empty file gives null, which concatenates as
					// text and still leaves the string under 60, so it yields an empty result.
					strUID = reader.readLine();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (reader != null) {
							reader.close();
						}
						if (inputStreamReader != null) {
							inputStreamReader.close();
						}
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The 28 zeros are prefixed so the result can be cut to 60 characters; if the file is
			// missing or unreadable, strUID stays empty, and 28 zeros alone are shorter than 60,
			// so no UID can be made and "" is returned.
			strUID = m_strUID + strUID;
			if (strUID.length() < UIDDATA_LENGTH) {
				return "";
			}
			strUID = strUID.substring(0, UIDDATA_LENGTH);
			return strUID;

		} else if (Build.VERSION.SDK_INT >= 26) {
			return getZX_UidData();
		} else {
			String uidData = DevControl.uidRead();
			// substring throws if the native UID is shorter than 60 characters.
			uidData = uidData.substring(0, UIDDATA_LENGTH);
			return uidData;
		}

	}
	
	public Kaypad() {
		/* 打开设备 */
		if (Build.VERSION.SDK_INT < 26){
			DevControl.devOpen();	
		}
	}
	
	public void release_Kaypad() {
		/* 关闭设备 */
		if (Build.VERSION.SDK_INT < 26){
			DevControl.devClose();
		}
	}

	public String getZX_UidData() {
		// 设备型号
		String model = Build.MODEL;

		Context m_Context = SerialOperation.getAppContext();
		new StringBuilder("getZX_UidData ---- context == null ? ")
				.append(m_Context == null);

		FileLogger.deleteTbLog();

		// IMEI
		String strIMEI = null;
		// A missing context leaves the IMEI null, so the method throws instead of returning an ID
		// built from the model alone.
		if (m_Context != null) {
			strIMEI = DeviceInfo.getImei(m_Context, 0);
			FileLogger.deleteTbLog();
		}

		int length_devices = 0;
		if (model != null) {
			length_devices = model.length();
		}
		FileLogger.deleteTbLog();

		String strRet = "";
		StringBuffer strUID = null;

		if (strIMEI != null) {
			try {
				int length_imei = strIMEI.length();

				strUID = new StringBuffer(UIDDATA_LENGTH);
				strUID.append(model);
				// Pads with zeros to 60 in total, as DeviceIdBuilder does; a failure while
				// building is swallowed and the method returns an empty string.
				for (int i = 0; i < (UIDDATA_LENGTH - length_devices - length_imei); ++i) {
					strUID.append("0");
				}
				strUID.append(strIMEI);
				strRet = strUID.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			throw new RuntimeException("read IMEI Error");
		}

		return strRet;
	}
}
