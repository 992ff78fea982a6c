/*
 * Declares the calls DigitalKeyModule makes on a lock provider. initData hands over the context,
 * user key, stay text and the output to report to. Setters supply registration data, action
 * methods start the process, reload keys or switch a key by index, and the boolean and String
 * queries answer registration and device state directly.
 */
package com.solrebex.digitalkey;

import android.content.Context;

/**
 * What DigitalKeyModule asks of a lock provider. Results of the actions come back through the
 * DigitalKeyProviderOutputProtocol given to initData.
 */
public interface DigitalKeyProviderInputProtocol {

    void initData(Context context, String userKey, String stayInfo, DigitalKeyProviderOutputProtocol output);

    void setPhoneNumber(String phone);

    void setEmail(String email);

    void setSMSCode(String code);

    void setInvitationCode(String code);

    void resendSMSCode();

    void startProcess();

    void reloadKeys();

    void activateKeyWithIndex(int index, Object extra);

    void deactivateKeyWithIndex(int index, Object extra);

    boolean isUserRegistered();

    boolean needsEmailRegistration();

    boolean needsSMSConfirmation();

    boolean needsMobilePhoneRegistration();

    boolean hasMobilePhoneStored();

    String storedMobilePhone();

    boolean needsBlockButtonDesactive();

    boolean needsPermissionLocation();

    boolean isBluetoothEnabled();

    boolean setbluetoothAtive();
}
