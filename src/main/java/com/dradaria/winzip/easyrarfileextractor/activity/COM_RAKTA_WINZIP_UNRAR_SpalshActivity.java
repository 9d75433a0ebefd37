package com.dradaria.winzip.easyrarfileextractor.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dradaria.winzip.easyrarfileextractor.COM_RAKTA_WINZIP_UNRAR_MainActivity;

/**
 * The launcher: notes whether the app came from the store, which decides whether the screens ask
 * for an ad, then opens the main screen.
 */
public class COM_RAKTA_WINZIP_UNRAR_SpalshActivity extends AppCompatActivity {
    public static boolean isfromplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isfromplay = "com.android.vending".equals(getPackageManager().getInstallerPackageName(getPackageName()));
        startActivity(new Intent(this, COM_RAKTA_WINZIP_UNRAR_MainActivity.class));
        finish();
    }
}
