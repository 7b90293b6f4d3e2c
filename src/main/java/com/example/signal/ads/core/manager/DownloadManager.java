/*
 * Finds downloaded APK files in fixed storage directories, reads their package names, and installs
 * or launches them. Callers pass a source code that convertAdSource maps from a number to "1", "3"
 * or "5". Source "1" uses paths registered through addFilePath; "3" and "5" each scan their own
 * directory. listSortedFiles walks a directory tree newest first, and checkDownloadFiles compares
 * that listing with a snapshot stored earlier through setCacheApkFiles or setDownloadFiles to pick
 * the new file. The singleton also holds a status, cancel and finish flags and a package name;
 * reset clears these and both snapshots, but not the registered paths.
 */
package com.example.signal.ads.core.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.example.signal.App;
import com.example.signal.ads.core.util.AdLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadManager{

    private static volatile DownloadManager instance = null;
    /**
     * Only read and written through the accessors below; reset sets both flags back to false.
     */
    private boolean cancelled = false;
    private boolean finished = false;
    /**
     * Only read and written through the accessors below; reset sets it back to 0.
     */
    private int status;
    /**
     * Scan root for source "5"; collectFiles falls back to internalDownloadDir when this path does
     * not exist.
     */
    public static String externalDownloadDir = App.getInstance().getApplicationContext().getExternalFilesDir("ksadsdk/Download/").getAbsolutePath();
    /**
     * Fallback root for source "5" when the external directory is missing.
     */
    public static String internalDownloadDir = App.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + "/files/ksadsdk/Download/";
    /**
     * Scan root for source "3"; internalApkDir is its fallback when this path does not exist.
     */
    public static String externalApkDir = App.getInstance().getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/com_qq_e_download/apk/";
    /**
     * Fallback root for source "3" when the external cache path is missing.
     */
    public static String internalApkDir = App.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + "/cache/com_qq_e_download/apk/";

    static {
        // 仅确保该目录已创建
        App.getInstance().getApplicationContext().getExternalFilesDir("Download/pangle_com.byted.pangle/").getAbsolutePath();
    }

    /**
     * Fallback root for source "1" in collectFiles; checkDownloadFiles does not scan for source
     * "1" and uses filePaths instead.
     */
    public static String byteDownloadDir = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/ByteDownload/";


    /**
     * Paths registered through addFilePath, kept in insertion order; source "1" picks the last one
     * added. reset does not clear this list.
     */
    private List<File> filePaths;
    /**
     * Earlier listing for source "3", which pickNewFile compares with the current listing; reset
     * clears it.
     */
    private List<File> cacheApkFiles;
    /**
     * Earlier listing for source "5", which pickNewFile compares with the current listing; reset
     * clears it.
     */
    private List<File> downloadFiles;
    private String packageName;


    /**
     * Ignores an empty path and skips one whose absolute form exactly equals a stored path's
     * absolute path. Because the raw argument is compared, a relative path never matches and is
     * added again.
     */
    public void addFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (null == filePaths) {
            filePaths = new ArrayList<>();
        }
        boolean isContains = false;
        for (int i = 0; i < filePaths.size(); i++) {
            if (filePaths.get(i).getAbsolutePath().equals(filePath)) {
                isContains = true;
            }
        }
        AdLogger.log("TaskManager", "addFilePath-->filePath:" + filePath + "isContains:" + isContains);
        if (!isContains) {
            filePaths.add(new File(filePath));
        }
    }


    /**
     * For source "1", returns the last registered path without touching disk. For "3" and "5",
     * lists the directory newest first and lets pickNewFile compare it with that source's
     * snapshot. Any other source gives null.
     */
    public File checkDownloadFiles(String adSource) {
        List<File> files = null;
        File newFile = null;
        if ("1".equals(adSource)) {
            files = null;
            newFile = getLastFile(filePaths);
            AdLogger.log("TaskManager", "checkDownLoadFiles-->files:" + files + ",newFile:" + newFile + ",adSource:" + adSource);
        }
        if ("3".equals(adSource)) {
            files = listSortedFiles(externalApkDir, adSource);
            newFile = pickNewFile(cacheApkFiles, files);
            AdLogger.log("TaskManager", "checkDownLoadFiles-->files:" + files + ",newFile:" + newFile + ",adSource:" + adSource);
        }
        if ("5".equals(adSource)) {
            files = listSortedFiles(externalDownloadDir, adSource);
            newFile = pickNewFile(downloadFiles, files);
            AdLogger.log("TaskManager", "checkDownLoadFiles-->files:" + files + ",newFile:" + newFile + ",adSource:" + adSource);
        }
        return newFile;
    }

    /**
     * snapshot is the earlier listing; listing is the current newest-first listing. With no
     * snapshot, the newest file wins. Otherwise a newest file missing from the snapshot wins, else
     * the oldest listed file. Example: snapshot [a], listing [b, a] gives b; listing [a, c] gives c.
     * An empty listing gives null.
     */
    private File pickNewFile(List<File> snapshot, List<File> listing) {
        if (null == snapshot || snapshot.size() == 0) {
            if (null != listing && listing.size() > 0) {
                return listing.get(0);
            }
        } else {
            if (null == snapshot || null == listing) {
                return null;
            }
            if (listing.size() > 0) {
                // 只比较第一个文件
                File first = listing.get(0);
                if (!snapshot.contains(first)) {
                    return first;
                }
                return getLastFile(listing);
            }
        }
        return null;
    }


    /**
     * Double-checked locking; the volatile field makes sure other threads see a fully built
     * instance.
     */
    public static DownloadManager getInstance() {
        if (null == instance) {
            synchronized (DownloadManager.class) {
                if (null == instance) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the last element, or null for a null or empty list. On a newest-first listing this
     * is the oldest file.
     */
    private File getLastFile(List<File> list){
        File file = null;
        if(null!=list&&list.size()>0){
            file = list.get(list.size()-1);
        }
        return file;
    }

    /**
     * From Android N on, builds a content URI through the FileProvider with authority package name
     * plus ".TTFileProvider", and grants read permission on the given intent. So the intent passed
     * in must be the one that is later started. Earlier versions use a plain file URI.
     */
    private Uri toUri(Context context, Intent intent, File file){
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".TTFileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }



    /**
     * Returns the file chosen by checkDownloadFiles only when a package name can be read from it.
     * A missing file, a file that is not an APK, or an unparsable file gives null.
     */
    public File findExistingApk(String adSource) {
        File existApkFile = checkDownloadFiles(adSource);

        AdLogger.log("TaskManager", "existApkFile-->file:" + existApkFile);
        String filePackageName = getPackageNameOf(existApkFile);
        AdLogger.log("TaskManager", "existApkFile-->filePackageName:" + filePackageName);
        if (TextUtils.isEmpty(filePackageName)) {
            return null;
        }

        return existApkFile;
    }


    /**
     * @return 获取包名
     */
    public String getPackageName() {
        return packageName;
    }


    /**
     * Appends every regular file under path to files, recursing into subdirectories, and returns
     * the same list. A missing top-level path is swapped for the source's internal fallback. An
     * unknown source keeps the missing path and adds nothing. Subdirectory paths come from
     * listFiles and so exist, so the fallback only applies at the top level.
     */
    public List<File> collectFiles(String path, String adSource, List<File> files) {
        File file = new File(path);
        if (!file.exists()) {
            if ("5".equals(adSource)) {
                file = new File(DownloadManager.internalDownloadDir);
            }
            if ("3".equals(adSource)) {
                file = new File(DownloadManager.internalApkDir);
            }
            if ("1".equals(adSource)) {
                file = new File(DownloadManager.byteDownloadDir);
            }
        }
        AdLogger.log("TaskManager", "getFilesye-->exists:" + file.exists() + ",getAbsolutePath:" + file.getAbsolutePath() + ",list:" + file.listFiles() + ",isDirectory:" + file.isDirectory());
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles can return null, for example on an I/O error; then the loop runs zero
            // times.
            for (File tmp : children != null ? children : new File[0]) {
                if (tmp.isDirectory()) {
                    collectFiles(tmp.getAbsolutePath(), adSource, files);
                } else {
                    files.add(tmp);
                }
            }
        }
        return files;
    }


    /**
     * 根据下载的APP的apk路径 获取包名
     *
     * @param apkFile
     */
    public String getPackageNameOf(File apkFile) {
        String packageName = null;
        if (apkFile != null && apkFile.exists() && apkFile.isFile()) {
            String apkPath = apkFile.getAbsolutePath();
            try {
                PackageManager pm = App.getInstance().getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                packageName = info.packageName;
                Log.i("mumu", "packageName : " + packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i("mumu", "packageName2 : " + packageName);
        return packageName;
    }

    public int getStatus() {
        return status;
    }


    /**
     * Opens the system installer view for the file. The new-task flag lets a non-activity context
     * start it. Returns false for a null context or a missing file, and for any exception from
     * building the URI or from startActivity.
     */
    public boolean installApk(Context context, File filePath) {
        if (context == null) {
            return false;
        }
        if (filePath == null || !filePath.exists()) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = toUri(context,intent,filePath);

            intent.setDataAndType(uri, "application/vnd.android.package-archive");

            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public boolean isFinished() {
        return this.finished;
    }


    /**
     * Looks up the package. NameNotFoundException means it is not installed, and any other failure
     * is also reported as not installed.
     */
    public boolean isInstalled(Context context, String packageName) {
        AdLogger.log("TaskManager", "isInstallApk-->packageName:" + packageName);
        if (context == null) return false;
        if (TextUtils.isEmpty(packageName)) return false;
        boolean installed = true;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageManager.getPackageInfo(packageName, PackageManager.GET_GIDS);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        } catch (Throwable e) {
            installed = false;
            e.printStackTrace();
        }

        return installed;
    }


    /**
     * Collects files recursively, then sorts them by modification time, newest first. Equal times
     * keep their collected order because Collections.sort is stable. Example: times 5, 9, 7 sort
     * to 9, 7, 5.
     */
    public List<File> listSortedFiles(String dir, String adSource) {
        List<File> files = new ArrayList<>();
        collectFiles(dir, adSource, files);
        if (files.size() > 0) {
            Collections.sort(files, new Comparator<File>() {
                /**
                 * 按修改时间降序排列，最新的在前
                 */
                @Override
                public int compare(File f1, File f2) {
                    // Comparing the longs directly, rather than subtracting them, avoids overflow
                    // when the difference is cast to an int.
                    if (f1.lastModified() < f2.lastModified()) {
                        return 1;
                    } else if (f1.lastModified() == f2.lastModified()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
        }
        return files;
    }

    /**
     * Maps 15 to "1", 28 to "5" and 8 to "3". Any other value passes through as its decimal
     * string; for example, 4 gives "4", which checkDownloadFiles answers with null.
     */
    public String convertAdSource(int adSource) {
        AdLogger.log("TaskManager", "adSource:" + adSource);
        if (15 == adSource) {
            adSource = 1;
        }
        if (28 == adSource) {
            adSource = 5;
        }
        if (8 == adSource) {
            adSource = 3;
        }
        return String.valueOf(adSource);
    }

    /**
     * Clears per-task state: status, both snapshots, package name and both flags. filePaths is
     * kept, so source "1" can still return a path registered before the reset.
     */
    public void reset() {
        this.status = 0;
        this.cacheApkFiles = null;
        this.downloadFiles = null;
        this.packageName = null;
        setCancelled(false);
        setFinished(false);
    }

    /**
     * 设置包名
     *
     * @param packageName
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Snapshot that source "3" compares against; a null or empty list makes the newest scanned
     * file win.
     */
    public void setCacheApkFiles(List<File> cacheApkFiles) {
        this.cacheApkFiles = cacheApkFiles;
    }

    /**
     * Snapshot that source "5" compares against; a null or empty list makes the newest scanned
     * file win.
     */
    public void setDownloadFiles(List<File> downloadFiles) {
        this.downloadFiles = downloadFiles;
    }


    public void setStatus(int status) {
        this.status = status;
    }


    /**
     * Returns true only when the package exists and has a launcher intent, which is then started
     * in a new task. A missing package throws NameNotFoundException, which is caught and gives
     * false.
     */
    public boolean launchApp(Context context, String packageName) {
        if (context == null) return false;
        if (TextUtils.isEmpty(packageName)) return false;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            if (pi == null) {
                return false;
            } else {
                Intent resolveIntent = packageManager.getLaunchIntentForPackage(packageName);
                if (resolveIntent != null) {
                    resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    resolveIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    resolveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(resolveIntent);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
