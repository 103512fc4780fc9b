package com.vallerex.peate.libdevjni;

import android.content.Context;
import android.os.Build;

import com.dalvotec.lynn.sell.serial.SerialOperation;
import com.dalvotec.lynn.sell.util.DeviceInfoUtil;
import com.dalvotec.lynn.sell.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class Kaypad {
    private final String TAG = Kaypad.class.getName();
    private	 String	m_strPropFile  = "/sys/block/mmcblk0/device/cid";

    private	 String	m_strUID	   = "0000000000000000000000000000";
    private final int UIDDATA_LENGTH =  60;

    /**
     * Same build check as the static loader, so devOpen is only called where the library was
     * loaded.
     */
    public Kaypad() {
    	if (Build.PRODUCT.contains("3188") || Build.VERSION.SDK_INT == 23)
        DevControl.devOpen();
    }

	public void release_Kaypad() {
		if (Build.PRODUCT.contains("3188") || Build.VERSION.SDK_INT == 23)
			DevControl.devClose();
	}
	
	/**
	 * Returns a 60-character UID on 3188 builds and SDK 23-25; on 26+ the length depends on model
	 * and IMEI; below 23 it returns an empty string.
	 */
	public String getUidData()
	{
		if (Build.PRODUCT.contains("3188")) {
			String  sCardData = "";
			File file = new File(m_strPropFile);
	    	FileInputStream reader = null;
	    	InputStreamReader inputReader = null;
	    	BufferedReader breader = null;
	    	if (file.exists()){
	    		try {
	    			reader = new FileInputStream(file);
	    			inputReader= new InputStreamReader(reader, "utf-8");
	    			breader = new  BufferedReader(inputReader);
	    			// readLine returns null on an empty file, and concatenation then appends the
	    			// text "null".
	    			sCardData = breader.readLine();
	    		} catch (FileNotFoundException e) {
	    			e.printStackTrace();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		} finally{
	    			try {
	        			if (breader !=null) breader.close();
	    				if (inputReader !=null) inputReader.close();
	    				if (reader !=null) reader.close();
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    			}
	    		}
	    	}

			// The 28-character zero prefix plus the card data must reach 60 characters, or
			// substring throws StringIndexOutOfBoundsException; e.g. 32 characters of data gives
			// exactly 60.
			return (m_strUID + sCardData).substring(0,UIDDATA_LENGTH);
    	}
    	else if (Build.VERSION.SDK_INT >= 26) {
    		return getZX_UidData();
		}
    	else if (Build.VERSION.SDK_INT >= 23)
    		return DevControl.uidRead()
    			.substring(0,UIDDATA_LENGTH);
    	else{
			System.out.println("Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
			return "";
		}
	}

	/**
	 * Builds model + zero padding + IMEI, e.g. an 8-character model and 15-digit IMEI get 37 zeros
	 * for 60 total.
	 */
	public String getZX_UidData() {
		String model = Build.MODEL;

		// 通过Context读IMEI
		final Context context = SerialOperation.getContext();

		LogUtil.logToFile(TAG, "getZX_UidData ---- context == null ? " + (context == null));

		String strImei = null;

		if (context != null) {
			strImei = DeviceInfoUtil.getImei(context, 0);
			LogUtil.logToFile(TAG, "getZX_UidData ---- strImei = " + strImei);
		}

		int modelLen = 0;
		if (model != null)
			modelLen = model.length();

		LogUtil.logToFile(TAG, "getZX_UidData strImei = " + strImei);

		if (strImei != null) {
			try {
				int imeiLen = strImei.length();
				StringBuffer sb = new StringBuffer(UIDDATA_LENGTH);

				// A null model appends the text "null" while modelLen stays 0, so the result is
				// four characters over.
				sb.append(model);
				// If model and IMEI together exceed 60, no padding is added and the result is
				// longer than 60.
				for (int i = 0; i < (UIDDATA_LENGTH - modelLen - imeiLen); ++i) {
					sb.append("0");
				}
				sb.append(strImei);

				return sb.toString();
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		} else throw new RuntimeException("read IMEI Error");
		return "";
	}
}
