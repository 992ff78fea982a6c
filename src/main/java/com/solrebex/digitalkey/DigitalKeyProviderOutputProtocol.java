package com.solrebex.digitalkey;

import com.solrebex.digitalkey.Model.DigitalKeyEntity;

import java.util.ArrayList;

/**
 * What a lock provider reports back; DigitalKeyModule implements it and passes it on to JS.
 */
public interface DigitalKeyProviderOutputProtocol {

    void startupCompleted();

    void startupCompletedFailed();

    void startupCompletedFailedError(String error);

    void firstStepRegistrationCompleted();

    void registrationCompleted();

    void registrationFailed(String error);

    void reloadKeysCompleted(ArrayList<DigitalKeyEntity> keys);

    void reloadKeysFailed(String error);

    void doorAccessGranted();

    void doorAccessRejected(String error);

    void bleNeedsPermissions();
}
