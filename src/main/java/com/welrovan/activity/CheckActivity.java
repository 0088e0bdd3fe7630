/*
 * Gate screen reached once the storage permission is settled. Its two buttons either wipe the game
 * data folder and send the user through the install flow in MainActivity, or go straight to
 * HomeActivity. Both paths write check_state = 1 to Prefs before switching. Both then finish this
 * activity, so it leaves the back stack.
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

import androidx.appcompat.app.AppCompatActivity;

import app.binding.ActivityCheckBinding;
import app.config.LauncherConfig;
import app.prefs.Prefs;

import com.rockstargames.sampnew.R;

import java.io.File;
import java.util.Objects;

public class CheckActivity extends AppCompatActivity {
    public ActivityCheckBinding binding;

    private void openMain(View v) {
        // Deletion runs before navigation, so the free-space check in MainActivity already counts
        // the room it frees.
        deleteRecursive(new File(LauncherConfig.getGameDataPath() + "/"));
        Prefs prefs = new Prefs();
        prefs.putInt(this, "check_state", 1);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }


    private void openHome(View v) {
        Prefs prefs = new Prefs();
        prefs.putInt(this, "check_state", 1);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }


    public void bindClicks() {
        binding.buttonInstall.setOnClickListener(this::openMain);
        binding.buttonContinue.setOnClickListener(this::openHome);
    }

    /**
     * Depth-first: children are removed before their parent because File.delete fails on a
     * non-empty directory. A missing path returns at once. A null from listFiles (an I/O error) is
     * skipped. Every delete result is ignored, so a failure leaves files in place without notice.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (!fileOrDirectory.exists()) {
            return;
        }
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File child : files)
                    deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check);
        binding = ActivityCheckBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // From API 23 storage access is a runtime permission, so the buttons are wired only in
        // onRequestPermissionsResult. Older versions grant it at install time and wire them here.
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
        // Only a granted result for this request code enables the buttons. A denial while
        // LauncherConfig.soundEnabled is already true does nothing. Otherwise a non-cancelable
        // no_storage dialog covers the screen, leaving the buttons unwired.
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
