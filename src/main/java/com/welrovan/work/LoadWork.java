/*
 * Runs a background job that downloads and unpacks game data in one of four step chains, chosen by
 * LauncherConfig.retryCount. doWork starts step 0, and each finished download
 * (DownloadListener.completed) or extraction (unzipArchive) calls the same chain again with
 * num_load + 1, so control passes from callback to callback rather than through a loop. The last
 * step of each chain downloads nothing and only posts a boolean progress key for the UI. num_load
 * and id_download are shared by the worker thread, the download callbacks and the extraction
 * thread. showNotification must run before createForegroundInfo because it creates the builder and
 * manager that method uses.
 */
package com.welrovan.work;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import androidx.core.app.NotificationCompat;

import com.hzy.libp7zip.P7ZipApi;
import com.welrovan.activity.InstallActivity;

import app.archive.SevenZipCommand;
import app.config.LauncherConfig;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class LoadWork extends Worker {
    /**
     * Created lazily by showNotification and reused afterwards; createForegroundInfo dereferences
     * it, so it stays null until the first showNotification call.
     */
    public NotificationManager notificationManager = null;
    /**
     * Replaced with a new builder on every showNotification call, so createForegroundInfo always
     * updates the current step's notification.
     */
    public NotificationCompat.Builder builder;
    public PendingIntent pendingIntent;
    public Intent intent;
    public Context context;
    /**
     * Current step of the active chain; every download method overwrites it on entry, and the
     * completion callbacks and extraction thread read it to pick the next step.
     */
    public int num_load = 0;
    /**
     * Id of the most recently started task, so onStopped can pause it; RetryTask overwrites it
     * when a failed download is restarted.
     */
    public int id_download = 0;

    public LoadWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        // FileDownloader is set up here with the context before createTask and onStopped call
        // getImpl().
        FileDownloader.setup(context);
    }

    @NonNull
    @Override
    public Result doWork() {
        // A chain starts only when debugMode is set; otherwise the method returns success at once.
        if (LauncherConfig.debugMode) {

            // Each chain starts at step 0; every later step is started by a callback, not by this
            // method.
            num_load = 0;
            id_download = 0;

            setProgressAsync(new Data.Builder().putString("message", "Подготовка к загрузке... ").build());

            // retryCount selects the chain: 1 runs the cache parts, 2 the client package, 3 the
            // individual files and 4 the settings file. Any other value starts nothing.
            int load_type = LauncherConfig.retryCount;

            if (load_type == 1) {
                if (!isStopped()) {
                    downloadCache(num_load);
                }
            } else if (load_type == 2) {
                if (!isStopped()) {
                    downloadClient(num_load);
                }
            } else if (load_type == 3) {
                if (!isStopped()) {
                    downloadFiles(num_load);
                }
            } else if (load_type == 4) {
                if (!isStopped()) {
                    downloadSettings(num_load);
                }
            }
            // Keep the worker alive until the download chain reports that it has finished
            while (!LauncherConfig.updateAvailable) {
            }
        }
        // Reached when debugMode was off or when updateAvailable has become true, which onStopped
        // sets; the result is the same however the chain ended.
        return Result.success();
    }

    /**
     * Sets the bar to progress out of 100 on the current builder and reposts it under id 1002, the
     * same id showNotification uses, so the step's notification is updated rather than duplicated.
     */
    public final ForegroundInfo createForegroundInfo(int progress) {
        builder.setProgress(100, progress, false);
        Notification notification = builder.build();
        notificationManager.notify(1002, notification);
        return new ForegroundInfo(1002, notification);
    }

    @Override
    public void onStopped() {
        // Pausing the tracked task and then every task also stops transfers that are still queued.
        // Setting updateAvailable releases the wait loop in doWork, and clearing debugMode makes a
        // later doWork return at once.
        super.onStopped();
        FileDownloader.getImpl().pause(id_download);
        FileDownloader.getImpl().pauseAll();
        LauncherConfig.updateAvailable = true;
        LauncherConfig.debugMode = false;
    }

    /**
     * Builds a new notification for each step and posts it under the fixed id 1002, so each step
     * replaces the previous step's notification. Tapping it opens InstallActivity; CLEAR_TOP and
     * SINGLE_TOP reuse an instance that is already on top instead of stacking a new one.
     */
    public void showNotification(String message) {
        if (notificationManager == null)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel is created only on the first call; later calls find it and reuse it. Its
            // importance cannot be changed here after creation.
            if (notificationManager.getNotificationChannel("my_package_channel_1") == null) {
                NotificationChannel notificationChannel = new NotificationChannel("my_package_channel_1", "my_package_channel", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("my_package_first_channel");
                notificationChannel.enableVibration(false);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setVibrationPattern(new long[]{0L});
                notificationManager.createNotificationChannel(notificationChannel);
            }
            builder = new NotificationCompat.Builder(context, "my_package_channel_1");
            intent = new Intent(context, InstallActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(context, 0,
                    intent, 0);
            builder.setContentTitle(message);
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
            builder.setVibrate(new long[]{0L});
            builder.setContentText("");
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);
            builder.setTicker(message);
            // Ongoing keeps the notification from being swiped away while a step is still running.
            builder.setOngoing(true);
            builder.setOnlyAlertOnce(true);

        } else {
            // Android versions before O have no channels, so high priority is set on the builder
            // instead.
            builder = new NotificationCompat.Builder(context);
            intent = new Intent(context, InstallActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(context, 0,
                    intent, 0);
            builder.setContentTitle(message);
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
            builder.setVibrate(new long[]{0L});
            builder.setContentText("");
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);
            builder.setTicker(message);
            builder.setOngoing(true);
            builder.setOnlyAlertOnce(true);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        Notification notification = builder.build();
        notificationManager.notify(1002, notification);
    }

    /**
     * Shows the step's notification, then starts the task. Progress, completion and errors for the
     * task arrive later through DownloadListener.
     */
    public void startDownload(String url, String path, String message) {
        System.out.println(String.format("Downloading file - url: %s, path: %s", url, path));
        showNotification(message);
        if (!isStopped()) {
            id_download = createTask(url, path, message).start();
        }
    }

    /**
     * Progress callbacks arrive at most once per second, and the library retries 5 times before
     * error fires. The false flag treats path as the target file rather than a directory. Asking
     * for identity encoding means the bytes counted in progress are the file itself, not a
     * compressed stream.
     */
    public final BaseDownloadTask createTask(String url, String path, String message) {
        BaseDownloadTask task = FileDownloader.getImpl().create(url);
        task.setPath(path, false);
        task.setCallbackProgressMinInterval(1000);
        task.setAutoRetryTimes(5);
        task.addHeader("Accept-Encoding", "identity");
        task.setListener(new DownloadListener(this, message, url, path));
        return task;
    }

    /**
     * Parts are numbered from 1 with three digits: index 0 gives cache.7z.001 and index 11 gives
     * cache.7z.012. downloadCache builds the same .001 name when it extracts.
     */
    public final String cacheArchivePath(int index) {
        return String.format("%s/cache.7z.%03d", LauncherConfig.getDownloadsFolder(), index + 1);
    }

    /**
     * Tries the units from TB down to B and uses the first one the size reaches. For example,
     * 1572864 bytes is below 1024^3 but at least 1024^2, so it gives 1.5 MB. Sizes below 1 throw,
     * so callers must pass positive counts.
     */
    public static String formatSize(long bytes) {
        long[] dividers = new long[]{1024L * 1024L * 1024L * 1024L, 1024L * 1024L * 1024L, 1024L * 1024L, 1024L, 1L};
        String[] units = new String[]{"TB", "GB", "MB", "KB", "B"};

        long size = bytes;
        if (size < 1)
            throw new IllegalArgumentException("Invalid file size: " + size);

        String result = null;
        for (int i = 0; i < dividers.length; i++) {
            if (size >= dividers[i]) {
                result = formatSizeWithUnit(size, dividers[i], units[i]);
                break;
            }
        }
        return result;
    }

    /**
     * Uses at most one decimal place and thousands grouping, formatted with the default locale's
     * symbols. For example, 1536 with divider 1024 gives 1.5 KB; divider 1 skips the division.
     */
    public static String formatSizeWithUnit(long size, long divider, String unit) {
        double result = size;
        if (divider > 1)
            result /= (double) divider;
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        return decimalFormat.format(result) + " " + unit;
    }

    /**
     * Posts progress 0 with progress_unzip so the UI can show that extraction is running, then
     * extracts on a new thread so the download callback that called this returns at once.
     */
    public final void unzipArchive(String archiveFile, String dstPath, String message, String filename) {

        setProgressAsync(new Data.Builder()
                .putInt("progress", 0)
                .putString("message", message)
                .putBoolean("progress_unzip", true).build());

        showNotification(message);
        new Thread() {
            @Override
            public void run() {
                // A failed extraction ends the chain with its message; it is not reported as ready.
                if (P7ZipApi.executeCommand(SevenZipCommand.buildExtractCommand(archiveFile, dstPath)) != 0) {
                    setProgressAsync(new Data.Builder().putString("message", "Ошибка распаковки кэша").build());
                    return;
                }
                // Uses the same dispatch as DownloadListener.completed: after a successful
                // extraction, the chain selected by retryCount moves on to its next step.
                int load_type = LauncherConfig.retryCount;

                if (load_type == 1) {
                    if (!isStopped()) {
                        downloadCache(num_load + 1);
                    }
                } else if (load_type == 2) {
                    if (!isStopped()) {
                        downloadClient(num_load + 1);
                    }
                } else if (load_type == 3) {
                    if (!isStopped()) {
                        downloadFiles(num_load + 1);
                    }
                } else if (load_type == 4) {
                    if (!isStopped()) {
                        downloadSettings(num_load + 1);
                    }
                }
            }
        }.start();
    }

    /**
     * Steps 0 to cachePartCount-1 each download one part from baseUrl plus the matching
     * installedFiles entry. The next step extracts, and the one after that posts
     * install_call_game. For example, with cachePartCount 3, steps 0 to 2 fetch cache.7z.001 to
     * .003, step 3 extracts and step 4 signals the UI. Later steps do nothing.
     */
    public final void downloadCache(int num) {
        num_load = num;

        if (num < LauncherConfig.cachePartCount) {
            String fileUrl = LauncherConfig.baseUrl + LauncherConfig.installedFiles.get(num);
            String filePath = cacheArchivePath(num);

            if (!isStopped()) {
                startDownload(fileUrl, filePath, String.format("Загрузка кэша (%d из %d)",
                        num + 1, LauncherConfig.cachePartCount));
            }
        } else {
            // Subtracting the part count turns the step into a phase number: 0 means extract and 1
            // means finish.
            num = num - LauncherConfig.cachePartCount;
            switch (num) {
                case 0: {
                    String filePath = LauncherConfig.getDownloadsFolder() + "/cache.7z.001";
                    String dstPath = LauncherConfig.getGameDataPath() + "/";
                    String message = "Распаковка кэша...";
                    if (!isStopped()) {
                        unzipArchive(filePath, dstPath, message, "cache.7z.001");
                    }
                    break;
                }
                case 1:
                    if (!isStopped()) {
                        setProgressAsync(new Data.Builder()
                                .putBoolean("install_call_game", true)
                                .putBoolean("progress_unzip", true).build());
                    }
                    break;
            }
        }
    }

    /**
     * Has two steps. Step 0 downloads baseUrl plus launcherBuild to game.apk in the app's external
     * downloads directory, and step 1 posts install_call_launcher.
     */
    public final void downloadClient(int num) {
        num_load = num;

        switch (num) {
            case 0: {
                String filePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/game.apk";
                String fileUrl = LauncherConfig.baseUrl + LauncherConfig.launcherBuild;
                String message = "Загрузка клиента...";
                if (!isStopped()) {
                    startDownload(fileUrl, filePath, message);
                }
                break;
            }
            case 1:
                if (!isStopped()) {
                    setProgressAsync(new Data.Builder()
                            .putBoolean("install_call_launcher", true).build());
                }
                break;
        }
    }

    /**
     * Walks skinEnabled index by index. Enabled entries download skinPaths[num] to skinNames[num]
     * under the game data path. Disabled or rejected entries recurse straight to num + 1 without
     * downloading, so a run of skipped entries deepens the call stack. Past the last index, it
     * posts install_call_finish_repair.
     */
    public final void downloadFiles(int num) {
        num_load = num;

        if (num < LauncherConfig.skinEnabled.length) {
            if (LauncherConfig.skinEnabled[num]) {
                // num_load equals num here because it was assigned on entry.
                String filePath = LauncherConfig.getGameDataPath() + "/" + LauncherConfig.skinNames[num_load];
                String fileUrl = LauncherConfig.skinPaths[num_load];

                // A name such as ../x canonicalises to a path above the game data folder and is
                // skipped rather than downloaded.
                if (!isInsideFolder(LauncherConfig.getGameDataPath(), filePath)) {
                    System.out.println(String.format("Skipping file outside game data folder - path: %s", filePath));
                    if (!isStopped()) {
                        downloadFiles(num + 1);
                    }
                } else if (!isStopped()) {
                    // selectedServer counts up only when a download actually starts, so the shown
                    // position counts started downloads, not array indices; selectedMode is shown
                    // as the total.
                    LauncherConfig.selectedServer = LauncherConfig.selectedServer + 1;
                    String message = String.format("Обновление файлов\n(%d из %d)", LauncherConfig.selectedServer, LauncherConfig.selectedMode);

                    startDownload(fileUrl, filePath, message);
                }
            } else if (!isStopped()) {
                downloadFiles(num + 1);
            }
        } else {
            if (!isStopped()) {
                setProgressAsync(new Data.Builder()
                        .putBoolean("install_call_finish_repair", true).build());
            }
        }
    }

    /**
     * Compares canonical paths, which resolves .. segments and symbolic links. Adding the
     * separator stops a sibling such as /data/game2 from matching the base /data/game. Any
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Has two steps. Step 0 downloads configUrl to the settings ini under the game data path, and
     * step 1 posts call_settings_client.
     */
    public final void downloadSettings(int num) {
        num_load = num;

        switch (num) {
            case 0: {
                String filePath = LauncherConfig.getGameDataPath() + "/files/SAMP/samp_settings.ini";
                String fileUrl = LauncherConfig.configUrl;
                String message = "Загрузка samp_settings.ini...";
                if (!isStopped()) {
                    startDownload(fileUrl, filePath, message);
                }
                break;
            }
            case 1:
                if (!isStopped()) {
                    setProgressAsync(new Data.Builder()
                            .putBoolean("call_settings_client", true).build());
                }
                break;
        }
    }

    /**
     * Keeps the step's url, path and message, so progress can label its updates and error can
     * recreate the same task.
     */
    private static final class DownloadListener extends FileDownloadSampleListener {

        private final LoadWork loadWork;
        private final String message;
        private final String url;
        private final String path;

        private DownloadListener(LoadWork loadWork, String message, String url, String path) {
            this.loadWork = loadWork;
            this.message = message;
            this.url = url;
            this.path = path;
        }

        @Override
        public void completed(@NonNull BaseDownloadTask task) {
            super.completed(task);
            System.out.println("[Downloader:completed] load_type: " + LauncherConfig.retryCount);

            // Advances using the worker's shared num_load, not data of its own, so it depends on
            // num_load still holding the step that started this task.
            int load_type = LauncherConfig.retryCount;
            if (load_type == 1) {
                if (!loadWork.isStopped()) {
                    loadWork.downloadCache(loadWork.num_load + 1);
                }
            } else if (load_type == 2) {
                if (!loadWork.isStopped()) {
                    loadWork.downloadClient(loadWork.num_load + 1);
                }
            } else if (load_type == 3) {
                if (!loadWork.isStopped()) {
                    loadWork.downloadFiles(loadWork.num_load + 1);
                }
            } else if (load_type == 4) {
                if (!loadWork.isStopped()) {
                    loadWork.downloadSettings(loadWork.num_load + 1);
                }
            }
        }

        @Override
        public void connected(@NonNull BaseDownloadTask task, @NonNull String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            System.out.println("[Downloader:connected] soFarBytes: " + soFarBytes + ", totalBytes: " + totalBytes + ", isContinue: " + isContinue);
        }

        @Override
        public void error(@NonNull BaseDownloadTask task, @NonNull Throwable e) {
            super.error(task, e);
            System.out.println("[Downloader:error] " + e.toString());
            // Waits 5 s before retrying, or 30 s when the error text contains NETWORK 404. Each
            // retry gets a new listener, so repeated errors keep retrying until the worker is
            // stopped.
            int connectDelay = 5000;
            if (e.toString().indexOf("NETWORK 404", 0) != -1)
                connectDelay = 30000;
            System.out.println("[Downloader:] New connection in " + connectDelay / 1000 + " seconds...");
            RetryTask retryTask = new RetryTask(this);
            // The no-argument Handler posts to the Looper of the thread running this callback.
            new Handler().postDelayed(retryTask, connectDelay);
        }

        @Override
        public void paused(@NonNull BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            System.out.println("[Downloader:paused] soFarBytes: " + soFarBytes + ", totalBytes: " + totalBytes);
        }

        @Override
        public void pending(@NonNull BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            System.out.println("[Downloader:pending] soFarBytes: " + soFarBytes + ", totalBytes: " + totalBytes);
        }

        @Override
        public void progress(@NonNull BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            if (soFarBytes > 0 && totalBytes > 0) {
                int percent = (int) (((double) soFarBytes / (double) totalBytes) * 100);
                System.out.println("[Downloader:Progress] soFarBytes: " + soFarBytes + ", totalBytes: " + totalBytes + ", percent: " + percent);
                // Updates both the foreground notification and the progress data, so the
                // notification and the UI show the same percent.
                loadWork.setForegroundAsync(loadWork.createForegroundInfo(percent));
                loadWork.setProgressAsync(new Data.Builder()
                        .putInt("progress", percent)
                        .putString("message", message)
                        .putString("megabyte", LoadWork.formatSize(soFarBytes) + " из " + LoadWork.formatSize(totalBytes))
                        .build()
                );
            }
        }

        @Override
        public void warn(@NonNull BaseDownloadTask task) {
            super.warn(task);
        }
    }

    /**
     * Runs after the delay set in DownloadListener.error. It does nothing if the worker stopped in
     * the meantime; otherwise it restarts the same url and path with the same message.
     */
    private static final class RetryTask implements Runnable {

        private final DownloadListener listener;

        private RetryTask(DownloadListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            LoadWork loadWork = listener.loadWork;
            if (loadWork.isStopped()) return;
            // Records the new id so onStopped pauses the retried task rather than the failed one.
            loadWork.id_download = loadWork.createTask(listener.url, listener.path, listener.message).start();
        }
    }
}
