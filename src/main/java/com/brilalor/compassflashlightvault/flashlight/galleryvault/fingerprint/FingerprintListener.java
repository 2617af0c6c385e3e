/*
 * Receives fingerprint outcomes: success, numeric error codes, missing enrollment or hardware.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.fingerprint;

public interface FingerprintListener {
    void onSuccess();

    void onError(int errMsg);

    void onNoEnrollment();

    void onNoHardware();
}
