/*
 * Installs one process-wide handler for uncaught exceptions that, on a crash, closes the serial
 * waveform output, gathers the app version and Build fields into a map, and writes them with the
 * stack trace to a timestamped log file on external storage. It then hands the exception to the
 * previously installed handler and kills the process. init must be called with a context first,
 * since the package lookup uses it. A null throwable skips the logging.
 */
package com.dalvotec.lynn.sell.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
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

public final class CrashHandler implements Thread.UncaughtExceptionHandler
{
    private static String tag = "CrashHandler";
    /**
     * Created eagerly at class load; the private constructor makes getInstance the only way to
     * obtain it.
     */
    private static CrashHandler instance = new CrashHandler();
    private Context context;
    /**
     * Handler that was the default before init; when not null it receives each crash after this
     * one has logged it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Keys are field names and values their string form; entries from earlier collections are
     * overwritten by name rather than cleared.
     */
    private Map deviceInfo = new HashMap();
    /**
     * Produces a fourteen-digit year-to-second stamp for crash file names.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private long lastCrashTime;
    /**
     * When set true through setHandlingCrash, crash handling skips closing the waveform output.
     */
    private boolean handlingCrash = false;
    
    private CrashHandler() {}
    
    public static CrashHandler getInstance()
    {
        return instance;
    }
    
    public final void init(Context context)
    {
        this.context = context;
        // A second init keeps the handler that the first one found, so it never chains to itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this)
            this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // From here on every thread without its own handler reports to this object.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    
    @Override
    public final void uncaughtException(Thread thread, Throwable ex)
    {
        // handled stays true for any non-null throwable, so only a null throwable with a previous
        // handler present is handed straight on without delay or kill.
        boolean handled = true;
        if (ex == null)
        {
            handled = false;
        }
        else
        {
            SerialOperation operation;
            // Closing is skipped when handlingCrash is set or getInstanceof returns null.
            if (!this.handlingCrash && (operation = SerialOperation.getInstanceof()) != null)
            {
                operation.closeWaveformOutput();
            }
            // Version and device fields are gathered first so they head the saved log.
            this.collectPackageInfo(this.context);
            this.saveCrashLog(ex);
        }
        
        if (!handled && this.defaultHandler != null)
        {
            this.defaultHandler.uncaughtException(thread, ex);
            return;
        }
        
        try
        {
            // Waits 3000 ms after the log is written before passing the crash on; an interruption
            // only logs and continues.
            Thread.sleep(3000L);
        }
        catch (InterruptedException e)
        {
            Log.e(tag, "error : ", e);
        }
        
        if (this.defaultHandler != null)
        {
            this.defaultHandler.uncaughtException(thread, ex);
        }
        
        // Kills the process after the previous handler returns, with System.exit(1) following for
        // the case where the kill call returns.
        Process.killProcess(Process.myPid());
        System.exit(1);
    }
    
    @SuppressWarnings("unused")
    private boolean collectCrashInfo(Throwable ex)
    {
        if (ex == null)
        {
            return false;
        }
        
        if (!this.handlingCrash)
        {
            SerialOperation operation = SerialOperation.getInstanceof();
            if (operation != null)
            {
                operation.closeWaveformOutput();
            }
        }
        
        try
        {
            Context ctx = this.context;
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 1);
            if (pi != null)
            {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = new StringBuilder().append(pi.versionCode).toString();
                this.deviceInfo.put("versionName", versionName);
                this.deviceInfo.put("versionCode", versionCode);
            }
        }
        catch (NameNotFoundException e)
        {
            Log.e(tag, "an error occured when collect package info", e);
        }
        
        for (Field field : Build.class.getDeclaredFields())
        {
            try
            {
                field.setAccessible(true);
                this.deviceInfo.put(field.getName(), field.get(null).toString());
                Log.d(tag, new StringBuilder().append(field.getName()).append(" : ").append(field.get(null)).toString());
            }
            catch (Exception e)
            {
                Log.e(tag, "an error occured when collect crash info", e);
            }
        }
        
        this.saveCrashLog(ex);
        
        return true;
    }
    
    public final void setHandlingCrash(boolean handlingCrash)
    {
        this.handlingCrash = handlingCrash;
    }
    
    private void collectPackageInfo(Context ctx)
    {
        try
        {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 1);
            if (pi != null)
            {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = new StringBuilder().append(pi.versionCode).toString();
                this.deviceInfo.put("versionName", versionName);
                this.deviceInfo.put("versionCode", versionCode);
            }
        }
        catch (NameNotFoundException e)
        {
            Log.e(tag, "an error occured when collect package info", e);
        }
        
        // Reads every field declared on Build by reflection; a field whose read fails, including a
        // null value hitting toString, is logged and skipped without stopping the loop.
        for (Field field : Build.class.getDeclaredFields())
        {
            try
            {
                field.setAccessible(true);
                this.deviceInfo.put(field.getName(), field.get(null).toString());
                Log.d(tag, new StringBuilder().append(field.getName()).append(" : ").append(field.get(null)).toString());
            }
            catch (Exception e)
            {
                Log.e(tag, "an error occured when collect crash info", e);
            }
        }
    }
    
    private String saveCrashLog(Throwable ex)
    {
        // Log text is the map as key=value lines, then the stack trace, then each cause printed
        // again on its own.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry entry : (Set<Map.Entry>) this.deviceInfo.entrySet())
        {
            // The casts hold because only String keys and values are ever put in the map.
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            sb.append(new StringBuilder().append(key).append("=").append(value).append("\n").toString());
        }
        
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();
        for (; cause != null; cause = cause.getCause())
        {
            cause.printStackTrace(pw);
        }
        pw.close();
        
        String result = writer.toString();
        sb.append(result);
        
        String fileName = null;
        try
        {
            long timestamp = System.currentTimeMillis();
            String time = this.dateFormat.format(new Date());
            // File names take the form crash-<stamp>-<epoch ms>.log, so two crashes in the same
            // second still get distinct names unless they share a millisecond.
            fileName = new StringBuilder().append("crash-").append(time).append("-").append(timestamp).append(".log").toString();
            // Nothing is written unless external storage reports mounted, yet the built file name
            // is still returned.
            if (Environment.getExternalStorageState().equals("mounted"))
            {
                String path = "/sdcard/LPG/log/";
                File log = new File(path);
                // Once the logs in the directory add up to more than 10485760 bytes (10 MB), they
                // are all deleted.
                File[] logs = log.listFiles();
                long size = 0;
                for (int i = 0; logs != null && i < logs.length; i++)
                {
                    size += logs[i].length();
                }
                // Old logs are removed before the new one is written, so the current crash's file
                // is kept.
                if (log.exists() && size > 10485760L)
                {
                    for (File old : logs)
                    {
                        old.delete();
                    }
                }
                
                File dir = new File(path);
                if (!dir.exists())
                {
                    dir.mkdirs();
                }
                
                // The stream is closed by try-with-resources, and getBytes uses the platform
                // default charset.
                try (FileOutputStream fos = new FileOutputStream(new StringBuilder().append(path).append(fileName).toString()))
                {
                    fos.write(sb.toString().getBytes());
                }
            }
        }
        catch (Exception e)
        {
            // Any failure here is logged and swallowed, so a crash while writing the log does not
            // replace the original exception.
            Log.e(tag, "an error occured while writing file...", e);
        }
        
        return fileName;
    }
}
