/*
 * Runs the download and install job and mirrors its progress on screen. Once storage access is
 * available, bindViews stores LauncherConfig.retryCount under the load key and titles the screen
 * for that mode. It then enqueues LoadWork as unique work, and the observer passes each WorkInfo
 * to handleProgress. Flags in the progress Data end the screen: each exit resets load to 0, clears
 * notifications and moves to HomeActivity, InstallApkActivity or the game.
 * LauncherConfig.debugMode is true while the job is followed and set to false on every exit.
 */
package com.welrovan.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.api.ApiProvider;
import app.config.LauncherConfig;
import app.fragments.HelpFragment;
import app.prefs.Prefs;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentTransaction;

import com.welrovan.work.LoadWork;
import com.rockstargames.sampnew.R;

import java.util.Objects;

public class InstallActivity extends AppCompatActivity {
    /**
     * Assigned in bindViews before the observer is registered, so handleProgress never sees them
     * null.
     */
    public ProgressBar progressBar = null;
    public TextView messageText = null;
    public TextView percentText = null;
    public TextView progressText = null;

    private void onHelpClick(View v) {
        showHelpFragment();
    }

    /**
     * Reads the progress Data keys the worker publishes, falling back to 0, false or null for
     * missing keys. A null info, passed when no work exists under the name, changes nothing.
     */
    private void handleProgress(WorkInfo info) {
        if (info != null) {
            Data progress = info.getProgress();
            int percent = progress.getInt("progress", 0);
            String message = progress.getString("message");
            String megabyte = progress.getString("megabyte");
            boolean indeterminate = progress.getBoolean("progress_unzip", false);
            boolean installCallGame = progress.getBoolean("install_call_game", false);
            boolean installCallFinishRepair = progress.getBoolean("install_call_finish_repair", false);
            boolean installCallLauncher = progress.getBoolean("install_call_launcher", false);
            boolean callSettingsClient = progress.getBoolean("call_settings_client", false);
            // progress_unzip turns the bar indeterminate and replaces the percent and megabyte
            // lines with fixed wait text.
            if (indeterminate) {
                progressBar.setIndeterminate(true);
                if (message != null) {
                    messageText.setText(message);
                }
                percentText.setText("Ожидайте...");
                progressText.setText("Операция занимает некоторое время...");
            } else {
                // Determinate case: progress 42 sets the bar to 42 and the label to "42%". The
                // message and megabyte lines keep their previous text when those keys are absent.
                progressBar.setProgress(percent);
                if (message != null) {
                    messageText.setText(message);
                }
                if (megabyte != null) {
                    progressText.setText(megabyte);
                }
                percentText.setText(percent + "%");
            }
            // The four exit flags are checked independently in this order, so if the worker set
            // more than one, each matching navigation runs.
            if (installCallGame) {
                LauncherConfig.updateAvailable = true;
                LauncherConfig.debugMode = false;
                openHomeAfterLoad();
            }
            if (installCallLauncher) {
                LauncherConfig.updateAvailable = true;
                LauncherConfig.debugMode = false;
                openInstallApkAfterLoad();
            }
            if (installCallFinishRepair) {
                LauncherConfig.updateAvailable = true;
                LauncherConfig.debugMode = false;
                openHomeAfterInstall();
            }
            if (callSettingsClient) {
                LauncherConfig.updateAvailable = true;
                LauncherConfig.debugMode = false;
                openHomeWithClientCall();
            }
        }
    }

    public void bindViews() {
        messageText = (TextView) findViewById(R.id.textViewDownload);
        percentText = (TextView) findViewById(R.id.textViewProcents);
        progressText = (TextView) findViewById(R.id.textViewProgress);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        TextView title2 = findViewById(R.id.title2);
        // The mode is stored under load, and each exit below writes 0 back, so the stored mode
        // lasts only until one of them runs.
        new Prefs().putInt(InstallActivity.this, "load", LauncherConfig.retryCount);
        // Mode 1, set by MainActivity before a fresh install, also switches to the alternative
        // storage and persists bNewStorage the first time. Values outside 1 to 4 keep the layout's
        // own title.
        switch (LauncherConfig.retryCount) {
            case 1:
                if (!LauncherConfig.isAltStorage()) {
                    new Prefs().putBoolean(getApplicationContext(), "bNewStorage", true);
                    LauncherConfig.setAltStorage(true);
                }
                title2.setText("Установка игры");
                break;
            case 2:
                title2.setText("Обновление клиента");
                break;
            case 3:
                title2.setText("Обновление файлов");
                break;
            case 4:
                title2.setText("Сброс настроек");
                break;
        }
        ((Button) findViewById(R.id.buttonQuestion2)).setOnClickListener(this::onHelpClick);
        enqueueLoadWork();
    }

    @SuppressLint("SetTextI18n")
    public void enqueueLoadWork() {
        // Marks the job as in progress; every exit in handleProgress reverses both values.
        LauncherConfig.debugMode = true;
        LauncherConfig.updateAvailable = false;
        // One job at a time: a re-created screen follows the job already running instead of adding one.
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(LoadWork.class).build();
        WorkManager.getInstance(this).enqueueUniqueWork("LoadWork", ExistingWorkPolicy.KEEP, work);
        // The observer is tied to this activity's lifecycle, so updates stop when it is destroyed.
        // Only the first WorkInfo is used, and an empty list passes null.
        WorkManager.getInstance(this).getWorkInfosForUniqueWorkLiveData("LoadWork").observe(this, infos -> handleProgress(infos.isEmpty() ? null : infos.get(0)));
    }

    public void openHomeAfterLoad() {
        new Prefs().putInt(InstallActivity.this, "load", 0);
        // cancelAll removes every notification this app has shown before the screen changes.
        NotificationManagerCompat.from(InstallActivity.this).cancelAll();
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    public void openInstallApkAfterLoad() {
        new Prefs().putInt(InstallActivity.this, "load", 0);
        NotificationManagerCompat.from(InstallActivity.this).cancelAll();
        startActivity(new Intent(this, InstallApkActivity.class));
        finish();
    }

    public void openHomeAfterInstall() {
        new Prefs().putInt(InstallActivity.this, "load", 0);
        NotificationManagerCompat.from(InstallActivity.this).cancelAll();
        // Performs the same cleanup as the other exits, then delegates to HomeActivity.startGame
        // with this activity as the context.
        HomeActivity.startGame(this);
    }

    public void openHomeWithClientCall() {
        new Prefs().putInt(InstallActivity.this, "load", 0);
        NotificationManagerCompat.from(InstallActivity.this).cancelAll();
        Intent intent = new Intent(this, HomeActivity.class);
        // The extra call_client = 1 is the only difference from openHomeAfterLoad.
        intent.putExtra("call_client", 1);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the container, then adds a new HelpFragment on top with slide animations and a
     * back-stack entry, so popping the stack reverses it. commitAllowingStateLoss commits even
     * after state is saved, in which case the change is not kept if the activity is restored. Each
     * click adds another instance.
     */
    public final void showHelpFragment() {
        FrameLayout helpFragmentContainer = findViewById(R.id.helpFragmentContainer);
        helpFragmentContainer.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.add(R.id.helpFragmentContainer, new HelpFragment());
        transaction.addToBackStack("HelpFragment");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install);
        // Called with this context for its side effect; the returned instance is not kept.
        ApiProvider.getInstance(this);
        // Same permission gate as the other screens: bindViews, which starts the job, runs only
        // once storage access is available.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, LauncherConfig.storageRequestCode);
        } else {
            LauncherConfig.soundEnabled = true;
            bindViews();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LauncherConfig.storageRequestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LauncherConfig.soundEnabled = true;
            bindViews();
        } else if (LauncherConfig.soundEnabled) {
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.no_storage, (ViewGroup) null);
            builder.setView(view);
            AlertDialog alert = builder.create();
            Objects.requireNonNull(alert.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            alert.setCancelable(false);
            alert.show();
        }
    }

    // Consume every key press
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true without calling super means the default key handling in super.onKeyDown
        // never runs.
        return true;
    }
}
