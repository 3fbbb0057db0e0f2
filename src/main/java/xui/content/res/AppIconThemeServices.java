/*
 * Binder service that resolves app icon requests to PNG entries inside a theme zip and answers
 * with "zipPath;entryPath;density". The constructor opens the theme zip on a background thread,
 * taking the path from system settings or from the config XML. That thread loads the icon-name
 * remapping table, marks the service ready and registers a theme-change receiver. Broadcasts go
 * through postMessage and mHandler: an idle service starts a switch and later parses the new zip
 * on a worker thread, while broadcasts that arrive mid-switch are retried every 200 ms. mIsReady
 * gates all lookups, mZipFileLock guards the zip and mIconMapLock guards the name map.
 */
package xui.content.res;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;

public class AppIconThemeServices extends IAppIconThemeService.Stub{

    private static final String LOG_CLASS_NAME = "AppIconThemeServices";
    
    public static final String SERVICE_NAME = "AppIconThemeServices";
    
    /**
     * Separates the fields of every returned string: zip path, entry path inside the zip, then
     * density.
     */
    public static final String SPLIT = ";";
    private static final String THEME_CONFIG_PATH = "/system/etc/xui_theme_config.xml";
    private static final String ICON_MAP_PATH_STRING = "/system/etc/icons.xml";
    private static final String KEY_THEME_PATH = "XUI_LAUNCHER_THEME_PATH";
    private static final String KEY_THEME_ID = "XUI_LAUNCHER_THEME_ID";
    private static final String THEME_LAUNCHER_DO_ACTION = "com.xui.launcher.CHANGETHEME";
    
    /**
     * While mIsReady is false both lookup methods return null; it is false from construction until
     * the first load and during each switch.
     */
    private Object mIsReadyLock = new Object();
    private boolean mIsReady = false;
    
    /**
     * Maps a requested icon name to the PNG base name actually stored in the zip, filled from
     * icons.xml.
     */
    private Map<String, String> mIconMap = new HashMap<String, String>();
    private Object mIconMapLock = new Object();
    
    private Context mContext;
    
    /**
     * Stays -1 until the first load, then is set to elapsedRealtime after each icon map parse, so
     * clients can compare it to detect a reload.
     */
    private long mTimeStamp = -1;
    /**
     * Zip path prefixed to every result; it is written without a lock.
     */
    private String mPath;
    private CachedZipFile mZipFile;
    private Object mZipFileLock = new Object();
    private static final int sDefaultDensity = DisplayMetrics.DENSITY_DEVICE;
    /**
     * Computed once from the device density, for example 480 gives 480, 640, 320, 240, 160, 120,
     * 0, which is the order buckets are probed.
     */
    private static final int[] sOptimalDensities = ThemeDensityUtils.getOptimalDensityOrder(sDefaultDensity);

    private final int MSG_SWITCH_THEME = 10000;
    private final int MSG_PARSE_THEME = 10001;
    /**
     * Retry interval for theme-change requests that arrive during a switch.
     */
    private final int MSG_DELAY_TIME = 200; 
    /**
     * Base copy delay in milliseconds, also added once per whole megabyte of theme file.
     */
    private final int MIN_CP_THEME_TIME = 300;
    /**
     * Read and set in postMessage, cleared on worker threads; no lock guards it.
     */
    private boolean mIsSwitching = false;    
    /**
     * The no-argument Handler binds to the looper of the constructing thread; both message kinds
     * carry the theme path and change flag in their Bundle.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {  
            final Bundle msgData = msg.getData();
            final String themePath = msgData.getString("path");
            final boolean themeChange = msgData.getBoolean("change");
            switch (msg.what) {
                case MSG_SWITCH_THEME:
                    // A retry re-enters postMessage, which either reschedules again or starts the
                    // switch if the previous one has finished.
                    postMessage(themePath, themeChange);
                    break;
                case MSG_PARSE_THEME:
                    // Opening and indexing the zip runs on its own thread rather than the
                    // handler's.
                    new Thread(new Runnable() {
                        public void run() {
                            handleThemeChange(themePath, themeChange);
                        }
                    }, "themeChangeThread").start();                  
                    break;
                default:
                    break;
            }
        }
    };

    public AppIconThemeServices(Context context) {
        mContext = context;
        // The constructor returns at once; lookups return null until openIconResource marks the
        // service ready.
        new Thread(new Runnable() {
            public void run() {
               openIconResource();
            }
        }, "preWork").start();
    }

    private void setIsReadyState(boolean isReady) {
        synchronized (mIsReadyLock) {
            mIsReady = isReady;
        }
    }
    
    private boolean isReady() {
        synchronized (mIsReadyLock) {
            return mIsReady;
        }
    }
    
    private final void updateThemesMap(Map<String, String> newMap) {
        synchronized (mIconMapLock) {
            // Clear and refill happen under the same lock readers use, so a reader sees either the
            // old map or the new one.
            mIconMap.clear();
            mIconMap.putAll(newMap);
        }
    }
    
    private final String getMapFileName(final String name) {
        synchronized (mIconMapLock) {
            String newName = mIconMap.get(name);
            if (newName != null) {
                return newName;
            }
            // Names with no mapping pass through unchanged.
            return name;
        }
    }

    @Override
    public String getThemeIconInfo(final String inPackageName, final String inResourcePath) {
        XuiAppIconThemeLog.log_debug(LOG_CLASS_NAME, "getThemeIconInfo", "inPackageName = " + inPackageName);
        // Both inputs are lowercased, so package "com.Foo.App" with "res/drawable/Icon.png"
        // becomes the name "com_foo_app__icon". That name is then probed as
        // res/drawable-xxhdpi/com_foo_app__icon.png and so on, giving for example
        // "<zip>;res/drawable-xxhdpi/com_foo_app__icon.png;480".
        if (!isReady()) {
            return null;
        }
        String inPName = inPackageName;
        String inRPath = inResourcePath;
        if (inPName != null) {
            inPName = inPName.toLowerCase();
        }
        if (inRPath != null) {
            inRPath = inRPath.toLowerCase();
        }
        
        String path = getThemeFileInner(inPName, inRPath);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return mPath + SPLIT + path;
    }

    @Override
    public String getThemeIconInfoByFileName(String fileName) {
        XuiAppIconThemeLog.log_debug(LOG_CLASS_NAME, "getThemeIconInfo", "fileName = " + fileName);
        if (!isReady()) {
            return null;
        }
        String path = null;
        try {
            // Unlike getThemeIconInfo, the given name is used as is, without lowercasing or
            // package prefix, before remapping.
            fileName = getMapFileName(fileName);
            fileName = fileName + ".png";
            
            ZipEntry zipEntry = null;
            for (int i = 0; i < sOptimalDensities.length; i++) {
                String densitySuffix = ThemeDensityUtils.getDensitySuffix(sOptimalDensities[i]);
                String name = "res/drawable" + densitySuffix + "/" +fileName; 
                // The lock is taken per probe, so a theme switch can replace the zip between
                // probes; a zip that has been cleared ends the lookup with null.
                synchronized (mZipFileLock) {
                    if (mZipFile == null) {
                        return null;
                    }
                    zipEntry = mZipFile.getEntry(name);
                }
                if (zipEntry != null) {
                    // The matched density is appended so the caller knows which bucket the file
                    // came from.
                    path = name + SPLIT + sOptimalDensities[i];
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
       
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return mPath + SPLIT + path;
    }

    private String getThemeFileInner(final String inPackageName, final String inResourcePath) {
        synchronized (mZipFileLock) {
            if (mZipFile == null) {
                return null;
            }
        }
        // Both the package name and the resource path are required.
        if (TextUtils.isEmpty(inResourcePath) || TextUtils.isEmpty(inPackageName)) {
            return null;
        }
     
        try {
            // With no slash, lastIndexOf gives -1, so the whole path is treated as the file name.
            int indexSplit = inResourcePath.lastIndexOf("/") + 1;
            if (indexSplit == -1) {
                return null;
            }
        
            StringBuffer nameBuf = new StringBuffer(inResourcePath.substring(indexSplit));
            // The name is cut at its first dot, so "icon.9.png" becomes "icon"; a name with no dot
            // yields null.
            indexSplit = nameBuf.indexOf(".");
            if (indexSplit == -1) {
                return null;
            }
            nameBuf.replace(indexSplit, nameBuf.length(), "");
            // Dots in the package become underscores, joined to the icon name by a double
            // underscore.
            nameBuf.insert(0, inPackageName.replace(".", "_") + "__");

            String fileName = nameBuf.toString();
            fileName = getMapFileName(fileName);
            fileName = fileName + ".png";
            
            int outDensity = 0;
            ZipEntry zipEntry = null;
            String filePath = null;
            for (int i = 0; i < sOptimalDensities.length; i++) {
                String densitySuffix = ThemeDensityUtils.getDensitySuffix(sOptimalDensities[i]);
                String name = "res/drawable" + densitySuffix + "/" +fileName; 
                synchronized (mZipFileLock) {
                    if (mZipFile == null) {
                        return null;
                    }
                    zipEntry = mZipFile.getEntry(name);
                }
                if (zipEntry != null) {
                    filePath = name;
                    outDensity = sOptimalDensities[i];
                    break;
                }
            }
            // Null when no density bucket holds the file.
            if (filePath != null) {
                return filePath + SPLIT + outDensity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    
    private void registerThemeChangedReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(THEME_LAUNCHER_DO_ACTION);
        // Only senders holding CHANGE_CONFIGURATION can deliver the broadcast.
        mContext.registerReceiver(mThemeCenterReceiver, filter, Manifest.permission.CHANGE_CONFIGURATION, null);
    }
    
    private final BroadcastReceiver mThemeCenterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            XuiAppIconThemeLog.log_debug(LOG_CLASS_NAME, "mThemeCenterReceiver", "onReceive action = " + action);
            final String themePath = intent.getStringExtra("CHANGE_THEME_PATH");
            XuiAppIconThemeLog.log_debug(LOG_CLASS_NAME, "mThemeCenterReceiver", "onReceive themePath = " + themePath);
            // A missing change flag counts as false, meaning the zip path is resolved again from
            // settings instead of the fixed copied file.
            final boolean themeChange = intent.getBooleanExtra("IS_CHANGE_THEME", false);
            XuiAppIconThemeLog.log_debug(LOG_CLASS_NAME, "mThemeCenterReceiver", "onReceive themeChange = " + themeChange);           
            if (TextUtils.isEmpty(themePath)) {
                return;
            }
            postMessage(themePath, themeChange);
        }
    };
    
    private void startThemeChangeService(boolean start) {
        if (start) {
            // Writes the init control property to start or stop the cpthemeicon service.
            SystemProperties.set("ctl.start", "cpthemeicon");
        } else {
            SystemProperties.set("ctl.stop", "cpthemeicon");
        }
    }
    
    private long getCopyDelayTime(String themePath) {
        File file = new File(themePath);
        double size = 0.0;
        long time = MIN_CP_THEME_TIME;      
        if (file.exists()) {         
            size = file.length()/1024.0/1024.0;
        }               
        // The size is truncated to whole megabytes: 4.7 MB gives 300 + 4 * 300 = 1500 ms, and 9 MB
        // or more reaches the 3000 ms cap. A missing file gives 300 ms.
        time = time + time * (long)size;
        if (time > 3000) {
            time = 3000;
        }
        return time;
    }

    private void postMessage(String themePath, boolean themeChange){
        Message m;
        long delayTime = 0;
        // Any pending retry is dropped first, so a burst of broadcasts during a switch collapses
        // to one retry carrying the newest path.
        mHandler.removeMessages(MSG_SWITCH_THEME);
        if (mIsSwitching) {
            delayTime = MSG_DELAY_TIME;
            m = mHandler.obtainMessage(MSG_SWITCH_THEME);
        } else {
            // The flag is set before scheduling, so calls made before the switch completes take
            // the retry branch.
            mIsSwitching = true;
            startThemeChangeService(themeChange);
            if (themeChange) {
                // Only a theme change waits for the copy delay; otherwise parsing is scheduled
                // with no delay.
                delayTime = getCopyDelayTime(themePath);
            }
            m = mHandler.obtainMessage(MSG_PARSE_THEME);
        }
        Bundle b = new Bundle();
        b.putString("path", themePath);
        b.putBoolean("change", themeChange);
        m.setData(b);
        mHandler.sendMessageDelayed(m, delayTime);
    }
    
    private void handleThemeChange(final String themePath, boolean themeChange) {
        boolean isChangeSuccess = false;
        // Readiness is turned off before the zip is closed, so lookups return null rather than
        // probe a closing file.
        setIsReadyState(false);
        synchronized(mZipFileLock) {
            try {
               if (mZipFile != null)
                   mZipFile.close();
            } catch (Exception e) {
            }
            mZipFile = null;
            String zipPath = null;
            if (themeChange) {
                // A theme change always reads this fixed copied file; otherwise settings and the
                // config file are consulted.
                zipPath = "/data/xuitheme.zip";
            } else {
                zipPath = getThemeZipFilePath();
            }
            if (TextUtils.isEmpty(zipPath)) {
                // With no path the service stays not ready, and lookups return null until a later
                // switch succeeds.
                mPath = null;
            } else {
                try {
                    mPath = zipPath;
                    mZipFile = new CachedZipFile(new File(mPath));
                    isChangeSuccess = true;
                } catch (Exception e) {
                   e.printStackTrace();
                }
            }
        }
        if (isChangeSuccess) {
            // The map is parsed on another thread; the timestamp, readiness and the end of the
            // switch follow only after parsing.
            new Thread(new Runnable() {
                public void run() {
                    parseIconMapFile();
                    mTimeStamp = SystemClock.elapsedRealtime();
                    setIsReadyState(true);
                    sendSwitchCompleted();
                }
            }, "parseIconMapFile").start();
        } else {
            mIsSwitching = false;
        }
    }
    
    private void sendSwitchCompleted() {
        // The launcher package is force-stopped before the switch flag is cleared.
        killLauncher();
        mIsSwitching = false;
    }
    
    private void killLauncher() {
        final ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        am.forceStopPackage("com.xui.launcher");
    }
    
    public void openIconResource() {
        final String zipPath = getThemeZipFilePath();
        if (TextUtils.isEmpty(zipPath)) {
            // With no theme zip the receiver is still registered, so a later broadcast can load
            // one; the service stays not ready.
            registerThemeChangedReceiver();
            return;
        }
        setIsReadyState(false);
        mPath = zipPath;         
        try {
            synchronized(mZipFileLock) {
                if (mZipFile != null) {
                    mZipFile.close();
                    mZipFile = null;
                }
                mZipFile = new CachedZipFile(new File(mPath));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        parseIconMapFile();
        mTimeStamp = SystemClock.elapsedRealtime();
        setIsReadyState(true);
        registerThemeChangedReceiver();
    }

    @Override
    public long getTimeStamp() {
        return mTimeStamp;
    }
  
    private final File getIconsFile() {
        File iconsFile = new File(ICON_MAP_PATH_STRING);
        if (iconsFile.exists()) {
            return iconsFile;
        }
        return null;
    }
    
    private final File getXuiThemeConfigFile() {
        File file = new File(THEME_CONFIG_PATH);
        if (file.exists()) {
            return file;
        }
        return null;
    }
   
    /**
     * Uses the path stored in settings if that file exists, otherwise the path from the config XML
     * if that file exists, otherwise null. Reading the config also writes its values back into
     * settings.
     */
    private final String getThemeZipFilePath() {
        File zipFile = null;

        String path = getThemePathFromSetting();
        if (path != null) {
            zipFile = new File(path);
            if (zipFile.exists()) {
                return path;
            }
        }
        
        path = parseXuiThemeConfig();
        if (path == null) {
            return null;
        }
        zipFile = new File(path);
        if (zipFile.exists()) {
            return path;
        }
        return null;
    }
    
    private String getThemePathFromSetting(){
        return Settings.System.getString(mContext.getContentResolver(), KEY_THEME_PATH);
    }
    
    private void setThemeValueToSetting(String path, String id){
        ContentResolver resolver = mContext.getContentResolver();
        Settings.System.putString(resolver, KEY_THEME_PATH, path);
        Settings.System.putString(resolver, KEY_THEME_ID, id);
    }

    /**
     * Indexes every non-directory entry by name when opened, so getEntry is a map lookup and never
     * returns directory entries.
     */
    private class CachedZipFile extends ZipFile {

        /**
         * size() can be called here because field initializers run after the super constructor has
         * opened the file; it sizes the map to the entry count.
         */
        HashMap<String, ZipEntry> mEntryCache = new HashMap<String, ZipEntry>(size());

        public CachedZipFile(File file) throws ZipException, IOException {
            super(file);
            Enumeration<? extends ZipEntry> entries = entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                if (zipEntry.isDirectory()) {
                    continue;
                }
                mEntryCache.put(zipEntry.getName(), zipEntry);
            }
        }

        @Override
        public ZipEntry getEntry(String name) {
            return mEntryCache.get(name);
        }

        @Override
        public void close() throws IOException {
            super.close();
            // The cache is cleared after the file closes, so a closed instance finds no entries.
            mEntryCache.clear();
        }
    }

    private final void parseIconMapFile() {
        InputStream fileInputStream = null;
        synchronized(mZipFileLock) {
           // Without a zip the previous map is kept unchanged.
           if (mZipFile == null) {
               return;
            }
           ZipEntry zipEntry = mZipFile.getEntry("res/xml/icons.xml");
           if (zipEntry != null) {
               try {
                 fileInputStream = mZipFile.getInputStream(zipEntry);
                 XuiAppIconThemeLog.log_debug(LOG_CLASS_NAME, "parseIconMapFile", "get icons.xml from zipFile");
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }
        }
        if (fileInputStream == null) {
            // The icons.xml inside the theme zip takes priority; the system copy is used only when
            // the zip has none or it cannot be opened.
            File iconsFile = getIconsFile();
            if (iconsFile == null) {
                return;
            }
            try {
                fileInputStream = new FileInputStream(iconsFile);
                XuiAppIconThemeLog.log_debug(LOG_CLASS_NAME, "parseIconMapFile", "get icons.xml from " + ICON_MAP_PATH_STRING);
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
        if (fileInputStream == null) {
            return;
        }
        Map<String, String> iconMap = new HashMap<String, String>();
        XmlPullParser parser = Xml.newPullParser();
        int type;
        try {
            parser.setInput(fileInputStream, null);
            // Skips to the root element so its depth can bound the loop below.
            while (((type=parser.next()) != XmlPullParser.START_TAG) && type != XmlPullParser.END_DOCUMENT) {
            }
            int outerDepth = parser.getDepth();
            // Reads until the root's own end tag; the depth check keeps end tags of nested
            // elements from stopping the loop.
            while (((type=parser.next()) != XmlPullParser.END_DOCUMENT) && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
                if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                    continue;
                }
                String tagName = parser.getName();
                // An element like <drawable name="a">@drawable/b</drawable> maps "a" to "b"; text
                // without the @drawable/ prefix is ignored.
                if (tagName.equals("drawable")) {
                    String name = parser.getAttributeValue(null, "name");
                    type = parser.next();
                    if (type == XmlPullParser.TEXT) {
                        String text = parser.getText();
                        if (text != null && text.startsWith("@drawable/")) {
                            iconMap.put(name, text.substring("@drawable/".length()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The map is replaced even when parsing threw partway, keeping the entries read before the
        // error.
        updateThemesMap(iconMap);
    }
    
    /**
     * Returns the file attribute of the first category element named launcher, or null when there
     * is no config, no such element or a parse error.
     */
    private String parseXuiThemeConfig() {
        File inFile = getXuiThemeConfigFile();
        if (inFile == null) {
            return null;
        }
        String defaultPath = null;
        InputStream fileInputStream = null;
        XmlPullParser parser = Xml.newPullParser();
        int type;
        try {
            fileInputStream = new FileInputStream(inFile);
            parser.setInput(fileInputStream, null);
            while (((type=parser.next()) != XmlPullParser.START_TAG) && type != XmlPullParser.END_DOCUMENT) {
            }
            int outerDepth = parser.getDepth();
            // Despite its name, true means keep reading; it is cleared after the first match.
            boolean needStop = true;
            while (needStop && ((type=parser.next()) != XmlPullParser.END_DOCUMENT) && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
                if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                    continue;
                }
                if (parser.getName().equals("category")) {
                    String name = parser.getAttributeValue(null, "name");
                    if (name !=null && name.equals("launcher")) {
                        String path = parser.getAttributeValue(null, "file");
                        String defResId = parser.getAttributeValue(null, "defResId");
                        // Path and default resource id are written to settings as found, even if
                        // either attribute is absent.
                        setThemeValueToSetting(path, defResId);
                        defaultPath = path;
                        needStop = false;
                    }
                }
            }

        } catch (Exception e) {
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return defaultPath;
    }
    
}
