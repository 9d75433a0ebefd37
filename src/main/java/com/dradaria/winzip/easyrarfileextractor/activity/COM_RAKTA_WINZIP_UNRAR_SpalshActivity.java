/*
 * Chooses the first screen. onCreate records in a static flag whether the store installed the app;
 * other screens read that flag. It then either asks for the two storage permissions or goes
 * straight to the main screen. The permission answer callback leads to the same openMain, so the
 * main screen is reached either way and this activity closes behind it.
 */
package com.dradaria.winzip.easyrarfileextractor.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dradaria.winzip.easyrarfileextractor.COM_RAKTA_WINZIP_UNRAR_MainActivity;

/**
 * The launcher: notes whether the app came from the store, which decides whether the screens ask
 * for an ad, asks for the storage permissions that are not granted yet, then opens the main screen.
 */
public class COM_RAKTA_WINZIP_UNRAR_SpalshActivity extends AppCompatActivity {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static boolean isfromplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calling equals on the literal keeps a null installer name, as for a side-loaded install,
        // from throwing; the flag is then false.
        isfromplay = "com.android.vending".equals(getPackageManager().getInstallerPackageName(getPackageName()));
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // Both permissions are requested together as soon as either one is missing.
                // onCreate returns here, so openMain waits for the answer.
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
                return;
            }
        }
        openMain();
    }

    /** Opens the main screen whatever the answer: after a refusal its lists stay empty. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        openMain();
    }

    private void openMain() {
        startActivity(new Intent(this, COM_RAKTA_WINZIP_UNRAR_MainActivity.class));
        // finish removes this activity from the back stack, so back from the main screen does not
        // return here.
        finish();
    }
}
