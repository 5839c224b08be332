/*
 * Sets up IM storage and messaging, either as the application itself or wrapped around another
 * Application passed to the constructor. onCreate uses the wrapped app's context when one is given
 * and the class's own context otherwise. It then creates the seven IM directories under the app's
 * external "im" folder. initMessaging selects message version 2 and creates the view holder loader
 * instance.
 */
package com.pelrofen.camcard.chat;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader;
import com.pelrofen.tianshu.imhttp.AbstractMessge;

import java.io.File;

public class ImApplication extends Application{
    
    Application app = null;
    
    public static String  defaultPath = "";

    public ImApplication() {
    }
    
    public ImApplication(Application application) {
        app = application;
    }
    
    @Override
    public void onCreate() {
        if (app == null) {
            // super.onCreate runs only when this object is the real application, not a wrapper.
            super.onCreate();
            initDirectories(ImApplication.this); 
        } else {
            initDirectories(app);
        }
        
    }
    
    private void initDirectories(Context context) {
        File cacheDir = context.getExternalFilesDir("im");
        // getExternalFilesDir returns null when external storage is unavailable, and the base path
        // is then set to null.
        Const.setBasePath(cacheDir == null ? null : cacheDir.getAbsolutePath());
        String[] dirs = new String[7];
        dirs[0] = Const.basePath;
        dirs[1] = Const.IM_DATA_DIR;
        dirs[2] = Const.AVATAR_DIR;
        dirs[3] = Const.imOriginalDir;
        dirs[4] = Const.imThumbDir;
        dirs[5] = Const.VOICE_DIR;
        dirs[6] = Const.FILE_DIR;
        for(String dir : dirs) {
            ChatMediaUtils.ensureDirectory(dir);
        }
    }
    
    public void initMessaging(String paramString, boolean paramBoolean) {
        AbstractMessge.setMsgVersion(AbstractMessge.MSG_VERSION_2);
        InfoFlowViewHolderLoader.getInstance(new Handler());
    }
}
