/*
 * Background thread that captures this process's logcat output into logcat.log in the external
 * cache directory and keeps the previous run's file as dump.log. initWithActivity must be called
 * before start: it records the activity and PID, builds the logcat command and resolves both file
 * paths. run then copies logcat.log to dump.log, reopens logcat.log, spawns logcat and writes each
 * non-empty line that contains the PID. Other threads steer the loop through two volatile flags:
 * clearLogFile asks run to truncate the file at the next line, and stopLogs ends the loop.
 */
package org.cocos2dx.cpp.utils;

import android.app.Activity;

import h6.a_2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;

public class LogDumpHelper extends Thread {
    private static LogDumpHelper instance = null;
    private static String TAG = "LogDumpHelper";
    private Activity mActivity;
    private String mPID;
    private BufferedReader mReader = null;
    private volatile boolean mRunning = true;
    String cmds = null;
    private FileOutputStream out = null;
    private File mFile;
    private File mDumpFile;
    private Process logcatProc;
    private String mLogFilePath = "";
    private String mDumpFilePath = "";
    private volatile boolean mClear = false;
    private boolean mCopyState = true;

    /**
     * Copies the whole of source over dest in a single transferFrom covering source's size; a
     * missing source leaves dest untouched, so dump.log keeps what it held before.
     */
    private void copyFileUsingFileChannels(File source, File dest)
            throws IOException {
        if(!source.exists()) return;
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inputChannel = new FileInputStream(source).getChannel();
            outputChannel = new FileOutputStream(dest).getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } finally {
            inputChannel.close();
            outputChannel.close();
        }
    }
    private void deleteDumpFile(){
        if(mDumpFile.exists()){
            mDumpFile.delete();
            System.out.println("删除DumpFile成功");
        }
    }
    /**
     * Lazily creates the single instance; because it is a Thread, that instance can be started
     * only once.
     */
    public static LogDumpHelper getInstance() {
        if (instance == null) {
            instance = new LogDumpHelper();
        }
        return instance;
    }

    /**
     * Only raises a flag; the truncation happens inside run when the next non-empty line arrives,
     * so nothing changes while logcat is quiet.
     */
    public void clearLogFile() {
        a_2.j_3.d(TAG, "clearLogFile");
        mClear = true;
    }

    /**
     * Nulls out after closing so run stops writing until createLogFile opens a new stream; a close
     * failure is printed and the field is still cleared.
     */
    public void closeLogFile(){
        if(out!=null) {
            try {
                out.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            out = null;
        }
    }
    /**
     * FileOutputStream opens logcat.log in overwrite mode, which truncates it; if opening fails,
     * out stays null and run just skips writing.
     */
    public void createLogFile(){
        try {
            String dir = mActivity.getExternalCacheDir().getPath();
            a_2.j_3.d(TAG, "dir:" + dir);
            mFile = new File(dir, "logcat.log");
            mLogFilePath = mFile.getPath();
            a_2.j_3.d(TAG, "mLogFilePath:" + mLogFilePath);

            out = new FileOutputStream(mFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Deletes logcat.log without touching out; any exception, including a null external cache
     * directory, is printed and swallowed.
     */
    public void deleteLogFile() {
        a_2.j_3.d(TAG, "deleteLogFile");
        // 删除文件
        String dir;
        try {
            dir = mActivity.getExternalCacheDir().getPath();
            a_2.j_3.d(TAG, "dir:" + dir);

            File file = new File(dir, "logcat.log");
            file.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initWithActivity(Activity activity) {
        mActivity = activity;
        // 获取pid
        mPID = String.valueOf(android.os.Process.myPid());

        // 设置过滤方式
        String filter = "grep \"(" + mPID + ")\"";
        cmds = "logcat" + " " + filter;

        //获取cacheDir路径
        String dir = mActivity.getExternalCacheDir().getPath();
        a_2.j_3.d(TAG, "CacheDir:" + dir);
        // mFile and mDumpFile must be set here before run starts, because run's first step copies
        // mFile onto mDumpFile.
        mFile = new File(dir, "logcat.log");
        mLogFilePath = mFile.getPath();
        a_2.j_3.d(TAG, "mLogFilePath:" + dir);

        mDumpFile = new File(dir,"dump.log");
        mDumpFilePath = mDumpFile.getPath();
        a_2.j_3.d(TAG, "mDumpFilePath:" + dir);
    }

    @Override
    public void run() {
        try {
            //在启动的时候，把上次的logcat.log复制为dump.log
            copyFileUsingFileChannels(mFile, mDumpFile);
            // Reopening truncates logcat.log, which is why the copy to dump.log has to come first.
            createLogFile();
            logcatProc = Runtime.getRuntime().exec(cmds);
            // Lines are read through a 1024-character buffer until logcat's output ends or
            // stopLogs clears mRunning.
            mReader = new BufferedReader(new InputStreamReader(
                    logcatProc.getInputStream()), 1024);
            String line = null;
            while (mRunning && (line = mReader.readLine()) != null) {
                // mRunning is checked again after readLine because a stop can arrive while
                // readLine is blocked; the line read at that moment is dropped.
                if (!mRunning) {
                    break;
                }
                if (line.length() == 0) {
                    continue;
                }

                // A pending clearLogFile request is handled here on the logging thread: closing
                // and reopening truncates logcat.log before the current line is written.
                if(mClear){
                    closeLogFile();
                    createLogFile();
                    mClear = false;
                }

                // A line is kept only if its text contains the PID string; for example, with mPID
                // "1234" any line mentioning 1234 is written, and a newline is added back because
                // readLine strips it.
                if (out != null && line.contains(mPID)) {
                    out.write((line + "\n").getBytes());
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Cleanup runs after a normal end, a stop or an error: the logcat process is
            // destroyed, then the reader and the file are closed and their fields nulled.
            if (logcatProc != null) {
                logcatProc.destroy();
                logcatProc = null;
            }
            if (mReader != null) {
                try {
                    mReader.close();
                    mReader = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            closeLogFile();
        }
    }

    /**
     * Returns dump.log, the copy of the previous logcat.log made at the start of run, not the file
     * being written now; getLogFilePath gives that live file.
     */
    public File getLogFile() {
        return mDumpFile;
    }

    public String getLogFilePath() {
        return mLogFilePath;
    }

    /**
     * The loop ends only once the next line arrives, since readLine may still be blocked when this
     * flag is cleared.
     */
    public void stopLogs() {
        mRunning = false;
    }

}
