/*
 * Checks for fingerprint support and prepares an AES/CBC/PKCS7 encrypting cipher backed by a key
 * that needs user authentication. It also turns framework authentication callbacks into calls on a
 * FingerprintListener. create builds the helper around a context and listener. initCipher must run
 * before cipher is usable, since it generates the key and leaves the loaded keyStore for the
 * cipher setup. Outcomes reach the listener as onSuccess, onNoHardware, onNoEnrollment or onError
 * with a numeric code.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public final class FingerprintHelper {
    /**
     * Static and random, so one alias is shared by every helper in the process and a new alias is
     * drawn each time the class is loaded.
     */
    private final static String keyName = UUID.randomUUID().toString();
    public Context context;
    public FingerprintListener callback;
    public Cipher cipher;
    /**
     * Set to true by cancel and never reset here.
     */
    public boolean cancelled;
    public CancellationSignal cancellationSignal;
    private KeyStore keyStore;

    private FingerprintHelper(Context context, FingerprintListener fingerprintListener) {
        this.callback = fingerprintListener;
        this.context = context;
    }

    public static FingerprintHelper create(Context context, FingerprintListener fingerprintListener) {
        FingerprintHelper fingerprintHelper = new FingerprintHelper(context, fingerprintListener);
        return fingerprintHelper;
    }

    // Generate a secret key in the Android key store that requires fingerprint authentication
    @TargetApi(Build.VERSION_CODES.M)
    private boolean createKey() {
        // Cleared first so a failed lookup leaves no store from an earlier call.
        keyStore = null;
        try {
            KeyGenerator keyGenerator;
            try {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            } catch (NoSuchAlgorithmException e) {
                return false;
            }
            try {
                // Any failure below returns false without notifying the listener; initCipher then
                // reports the error.
                keyStore.load(null);
                keyGenerator.init(new
                        KeyGenParameterSpec.Builder(keyName,
                        KeyProperties.PURPOSE_ENCRYPT |
                                KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        // Require the user to authenticate with a fingerprint to authorize every use
                        // of the key
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
                keyGenerator.generateKey();
                return true;
            } catch (NoSuchAlgorithmException e) {
                return false;
            } catch (InvalidAlgorithmParameterException e) {
                return false;
            } catch (CertificateException e) {
                return false;
            } catch (IOException e) {
                return false;
            }
        } catch (NoSuchProviderException e) {
            return false;
        } catch (KeyStoreException e) {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final boolean initCipher() {
        // When createKey fails or the cipher algorithm is unavailable, control falls to the final
        // onError(111), so each failing path reports 111 exactly once.
        if (createKey()) {
            try {
                cipher = Cipher.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES + "/"
                                + KeyProperties.BLOCK_MODE_CBC + "/"
                                + KeyProperties.ENCRYPTION_PADDING_PKCS7);
                try {
                    // Reloads the store and reads back the key just generated under keyName; the
                    // cipher is left in encrypt mode.
                    keyStore.load(null);
                    SecretKey key = (SecretKey) keyStore.getKey(keyName,
                            null);
                    cipher.init(Cipher.ENCRYPT_MODE, key);
                    return true;
                } catch (KeyPermanentlyInvalidatedException e) {
                    callback.onError(111);
                    return false;
                } catch (KeyStoreException | CertificateException
                        | UnrecoverableKeyException | IOException
                        | NoSuchAlgorithmException | InvalidKeyException e) {
                    callback.onError(111);
                    return false;
                }
            } catch (NoSuchAlgorithmException
                    | NoSuchPaddingException e) {
            }
        }
        callback.onError(111);
        return false;
    }

    public final boolean isHardwareAvailable(Context context) {
        // Below API 23 the result is false with no listener call.
        if (Build.VERSION.SDK_INT >= 23) {
            FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
            if (!fingerprintManager.isHardwareDetected()) {
                callback.onNoHardware();
                return false;
            }

            // Hardware is checked first, so a device without a sensor gets onNoHardware and never
            // onNoEnrollment.
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                callback.onNoEnrollment();
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    public final void cancel() {
        // Only acts while a signal is stored; nulling it afterwards makes a second call do
        // nothing.
        if (cancellationSignal != null) {
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /**
     * Inner class, so its callbacks reach the enclosing helper's listener; each framework event
     * maps to one listener call: error to 111, help to 222, failure to 100 and success to
     * onSuccess.
     */
    public final class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {

        @Override
        public final void onAuthenticationError(int errMsgId, CharSequence errString) {
            // The converted text is discarded; only the fixed code reaches the listener.
            errString.toString();
            callback.onError(111);
        }

        @Override
        public final void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            helpString.toString();
            callback.onError(222);
        }

        @Override
        public final void onAuthenticationFailed() {
            callback.onError(100);
        }

        @Override
        public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            // The crypto object is read and discarded, so onSuccess carries no cipher.
            result.getCryptoObject();
            callback.onSuccess();
        }
    }
}
