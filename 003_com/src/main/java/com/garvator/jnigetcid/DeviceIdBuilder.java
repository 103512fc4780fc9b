/*
 * Builds a 60-character device ID from the phone model, zero padding and the IMEI, and falls back
 * to the native getcid() if building the string throws.
 */
package com.garvator.jnigetcid;

import android.content.Context;
import android.os.Build;

import com.dalvotec.lynn.sell.serial.SerialOperation;
import com.dalvotec.lynn.sell.util.DeviceInfo;

public final class DeviceIdBuilder {

    private int length;

    private static String buildCid(){

        //设备型号
        String model =  Build.MODEL;

        Context inst = SerialOperation.getAppContext();

        //IMEI
        String IMEI = null;
        // Without an app context the IMEI stays null, and the method throws below.
        if ( inst != null ){
            IMEI = DeviceInfo.getImei(inst,0);
        }

        int length_devices = 0;
        if ( model != null ) {
            length_devices = model.length( );
        }

        int length_imei = 0;


        String strUID = "";

        if ( IMEI != null ) {
            try {
                //IMEI号的长度
                length_imei = IMEI.length( );
                StringBuffer stringBuffer = new StringBuffer( 60 );
                stringBuffer.append( model );
                // Zeros fill the gap to 60, so a 10-character model with a 15-character IMEI gets
                // 35 zeros; if the two already reach 60, no zeros are added and the result can be
                // longer.
                for ( int i = 0; i < ( 60 - length_devices - length_imei ); ++i )
                {
                    stringBuffer.append( "0" );
                }
                stringBuffer.append(IMEI);
                strUID = stringBuffer.toString();
            } catch (Exception e){
                e.printStackTrace();
               return  MainActivity.getcid();
            }
        }else {
            throw new RuntimeException("read IMEI Error");
        }
        return strUID;
    }

}
