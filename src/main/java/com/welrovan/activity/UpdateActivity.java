/*
 * Shows the version string from the server manifest and, depending on the manifest flags, an
 * install button that moves on to InstallActivity and a help button that opens the help URL. Every
 * value comes from static LauncherConfig fields set earlier by SplashActivity in the same process.
 * The buttons are wired only after the storage permission is granted, or directly below API 23.
 */
package com.welrovan.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.config.LauncherConfig;

import com.rockstargames.sampnew.R;

import java.io.File;
import java.util.Objects;

public class UpdateActivity extends AppCompatActivity {

    /**
     * Deletes any earlier game.apk in the app's external downloads folder, then opens
     * InstallActivity with retryCount 2, the value openInstallOrMain sets for load 2.
     */
    private void onInstallClicked(View view) {
        String contentPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/game.apk";
        File contentFile = new File(contentPath);
        deleteRecursive(contentFile);
        LauncherConfig.retryCount = 2;
        startActivity(new Intent(this, InstallActivity.class));
        finish();
    }

    /**
     * A null or empty help URL does nothing; anything else is opened with ACTION_VIEW.
     */
    private void onHelpClicked(View view) {
        if (LauncherConfig.updateHelpUrl != null) {
            if (LauncherConfig.updateHelpUrl.length() > 0) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(LauncherConfig.updateHelpUrl));
                startActivity(browserIntent);
            }
        }
    }

    @SuppressLint("SetTextI18n") public void bindViews() {
        Button installLink = findViewById(R.id.tvGameButton);
        Button helpLink = findViewById(R.id.tvGameButton2);
        TextView updateDesc = findViewById(R.id.tvGameDesc);
        TextView updateTitle = findViewById(R.id.tvGameTitle);
        TextView helpTitle = findViewById(R.id.tvHelpTitle);
        updateTitle.setText("Версия: " + LauncherConfig.launcherVersion);
        // A null install flag counts as enabled, while help needs an explicit true.
        if (LauncherConfig.installEnabled == null || LauncherConfig.installEnabled.booleanValue()) {
            installLink.setVisibility(View.VISIBLE);
            installLink.setOnClickListener(view -> onInstallClicked(view));
        }
        if (LauncherConfig.helpEnabled != null && LauncherConfig.helpEnabled.booleanValue()) {
            helpTitle.setVisibility(View.VISIBLE);
            helpLink.setVisibility(View.VISIBLE);
            helpLink.setOnClickListener(view -> onHelpClicked(view));
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        // Same permission flow as SplashActivity, but the request code comes from
        // LauncherConfig.storageRequestCode. Views are bound only after a grant.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{
                    "android.permission.WRITE_EXTERNAL_STORAGE"}, LauncherConfig.storageRequestCode);
        } else {
            LauncherConfig.soundEnabled = true;
            bindViews();
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // soundEnabled is shared with SplashActivity. After a grant there earlier in the process,
        // a denial here shows no dialog and leaves the views unbound.
        if (requestCode != LauncherConfig.storageRequestCode || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (!LauncherConfig.soundEnabled) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(getLayoutInflater().inflate(R.layout.no_storage, null));
                AlertDialog permissionErrorDialog = builder.create();
                Objects.requireNonNull(permissionErrorDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
                permissionErrorDialog.setCancelable(false);
                permissionErrorDialog.show();
                return;
            }
            return;
        }
        LauncherConfig.soundEnabled = true;
        bindViews();
    }

    /**
     * Same depth-first deletion as in SplashActivity; here it is used on a single file.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                File[] fileList = fileOrDirectory.listFiles();
                if (fileList != null) {
                    for (File child : fileList) {
                        deleteRecursive(child);
                    }
                }
            }
            fileOrDirectory.delete();
        }
    }
}
