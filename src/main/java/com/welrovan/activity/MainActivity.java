/*
 * Entry to a fresh install. Once storage access is available, its button compares free space with
 * LauncherConfig.cacheSize. If space is short, it shows a dialog naming both figures. Otherwise it
 * sets retryCount to 1 and moves on to InstallActivity.
 */
package com.welrovan.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.config.LauncherConfig;
import app.prefs.StorageSpaceReader;

import com.rockstargames.sampnew.R;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Objects;

public class MainActivity extends AppCompatActivity {
    /**
     * Returns num squared as a double; square(1024) is 1048576, the bytes in a megabyte. Working
     * in double avoids long overflow for large num, but results above 2^53 lose exactness.
     */
    public static double square(long num) {
        return Math.pow(num, 2);
    }

    private void onStartInstallClick(View v) {
        StorageSpaceReader storeInfo = new StorageSpaceReader();
        // Free space in megabytes from StorageSpaceReader, compared as a float against the need
        // computed below.
        float available = storeInfo.getFreeSpaceMb();
        // Required size in bytes converted to megabytes
        float need = (float) ((((double) LauncherConfig.cacheSize) / square(1024)));

        // Example: a cacheSize of 3221225472 bytes gives a need of 3072 MB. With 2500.6 MB free,
        // the dialog shows 3072 and 2500, because both values are truncated by the int cast. Equal
        // values count as enough space.
        if (available < need) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.space_title);
            builder.content(getString(R.string.space_body).replace("%n%", String.valueOf((int) need)).replace("%a%", String.valueOf((int) available)));
            builder.cancelable(false);
            builder.positiveText(R.string.ok);
            // The button only closes the dialog; the user stays here and can press install again
            // after freeing space.
            builder.onPositive((dialog, action) -> dialog.dismiss());
            builder.show();
        } else {
            // retryCount 1 makes InstallActivity title the screen as a game install and switch to
            // the alternative storage.
            LauncherConfig.retryCount = 1;
            startActivity(new Intent(this, InstallActivity.class));
            finish();
        }
    }

    public void bindClicks() {
        ((Button) findViewById(R.id.buttonStartInstall)).setOnClickListener(this::onStartInstallClick);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // From API 23 the install button is wired only after the runtime permission result; older
        // versions wire it at once.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, LauncherConfig.storageRequestCode);
        } else {
            LauncherConfig.soundEnabled = true;
            bindClicks();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LauncherConfig.storageRequestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LauncherConfig.soundEnabled = true;
            bindClicks();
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
