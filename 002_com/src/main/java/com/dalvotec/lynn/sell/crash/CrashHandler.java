package com.dalvotec.lynn.sell.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.dalvotec.lynn.sell.serial.SerialOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** 
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录错误报告. 
 *
 */  
public final class CrashHandler implements Thread.UncaughtExceptionHandler {  
	
	private static String		tag				= "CrashHandler";
  
    //设备信息键值对   
    private Map deviceInfo = new HashMap(); 
    //日志信息中时间的格式化格式   
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    
    //CrashHandler实例   
    private static CrashHandler instance = new CrashHandler();
    //程序的Context对象   
    private Context context; 
    //系统默认的异常处理（默认情况下，系统会终止当前的异常程序）   
    private Thread.UncaughtExceptionHandler defaultHandler;
    
    private long lastTime;
    
    //该变量的值用于决定出现崩溃后是否执行断开串口的指令
    private boolean skipSerialClose = false;
  
    /** 保证只有一个CrashHandler实例 */  
    private CrashHandler() {  
    }  
  
    /** 获取CrashHandler实例 ,单例模式 */  
    public static CrashHandler getInstance() {  
        return instance;  
    }  
  
     /** 
     * 初始化 
     */  
    public void init(Context context) {  
        this.context = context;  
        //将该类作为系统默认的异常处理器   
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();  
        // Installing itself as the process-wide default means every thread's uncaught exception
        // reaches uncaughtException; the previous handler is kept first so it can still be chained
        // to.
        Thread.setDefaultUncaughtExceptionHandler(this);  
    }  
  
    /** 
     * 当UncaughtException发生时会转入该函数来处理 
     */  
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
    	// Returns false only when ex is null, so a real crash always takes the delayed path below.
    	boolean collected = collectCrashInfo(ex);

		// With nothing collected, control goes straight to the previous handler and this method
		// returns without killing the process itself.
		if (!collected && this.defaultHandler != null) {
			this.defaultHandler.uncaughtException(thread, ex);
			return;
		} else {
			// The three-second pause runs after the log is written and before the previous handler
			// and process kill run.
			try {
				// 延迟3秒杀死进程
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
				Log.e(tag, "error : ", e1);
			}
		}
		
		// The previous handler may end the process itself, in which case killProcess and
		// System.exit below are never reached.
		if (this.defaultHandler != null) {
			this.defaultHandler.uncaughtException(thread, ex);
		}
		
		// Both calls follow so that the process terminates even when there was no previous handler
		// or it returned.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
    }  
  
    /** 
     * 收集程序崩溃的设备信息 
     *  
     * @return  true if handled
     */  
    private boolean collectCrashInfo(Throwable ex) {  
        // A null throwable skips the serial close and the log write.
        if(ex == null) {  
            return false;  
        }
        //在任何异常下都需要执行线路板断开相关任务
        if(!skipSerialClose){
        	// When the singleton is null, the close step is skipped without error.
        	SerialOperation operation = SerialOperation.getInstanceof();  
        	if(null != operation){  
        		operation.closeWaveformOutput();   
        	}  
        }  
          
          
        PackageManager pm = context.getPackageManager();   
        PackageInfo pi;  
        try {  
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);  
            if (pi != null) {  
                String versionName = pi.versionName == null ? "null" : pi.versionName;  
                String versionCode = pi.versionCode + "";  
                deviceInfo.put("versionName", versionName);  
                deviceInfo.put("versionCode", versionCode);  
            }  
        } catch (PackageManager.NameNotFoundException e) {   
            Log.e(tag, "an error occured when collect package info", e);  
        }  
        // Every declared field of Build is read; one whose value is null throws on toString and is
        // only logged, so it leaves no entry.
        Field[] fields = Build.class.getDeclaredFields();  
        for (Field field : fields) {  
            try {  
                field.setAccessible(true);  
                deviceInfo.put(field.getName(), field.get(null).toString());  
                Log.d(tag, field.getName() + " : " + field.get(null));  
            } catch (Exception e) {  
                Log.e(tag, "an error occured when collect crash info", e);  
            }  
        }  
        // deviceInfo is never cleared, so each crash rewrites earlier keys in place rather than
        // adding stale ones.
        saveCrashLog(ex);
        return true;  
    }  
  
    /** 
     * 设置是否执行断开串口的指令
     */  
    public void setSkipSerialClose(boolean value) {  
        // Takes effect for the next crash only; it is read inside collectCrashInfo at crash time.
        this.skipSerialClose = value;  
    }
    
    /** 
     * 收集程序崩溃的设备信息 
     *  
     */  
    private void collectDeviceInfo(Context context) {  
        // Collects the same package and Build fields as collectCrashInfo, but it does not close
        // the serial output or write a log.
        PackageManager pm = context.getPackageManager();   
        PackageInfo pi;  
        try {  
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);  
            if (pi != null) {  
                String versionName = pi.versionName == null ? "null" : pi.versionName;  
                String versionCode = pi.versionCode + "";  
                deviceInfo.put("versionName", versionName);  
                deviceInfo.put("versionCode", versionCode);  
            }  
        } catch (PackageManager.NameNotFoundException e) {   
            Log.e(tag, "an error occured when collect package info", e);  
        }  
        Field[] fields = Build.class.getDeclaredFields();  
        for (Field field : fields) {  
            try {  
                field.setAccessible(true);  
                deviceInfo.put(field.getName(), field.get(null).toString());  
                Log.d(tag, field.getName() + " : " + field.get(null));  
            } catch (Exception e) {  
                Log.e(tag, "an error occured when collect crash info", e);  
            }  
        }  
    }  
  
    /** 
     * 保存日志文件到SD卡中 
     *  
     * @return  The log file's name
     */    
    private String saveCrashLog(Throwable ex) {  
    	String errLog = null;
        StringBuffer sb = new StringBuffer();  
        // HashMap iteration order is unspecified, so key lines appear in no fixed order in the
        // file.
        for (Map.Entry entry : (Set<Map.Entry>) deviceInfo.entrySet()) {  
            String key = (String) entry.getKey();  
            String value = (String) entry.getValue();  
            sb.append(key + "=" + value + "\n");  
        }  
        StringWriter writer = new StringWriter();  
        PrintWriter printWriter = new PrintWriter(writer);  
        ex.printStackTrace(printWriter);  
        Throwable cause = ex.getCause();  
        // Each cause is printed again after the top trace, so nested causes can appear more than
        // once in the log.
        while (cause != null) {  
            cause.printStackTrace(printWriter);  
            cause = cause.getCause();  
        }  
        printWriter.close();  
        String result = writer.toString();  
        sb.append(result);  
        try {  
            long timestamp = System.currentTimeMillis();  
            String time = dateFormat.format(new Date());  
            // For example "crash-20240101120000-1704110400000.log": the formatted local time, then
            // epoch milliseconds, which keeps names distinct even within one second.
            errLog = "crash-" + time + "-" + timestamp        
                    + ".log";       
            // Nothing is written unless external storage is mounted; the name is still returned.
            if (Environment.getExternalStorageState().equals(   
                    Environment.MEDIA_MOUNTED)) {  
            	String path = "/sdcard/LPG/log/";  
                File dir = new File(path);      
                // File.length on a directory does not give the total size of its contents, and
                // delete only removes an empty directory.
                if (dir.exists() && dir.length()>(10*1024*1024)) {      
                	dir.delete();
                } 
                
                dir = new File(path);      
                if (!dir.exists()) {      
                    dir.mkdirs();      
                }      
                // The stream is not closed if write throws; the outer catch only logs.
                FileOutputStream fos = new FileOutputStream(path + errLog);   
                fos.write(sb.toString().getBytes());   
                fos.close();      
            }      
        } catch (Exception e) {      
            Log.e(tag, "an error occured while writing file...", e);   
        }
        // Null only if an exception occurs before the name is built.
        return errLog;
    }
}
