/*
 * Bridges a Weex JavaScript page to a door-key provider chosen from stay data.
 * initializeWithStayData must succeed first: it asks the factory for a provider class by the
 * stay's provider name, creates it reflectively and hands it this module as its output protocol.
 * Each asynchronous request then stores its JSCallback in a field and forwards to the provider.
 * The provider later answers through the output-protocol methods here, which invoke the stored
 * callback, while synchronous queries answer at once with 1 or 0. There is one callback field per
 * result kind, so a newer request replaces the callback of an older one still pending.
 */
package com.solrebex.digitalkey;

import com.google.gson.Gson;
import com.solrebex.digitalkey.Model.DigitalKeyEntity;
import com.solrebex.digitalkey.Providers.DigitalKeyProviderFactory;

import java.util.ArrayList;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;
import org.apache.weex.common.WXModuleAnno;
import org.json.JSONObject;

public class DigitalKeyModule extends WXModule implements DigitalKeyProviderOutputProtocol {
    
    /**
     * Provider name from the last stay data that carried one, compared with the next call's name
     * to decide whether the existing provider instance can be reused.
     */
    public String providerKEY = "";
    /**
     * Pending callbacks, one per result kind; each is set by the request method expecting that
     * result and read by the matching output-protocol methods, so the provider must only report
     * after the matching request has set it.
     */
    public JSCallback startupCompletedCallback;
    public JSCallback getKeysCompletedCallback;
    public JSCallback registrationStepCompletedCallback;
    public JSCallback doorAccessCompletedCallback;
    /**
     * Set by initializeWithStayData; every forwarding method below dereferences it, so they all
     * need a successful initialization first.
     */
    public DigitalKeyProviderInputProtocol provider;
    public DigitalKeyProviderOutputProtocol digitalKeyProviderOutputProtocol;

    /**
     * Answers 1 when a provider is ready, and -1 on unparsable stay data, an unrecognised or
     * unloadable provider, or any exception during creation or initData.
     */
    @JSMethod
    @WXModuleAnno(moduleMethod = true, runOnUIThread = true)
    public void initializeWithStayData(String userKey, String stayInfo, JSCallback jsCallback) throws IllegalAccessException, InstantiationException {
        // Becomes false only when the stay names the same non-empty provider as the previous call;
        // e.g. a first call naming A creates a provider, a second naming A re-initialises it, and
        // a later one naming B creates a new one.
        boolean needCreateNewProvider = true;

        // Handed to initData so the provider reports its results back to this module.
        digitalKeyProviderOutputProtocol = this;
        try {
            JSONObject obj = new JSONObject(stayInfo);
            if (obj.has("provider") && providerKEY.length() > 0 && providerKEY.equals(obj.getString("provider"))){
                needCreateNewProvider = false;
            }else if(!obj.has("provider")){
                 needCreateNewProvider = true;
            }
            try{
                // Stored after the comparison above, so the next call compares against this stay's
                // provider.
                if (obj.has("provider"))
                    providerKEY = obj.getString("provider");  
            }catch (Exception ex){
                 jsCallback.invoke(-1);
            }
        }catch (Exception ex){
                 // Unparsable JSON ends the call with -1 before any provider is touched.
                 jsCallback.invoke(-1);
                 return;
        }
        
        try {
            
            // Reuse path: same provider name and an existing instance, so only its data is
            // refreshed.
            if (provider != null && !needCreateNewProvider){
                provider.initData(mWXSDKInstance.getContext(),userKey,stayInfo,digitalKeyProviderOutputProtocol);
                jsCallback.invoke(1);    
                return;
            }
            
            // The factory returns a class, not an instance; null means there is no provider name
            // or it is unrecognised or could not be loaded.
            Class<?> providerClass = DigitalKeyProviderFactory.createKeyManagerWithStayData(mWXSDKInstance.getContext(),userKey, stayInfo);
            if (providerClass != null){
                // Needs a public no-argument constructor; a class that does not implement the
                // input protocol makes asSubclass throw, which the catch below turns into -1.
                provider = providerClass.asSubclass(DigitalKeyProviderInputProtocol.class).newInstance();
                provider.initData(mWXSDKInstance.getContext(),userKey,stayInfo,digitalKeyProviderOutputProtocol);
                jsCallback.invoke(1);    
            }else{
                jsCallback.invoke(-1);
            }
        } catch (Exception ex){
                jsCallback.invoke(-1);
        }
    }
    
    @JSMethod
    @WXModuleAnno(moduleMethod = true, runOnUIThread = true)
    public void isDeviceAbleToManageKeys(JSCallback jsCallback) {
        jsCallback.invoke(isDeviceAbleToManageKeys() ? 1:0);
    }
    
    /**
     * Returns true unconditionally, so the JavaScript wrapper above always receives 1.
     */
    public boolean isDeviceAbleToManageKeys() {
        return true;
    }
    
     public void bleNeedsPermissions(){
        this.isDeviceAbleToManageKeys();
    }
    
    public void startupCompleted() {
        startupCompletedCallback.invoke(1);
    }

    public void startupCompletedFailed() {
        startupCompletedCallback.invoke(-1);
    }

    public void startupCompletedFailedError(String error) {
        startupCompletedCallback.invoke(error);
    }

    public void firstStepRegistrationCompleted() {
        registrationStepCompletedCallback.invoke(1);
    }

    public void registrationCompleted() {
        registrationStepCompletedCallback.invoke(1);
    }

    /**
     * The error text is dropped; the page only sees 0.
     */
    public void registrationFailed(String error) {
        registrationStepCompletedCallback.invoke(0);
    }

    /**
     * Success sends the keys as a JSON array string built by Gson, while failure sends the raw
     * error string on the same callback, so the page has to tell them apart by content.
     */
    public void reloadKeysCompleted(ArrayList<DigitalKeyEntity> keys) {
        Gson gson = new Gson();
        String json = gson.toJson(keys);
        getKeysCompletedCallback.invoke(json);
    }

    public void reloadKeysFailed(String error) {
        getKeysCompletedCallback.invoke(error);
    }

    /**
     * Activation and deactivation both report here: 1 when granted, the error string when
     * rejected.
     */
    public void doorAccessGranted() {
        doorAccessCompletedCallback.invoke(1);
    }

    public void doorAccessRejected(String error) {
        doorAccessCompletedCallback.invoke(error);
    }
    
    @JSMethod
    @WXModuleAnno(moduleMethod = true, runOnUIThread = true)
    public void setPhoneNumber(String phone, JSCallback jsCallback) {
        this.registrationStepCompletedCallback = jsCallback;
        this.provider.setPhoneNumber(phone);
    }

    @JSMethod
    @WXModuleAnno(moduleMethod = true, runOnUIThread = true)
    public void setEmail(String email,JSCallback jsCallback) {
        this.registrationStepCompletedCallback = jsCallback;
        this.provider.setEmail(email);
    }

    @JSMethod
    @WXModuleAnno(moduleMethod = true, runOnUIThread = true)
    public void setSMSCode(String code,JSCallback jsCallback) {
        this.registrationStepCompletedCallback = jsCallback;
        this.provider.setSMSCode(code);
    }

    /**
     * Its result arrives through the startup methods, not the registration ones, so it shares a
     * callback field with startProcessWithCallback.
     */
    @JSMethod
    @WXModuleAnno(moduleMethod = true, runOnUIThread = true)
    public void setInvitationCode(String code,JSCallback jsCallback) {
        this.startupCompletedCallback = jsCallback;
        this.provider.setInvitationCode(code);
    }

    /**
     * Takes no callback and replaces none of the stored ones.
     */
    @JSMethod
    @WXModuleAnno(moduleMethod = true, runOnUIThread = true)
    public void resendSMSCode() {
        this.provider.resendSMSCode();
    }
    
    @JSMethod
    @WXModuleAnno(moduleMethod = true, runOnUIThread = true)
    public void startProcessWithCallback(JSCallback callback) {
        this.startupCompletedCallback = callback;
        this.provider.startProcess();
    }

    @JSMethod
    @WXModuleAnno(moduleMethod = true, runOnUIThread = true)
    public void getKeysWithCallback (JSCallback callback) {
        this.getKeysCompletedCallback = callback;
        this.provider.reloadKeys();
    }
   
    /**
     * The second argument is always null here; the outcome comes back through doorAccessGranted or
     * doorAccessRejected.
     */
    @JSMethod
    @WXModuleAnno(moduleMethod = true, runOnUIThread = true)
    public void activateKeyWithIndex (int index, JSCallback callback){
        this.doorAccessCompletedCallback = callback;
        this.provider.activateKeyWithIndex(index,null);
    }

    @JSMethod
    @WXModuleAnno(moduleMethod = true, runOnUIThread = true)
    public void deactivateKeyWithIndex (int index, JSCallback callback){
        this.doorAccessCompletedCallback = callback;
        this.provider.deactivateKeyWithIndex(index,null);
    }

    /**
     * From here on, queries ask the provider directly and invoke their callback immediately with 1
     * for true and 0 for false.
     */
    @JSMethod
    @WXModuleAnno(moduleMethod = true, runOnUIThread = true)
    public void isUserRegistered (JSCallback callback){
        callback.invoke(this.provider.isUserRegistered() ? 1:0);
    }

    @JSMethod
    @WXModuleAnno(moduleMethod = true, runOnUIThread = true)
    public void needsEmailRegistration (JSCallback callback){
        callback.invoke(this.provider.needsEmailRegistration() ? 1:0);
    }

    @JSMethod
    @WXModuleAnno(moduleMethod = true, runOnUIThread = true)
    public void needsSMSConfirmation (JSCallback callback){
        callback.invoke(this.provider.needsSMSConfirmation() ? 1:0);
    }

    @JSMethod
    @WXModuleAnno(moduleMethod = true, runOnUIThread = true)
    public void needsMobilePhoneRegistration (JSCallback callback){
        callback.invoke(this.provider.needsMobilePhoneRegistration() ? 1:0);
    }

    @JSMethod
    @WXModuleAnno(moduleMethod = true, runOnUIThread = true)
    public void hasMobilePhoneStored (JSCallback callback){
        callback.invoke(this.provider.hasMobilePhoneStored() ? 1:0);
    }

    /**
     * Passes the provider's stored number through as it is, not as 1 or 0.
     */
    @JSMethod
    @WXModuleAnno(moduleMethod = true, runOnUIThread = true)
    public void storedMobilePhoneWithCallback (JSCallback callback){
        callback.invoke(this.provider.storedMobilePhone());
    }
    
    @JSMethod
    @WXModuleAnno(moduleMethod = true, runOnUIThread = true)
    public void needsBlockButtonDesactive (JSCallback callback){
        callback.invoke(this.provider.needsBlockButtonDesactive() ? 1:0);
    }
       
    @JSMethod
    @WXModuleAnno(moduleMethod = true, runOnUIThread = true)
    public void needsPermissionLocation (JSCallback callback){
        callback.invoke(this.provider.needsPermissionLocation() ? 1:0);
    }
    
    @JSMethod
    @WXModuleAnno(moduleMethod = true, runOnUIThread = true)
    public void isBluetoothEnabled (JSCallback callback){
        callback.invoke(this.provider.isBluetoothEnabled() ? 1:0);
    }
    
    /**
     * Reports the boolean returned by the provider's enabling call as 1 or 0.
     */
    @JSMethod
    @WXModuleAnno(moduleMethod = true, runOnUIThread = true)
    public void setbluetoothAtive (JSCallback callback){
        callback.invoke(this.provider.setbluetoothAtive() ? 1:0);
    }
    
}
