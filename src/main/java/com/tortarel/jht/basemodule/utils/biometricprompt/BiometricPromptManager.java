/*
 * Wraps the platform BiometricPrompt for one activity. isBiometricPromptEnable checks support and
 * enrolment, and authenticate shows the prompt and maps its outcomes onto the five methods of
 * OnBiometricIdentifyCallback. Prompt callbacks and the negative button run on the activity's main
 * executor. A new CancellationSignal per call ties a cancel to onCancel.
 */
package com.tortarel.jht.basemodule.utils.biometricprompt;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Fingerprint / face login through the system biometric prompt (Android 9 and later, with a
 * biometric enrolled). The prompt's negative button means "use the password instead".
 */
public class BiometricPromptManager {

    private final Activity mActivity;

    private BiometricPromptManager(Activity activity) {
        mActivity = activity;
    }

    public static BiometricPromptManager from(Activity activity) {
        return new BiometricPromptManager(activity);
    }

    public interface OnBiometricIdentifyCallback {
        void onUsePassword();

        void onSucceeded();

        void onFailed();

        void onError(int code, String reason);

        void onCancel();
    }

    /** True when the device can check a biometric that the user has enrolled. */
    @SuppressWarnings("deprecation")
    public boolean isBiometricPromptEnable() {
        // Below Android 9 there is no BiometricPrompt, so this reports false without asking any
        // service.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // From Android 10 BiometricManager answers directly; on Android 9 only enrolled
        // fingerprints are checked, through FingerprintManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BiometricManager manager = mActivity.getSystemService(BiometricManager.class);
            return manager != null && manager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
        }
        FingerprintManager manager = (FingerprintManager) mActivity.getSystemService(Context.FINGERPRINT_SERVICE);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public void authenticate(final OnBiometricIdentifyCallback callback) {
        // Below Android 9 the error goes through the callback instead of building a prompt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            callback.onError(BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT, "当前设备不支持指纹");
            return;
        }
        final CancellationSignal cancellationSignal = new CancellationSignal();
        // Cancelling this signal from anywhere calls onCancel.
        cancellationSignal.setOnCancelListener(callback::onCancel);
        BiometricPrompt prompt = new BiometricPrompt.Builder(mActivity)
                .setTitle("指纹登录")
                .setDescription("请验证已有指纹")
                .setNegativeButton("使用密码登录", mActivity.getMainExecutor(),
                        (DialogInterface dialog, int which) -> {
                            callback.onUsePassword();
                            // The listener is cleared before cancel(); otherwise the cancel would
                            // also call onCancel right after onUsePassword.
                            cancellationSignal.setOnCancelListener(null);
                            cancellationSignal.cancel();
                        })
                .build();
        prompt.authenticate(cancellationSignal, mActivity.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                callback.onSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {
                // One unrecognised attempt, reported as onFailed.
                callback.onFailed();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Both the system cancel and the user's cancel are reported as onCancel; any other
                // error goes to onError with its code and a non-null text, empty when the system
                // gives none.
                if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED
                        || errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(errorCode, errString == null ? "" : errString.toString());
                }
            }
        });
    }
}
