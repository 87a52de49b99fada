/*
 * Each public request method passes its own hint title, description and permission set to request,
 * and some first short-circuit to success by Android version. request finds the FragmentActivity
 * behind the context and shows DFPermissionsHint. On 确定 it adds a view-less PermissionsFragment
 * that carries the callback and permissions in plain fields. The fragment asks the system in
 * onCreate, turns the grant results into success or failure, and removes itself. Because that
 * state lives only in the fragment instance, a result after the system recreates the fragment
 * cannot reach the original callback.
 */
package com.tortarel.jht.basemodule.utils;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tortarel.jht.basemodule.dialog.DFPermissionsHint;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: when one is missing, a hint dialog first says what it is for; on 确定 the
 * system asks, and the callback hears success once all are granted, failure otherwise (also when
 * the hint is cancelled or there is no screen to ask from).
 */
public class PermissionsUtil {

    /** Needed to find and connect printers over Bluetooth. */
    public static final String[] bluePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Both outcomes default to doing nothing, so callers implement only the one they need.
     */
    public interface PermissionsCallback {
        default void success() {
        }

        default void failure() {
        }
    }

    /**
     * True only when every permission is granted: an empty list gives true, a null context false.
     */
    public static boolean checkPermission(Context context, String... permissions) {
        if (context == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Saving files to shared storage; from Android 10 on no permission is needed. */
    public static void requestWritePermission(Context context, PermissionsCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            callback.success();
            return;
        }
        request(context, callback, "存储权限说明", "用于保存图片、文件到手机存储",
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void requestCameraPermission(Context context, PermissionsCallback callback) {
        request(context, callback, "相机权限说明", "用于扫描条码、二维码和拍摄图片", Manifest.permission.CAMERA);
    }

    public static void requestBluetoothPermission(Context context, PermissionsCallback callback) {
        request(context, callback, "蓝牙权限说明", "用于搜索和连接蓝牙打印机", bluePermission);
    }

    /** Connecting to a paired printer; from Android 12 on this needs BLUETOOTH_CONNECT. */
    public static void requestBluetoothPermission2(Context context, PermissionsCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            callback.success();
            return;
        }
        request(context, callback, "蓝牙权限说明", "用于连接蓝牙打印机", Manifest.permission.BLUETOOTH_CONNECT);
    }

    public static void requestCallPhonePermission(Context context, PermissionsCallback callback) {
        request(context, callback, "电话权限说明", "用于直接拨打电话", Manifest.permission.CALL_PHONE);
    }

    /**
     * callback must not be null; it may run synchronously inside this call (already granted, or no
     * usable activity) or later from the hint dialog or the permission fragment.
     */
    private static void request(Context context, PermissionsCallback callback, String title, String des,
                                String... permissions) {
        if (checkPermission(context, permissions)) {
            callback.success();
            return;
        }
        FragmentActivity activity = findActivity(context);
        // Once the activity's state is saved, a fragment cannot be shown normally, so the request
        // fails at once instead of showing the hint.
        if (activity == null || activity.isFinishing() || activity.getSupportFragmentManager().isStateSaved()) {
            callback.failure();
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        DFPermissionsHint.showNow(fm, title, des, new DFPermissionsHint.Callback() {
            @Override
            public void cancel() {
                callback.failure();
            }

            @Override
            public void ensure() {
                // Fields are set directly rather than through arguments, so they exist only in
                // this instance; a copy recreated by the system sees them as null, which onCreate
                // handles.
                PermissionsFragment fragment = new PermissionsFragment();
                fragment.mCallback = callback;
                fragment.mPermissions = permissions;
                // commitAllowingStateLoss still adds the fragment if state was saved while the
                // hint was open.
                fm.beginTransaction().add(fragment, "PermissionsUtil").commitAllowingStateLoss();
            }
        });
    }

    private static FragmentActivity findActivity(Context context) {
        // Unwraps wrapper layers, such as a themed wrapper, until a FragmentActivity is found; an
        // application or service context ends at a non-wrapper base and yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Asks the system for the permissions once it is added, then reports and removes itself. */
    public static class PermissionsFragment extends Fragment {

        /**
         * Any value works as long as onRequestPermissionsResult compares against the same one;
         * results for other codes are ignored.
         */
        private static final int REQUEST_CODE = 0x5051;

        PermissionsCallback mCallback;
        String[] mPermissions;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mPermissions == null) {
                // Recreated by the system without its request: nothing to ask for any more.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // Fragment.requestPermissions routes the answer back to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(mPermissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE) {
                return;
            }
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                // A missing or non-granted result counts as denied.
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            // Read before removal, and the fragment is removed whether or not a callback is left,
            // so it never stays in the manager.
            PermissionsCallback callback = mCallback;
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback == null) {
                return;
            }
            // An interrupted request arrives with empty arrays and so fails here. Example:
            // [BLUETOOTH_SCAN, BLUETOOTH_CONNECT] with results [GRANTED, DENIED] leaves denied =
            // [BLUETOOTH_CONNECT], giving failure; two grants give success.
            if (permissions.length > 0 && denied.isEmpty()) {
                callback.success();
            } else {
                callback.failure();
            }
        }
    }
}
