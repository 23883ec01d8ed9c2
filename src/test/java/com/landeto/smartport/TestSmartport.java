package com.landeto.smartport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;

import com.landeto.smartport.stub.StubServer;
import com.parse.ParseReset;

/**
 * Robolectric starts this in place of Smartport (its "Test" + name rule): the app's own onCreate runs,
 * after the stand-in backend is up, the network permissions are granted and the Parse state of the
 * previous test is cleared. Like any device it has an ANDROID_ID (the app sends it as its device id).
 */
public class TestSmartport extends Smartport {
    @Override
    public void onCreate() {
        StubServer.start();
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        ParseReset.reset();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        super.onCreate();
    }
}
