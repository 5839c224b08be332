/*
 * Keeps message feedback as text lines in a per-account file. The file is named after the current
 * account uid, or "noaccount@default" when no user is logged in. Appending adds one line per
 * feedback, the check tells whether either file has content, reading copies a named file to a
 * stream, and deleting removes both files. Every method is static synchronized on the class, and
 * the inner blocks lock the same monitor, so these calls never interleave.
 */
package com.pelrofen.tmpmsg.robot;

import android.app.Application;
import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;

/**反馈msgid到文件中的管理类
 * */
public class FeedbackFileManager {

    /**
     * Feedback with an empty MsgId is dropped. Example: the files dir "/a/b/files" resolves to
     * "/a/<packageBase>/files".
     */
    public static synchronized void appendFeedbackEntry(Application app,MsgFeedbackEntity feedback,boolean noLogin){
        Util.info("FeedbackFileManager", "append entity.MsgId="+feedback.MsgId+"  "+feedback.Operation + " entity.SubType=" + feedback.SubType);
        if(TextUtils.isEmpty(feedback.MsgId)){
            return;
        }
        if(TextUtils.isEmpty(feedback.MsgId)){
            return;
        }
        synchronized (FeedbackFileManager.class) {
            // hasFeedbackFile derives its directory from getFilesDir too, so both paths must
            // resolve to the same directory for that check to see these files.
            String packageName = app.getFilesDir().getParentFile().getParent() + File.separator +
                    ((BcrApplication)app).getPackageBase() +"/files";
            // This default name is used when noLogin is true; otherwise the current account uid is
            // used.
            String fileName = "noaccount@default";
            if(!noLogin){
                fileName = ((BcrApplication)app).getCurrentAccount().getUid();

            }
            Util.info("FeedbackFileManager", "fileName="+fileName);
            File file = new File(packageName+File.separator+fileName);
            // If the file cannot be created, the failure is only printed, and opening the writer
            // below then fails inside its own catch.
            if(!file.exists()){
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            BufferedWriter writer =null;
            try {
                // Append mode makes lines pile up until deleteFeedbackFiles removes the file.
                writer = new BufferedWriter(new FileWriter(file,true));
                writer.append(feedback.MsgId);
                writer.append(" ");
                writer.append(feedback.MsgType);
                writer.append(" ");
                writer.append(feedback.Operation);
                // Each line has three or four space-separated fields. Example: "m1 5 read\r\n", or
                // "m1 5 read 2\r\n" when SubType is set.
                if (!TextUtils.isEmpty(feedback.SubType)) {
                    writer.append(" ");
                    writer.append(feedback.SubType);
                }
                writer.append("\r\n");
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }finally{
                Util.closeQuietly(writer);
            }
        }
    }
    
    /**
     * Returns true if either the account file or the not-logged-in file exists and is non-empty.
     * An existing empty file counts as having no feedback.
     */
    public synchronized static boolean hasFeedbackFile(Application app){
        String packageName = app.getFilesDir().getParentFile().getParent() + File.separator +
                ((BcrApplication)app).getPackageBase() +"/files";
        
        String accountFileName = ((BcrApplication)app.getApplicationContext()).getCurrentAccount().getUid();
        File accountFile = new File( packageName + File.separator + accountFileName);
        if(accountFile.exists() && accountFile.length()>0){
            return true;
        }
        
        File notLoginFile = new File( packageName + File.separator + "noaccount@default");
        if(notLoginFile.exists() && notLoginFile.length()>0){
            return true;
        }
        return false;
    }
    
    /**
     * Deletes both the current account's file and the not-logged-in file; files kept for other
     * account uids stay in place.
     */
    public synchronized static void deleteFeedbackFiles(Application app){
        Util.info("FeedbackFileManager", "delete");
        synchronized (FeedbackFileManager.class) {
            String packageName = app.getFilesDir().getParentFile().getParent() + File.separator +
                    ((BcrApplication)app).getPackageBase() +"/files";
            String fileName = ((BcrApplication)app).getCurrentAccount().getUid();
            
            File accountFile = new File(packageName+File.separator+fileName);
            
            if(accountFile.exists()){
                accountFile.delete();
            }
            

            File notLoginFile = new File(packageName+File.separator+"noaccount@default");
            if(notLoginFile.exists()){
                notLoginFile.delete();
            }
        }
    }
    
    /**读取相关文件
     */
    public synchronized static boolean readFeedbackFile(Application app,OutputStream os,String fileName){
            // Copies the named file in the feedback directory into os without closing it, and
            // returns true only if the whole copy finished. A missing file returns false without
            // writing anything.
            Util.info("FeedbackFileManager", "read");
        synchronized (FeedbackFileManager.class) {
            boolean result = false;
            String packageName = app.getFilesDir().getParentFile().getParent() + File.separator +
                    ((BcrApplication)app).getPackageBase() +"/files";
            File file = new File(packageName + File.separator + fileName);
            
            FileInputStream is =null;
            if(file.exists()){
                Util.info("FeedbackFileManager", "read file="+file.exists());
                try {
                    is = new FileInputStream(file);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while((len=is.read(buffer))!=-1){
                        os.write(buffer,0,len);
                    }
                    os.flush();
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }finally{
                    Util.closeQuietly(is);
                }
            }else{
                result = false;
            }
            return result;
        }
    }
}
