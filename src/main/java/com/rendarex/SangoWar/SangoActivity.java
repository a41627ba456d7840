/*
 * Starts the app from a splash screen. After the splash ends it exports resources and checks for
 * an update, then opens GameActivity, opens UpdateActivity, or shows an error dialog. onCreate
 * stores the instance in the static sContext, which the static login and finishMe use to close it.
 * It also lifts the thread's StrictMode checks and logs details of the app's first signing
 * certificate.
 */
package com.rendarex.SangoWar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import com.rendarex.update.GameActivity;
import com.rendarex.update.UpdateActivity;
import com.rendarex.update.Updater;
import com.snowfish.cn.ganga.helper.SFOnlineSplashActivity;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SangoActivity extends SFOnlineSplashActivity {

    public static final String TAG = "SangoActivity";
    public static long totalSize = 0;
    private Updater mUpdater;
    /**
     * Set in onCreate; login, finishMe and onUpdateError dereference it, so calling them earlier
     * throws NullPointerException.
     */
    private static SangoActivity sContext = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        sContext = this;
        Log.e(TAG, "onCreate");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
        	Log.e(TAG, "onCreate>9");
            // permitAll switches off every thread-policy check, so disk or network calls on this
            // thread are not reported.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        getSingInfo();
    }

    /**
     * Only the first signature is parsed. Any failure, such as an empty array, is printed and
     * ignored.
     */
    public void getSingInfo() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(sContext.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = info.signatures;
            this.parseSignature(signs[0].toByteArray());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the bytes as an X.509 certificate and logs its algorithm, public key, serial number
     * and subject; a parse failure is only printed.
     */
    public void parseSignature(byte[] signature) {
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature));
            String pubKey = cert.getPublicKey().toString();
            String serialNumber = cert.getSerialNumber().toString();
            Log.e(TAG,"signName:"+cert.getSigAlgName());
            Log.e(TAG,""+pubKey);
            Log.e(TAG,"signNumber:"+ serialNumber);
            Log.e(TAG,"subjectDN:"+ cert.getSubjectDN().toString());
        } catch (CertificateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        Log.e(TAG, "onStop-----------");
        super.onStop();
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "onResume-----------");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "onPause-----------");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy-----------");
        super.onDestroy();
    }

    /**
     * exportResource runs before checkUpdate, and the result code is routed through onUpdateError.
     */
    @Override
    public void onSplashStop() {

        Log.i(TAG, "onSplashStop 1");

        mUpdater = new Updater(this);
        Log.i(TAG, "onSplashStop 2");
        mUpdater.exportResource();
        Log.i(TAG, "onSplashStop 3");
        int result = mUpdater.checkUpdate();
        Log.i(TAG, "onSplashStop 4");
        onUpdateError(result);
        Log.i(TAG, "onSplashStop 5");
    }

    @Override
    public int getBackgroundColor() {

        return Color.WHITE;
    }

    /**
     * Finishes the stored sContext instance, not the context passed in.
     */
    public static void login(Context context) {

        Log.e(TAG, "------------------login:");
        Intent it = new Intent(context, GameActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(it);
        sContext.finish();
    }

    public static void finishMe() {

        Log.e(TAG, "------------------finishMe:");
        sContext.finish();
    }

    /**
     * Maps an Updater result code to a screen or an error message. NO_NEED_UPDATE and
     * UPDATE_AVAILABLE leave id at -1, so no dialog appears. The named error codes pick their own
     * string, and any other code shows the network message.
     */
    private void onUpdateError(int error) {

        int id = -1;
        switch (error) {
            default:
                id = sContext.getResources().getIdentifier("update_network", "string", sContext.getPackageName());
                break;
            case Updater.ERROR_WRONG_APP_VERSION:
                id = sContext.getResources().getIdentifier("update_no_compatible", "string", sContext.getPackageName());
                break;
            case Updater.ERROR_PARSE_LOCAL_DATA:
                id = sContext.getResources().getIdentifier("update_parse_local_data", "string", sContext.getPackageName());
                break;
            case Updater.ERROR_PARSE_REMOTE_DATA:
                id = sContext.getResources().getIdentifier("update_parse_remote_data", "string", sContext.getPackageName());
                break;
            case Updater.NO_NEED_UPDATE:
                Log.i(TAG, "msgNoUpdate,Login");
                login(SangoActivity.this);
                break;
            case Updater.UPDATE_AVAILABLE:
                Log.i(TAG, "msgNeedUpdate");
                Intent updateIntent = new Intent(this, UpdateActivity.class);
                startActivity(updateIntent);
                finish();
                break;
        }

        // release updater
        mUpdater = null;
        // show error dialog
        if (id != -1) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            // The title is the app_name string resource, looked up by name in this package.
            dlg.setTitle(
                    sContext.getResources().getIdentifier("app_name", "string", sContext.getPackageName()));
            dlg.setMessage(id);
            dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Pressing OK closes the splash activity through sContext.
                    finishMe();
                }
            });
            dlg.show();
        }
    }
}
