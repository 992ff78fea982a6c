/*
 * Stand-in shared by the five lock providers that DigitalKeyProviderFactory loads by name. Each
 * real provider wraps a lock maker's SDK (the door locks, the maker's sign-in and key service),
 * none of which can be had here. This one keeps the registration in memory, takes the keys from
 * the stay's "keys" array ({id, name}) and opens a door for any index of a key.
 */
package com.solrebex.digitalkey.Providers;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrebex.digitalkey.DigitalKeyProviderInputProtocol;
import com.solrebex.digitalkey.DigitalKeyProviderOutputProtocol;
import com.solrebex.digitalkey.Model.DigitalKeyEntity;

import java.util.ArrayList;

import org.json.JSONObject;

public class LockProviderStandIn implements DigitalKeyProviderInputProtocol {
    private Context context;
    private DigitalKeyProviderOutputProtocol output;
    private ArrayList<DigitalKeyEntity> keys = new ArrayList<>();
    private String phone;
    private String email;
    private boolean registered;

    @Override
    public void initData(Context context, String userKey, String stayInfo, DigitalKeyProviderOutputProtocol output) {
        this.context = context;
        this.output = output;
        try {
            JSONObject stay = new JSONObject(stayInfo);
            keys = stay.has("keys")
                    ? new Gson().fromJson(stay.getJSONArray("keys").toString(), new TypeToken<ArrayList<DigitalKeyEntity>>() {}.getType())
                    : new ArrayList<>();
        } catch (Exception e) {
            keys = new ArrayList<>();
        }
    }

    @Override
    public void setPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            output.registrationFailed("empty phone number");
            return;
        }
        this.phone = phone;
        output.firstStepRegistrationCompleted();
    }

    @Override
    public void resendSMSCode() {
        setPhoneNumber(phone);
    }

    @Override
    public void setSMSCode(String code) {
        if (TextUtils.isEmpty(code) || phone == null) {
            output.registrationFailed("no SMS code or no phone number");
            return;
        }
        registered = true;
        output.registrationCompleted();
    }

    @Override
    public void setEmail(String email) {
        if (email == null || !email.contains("@")) {
            output.registrationFailed("not an email: " + email);
            return;
        }
        this.email = email;
        output.registrationCompleted();
    }

    @Override
    public void setInvitationCode(String code) {
        if (TextUtils.isEmpty(code)) {
            output.startupCompletedFailedError("empty invitation code");
        } else {
            output.startupCompleted();
        }
    }

    @Override
    public void startProcess() {
        if (registered) {
            output.startupCompleted();
        } else {
            output.startupCompletedFailed();
        }
    }

    @Override
    public void reloadKeys() {
        if (keys.isEmpty()) {
            output.reloadKeysFailed("no keys for this stay");
        } else {
            output.reloadKeysCompleted(keys);
        }
    }

    @Override
    public void activateKeyWithIndex(int index, Object extra) {
        openDoor(index);
    }

    @Override
    public void deactivateKeyWithIndex(int index, Object extra) {
        openDoor(index);
    }

    private void openDoor(int index) {
        if (index >= 0 && index < keys.size()) {
            output.doorAccessGranted();
        } else {
            output.doorAccessRejected("no key at index " + index);
        }
    }

    @Override
    public boolean isUserRegistered() {
        return registered;
    }

    @Override
    public boolean needsEmailRegistration() {
        return email == null;
    }

    @Override
    public boolean needsSMSConfirmation() {
        return phone != null && !registered;
    }

    @Override
    public boolean needsMobilePhoneRegistration() {
        return phone == null;
    }

    @Override
    public boolean hasMobilePhoneStored() {
        return phone != null;
    }

    @Override
    public String storedMobilePhone() {
        return phone;
    }

    @Override
    public boolean needsBlockButtonDesactive() {
        return false;
    }

    @Override
    public boolean needsPermissionLocation() {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = bluetoothAdapter();
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public boolean setbluetoothAtive() {
        BluetoothAdapter adapter = bluetoothAdapter();
        return adapter != null && (adapter.isEnabled() || adapter.enable());
    }

    private BluetoothAdapter bluetoothAdapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }
}
