/*
 * Final step after a launcher download: one button hands the downloaded game.apk to the system
 * package installer. As on the other screens, the button is wired only once storage access is
 * available. Pressing it resets the load preference to 0 before the installer is launched.
 */
package com.welrovan.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.config.LauncherConfig;
import app.prefs.Prefs;

import com.rockstargames.sampnew.R;

import java.io.File;
import java.util.Objects;

public class InstallApkActivity extends AppCompatActivity {
    private void onInstallClick(View v) {
        installApk();
    }

    public void bindViews() {
        ((Button) findViewById(R.id.buttonStart)).setOnClickListener(this::onInstallClick);
    }

    public void installApk() {
        new Prefs().putInt(InstallApkActivity.this, "load", 0);
        try {
            // The APK is read from this app's external files Downloads folder under the name
            // game.apk. The file's existence is not checked before the intent is built.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/game.apk");

            Intent installIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri fileUri = FileProvider.getUriForFile(this, "com.rockstargames.samp.provider", file);
                installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                installIntent.setData(fileUri);
                // setFlags replaces all flags, so this intent carries only the read grant the
                // installer needs to open the content URI.
                installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                Uri fileUri = Uri.fromFile(file);
                installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            startActivity(installIntent);
        } catch (Exception e) {
            // Errors here, such as a file outside the provider's configured roots or no activity
            // to handle the intent, are caught. The exception text is shown in a long toast
            // prefixed with INSTALL.
            e.printStackTrace();
            Toast.makeText(this, "INSTALL: " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_apk);
        // Same permission gate as the other screens: the install button is wired only once storage
        // access is available.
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
}
