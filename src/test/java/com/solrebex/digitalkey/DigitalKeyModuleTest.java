/*
 * Tests DigitalKeyModule under Robolectric by calling its JS-facing methods directly with
 * callbacks that append each value to results. Assertions read either the newest value through
 * last() or the whole list. setUp gives the module a Weex instance and initializes it with a SALTO
 * stay holding two keys, so every test begins with a provider in place and a 1 already in results.
 * Answers observed are ints such as 1, 0 and -1, the stored phone number, JSON text of the keys,
 * and error messages as strings.
 */
package com.solrebex.digitalkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.solrebex.digitalkey.Providers.DigitalKeyProviderFactory;
import com.solrebex.digitalkey.Providers.DigitalKeyProviderFactory.DigitalKeyProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.bridge.JSCallback;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DigitalKeyModuleTest {
    /**
     * %s takes the provider name. The keys k1 and k2 are what getKeysWithCallback returns, and
     * they are what key indexes 0 and 1 refer to.
     */
    private static final String STAY = "{\"provider\":\"%s\",\"keys\":[{\"id\":\"k1\",\"name\":\"Room 101\"},{\"id\":\"k2\",\"name\":\"Gym\"}]}";

    private final List<Object> results = new ArrayList<>();
    /**
     * One callback object shared by most calls; because every value is appended, last() always
     * holds the newest answer.
     */
    private final JSCallback callback = results::add;
    private DigitalKeyModule module;

    @Before
    public void setUp() throws Exception {
        module = new DigitalKeyModule();
        module.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
        module.initializeWithStayData("user", String.format(STAY, "SALTO"), callback);
    }

    /**
     * Throws if nothing has been reported yet.
     */
    private Object last() {
        return results.get(results.size() - 1);
    }

    @Test
    public void initializeCreatesTheNamedProviderReusesItForTheSameNameAndFailsOtherwise() throws Exception {
        // The 1 comes from the initialization in setUp.
        assertEquals(1, last());
        DigitalKeyProviderInputProtocol salto = module.provider;
        assertEquals("DigitalKeySaltoManager", salto.getClass().getSimpleName());

        module.initializeWithStayData("user", String.format(STAY, "SALTO"), callback);
        // The same provider name keeps the very same provider object, whereas a different name
        // replaces it.
        assertSame(salto, module.provider);

        module.initializeWithStayData("user", String.format(STAY, "ASSA_ABLOY"), callback);
        assertEquals(1, last());
        assertNotSame(salto, module.provider);
        assertEquals("DigitalKeyAssaabloyManager", module.provider.getClass().getSimpleName());

        // Names match case-sensitively: "salto" fails with -1, just as text that is not JSON does.
        module.initializeWithStayData("user", String.format(STAY, "salto"), callback);
        assertEquals(-1, last());
        // Cleared so the next assertion proves unparseable stay text reports exactly one -1.
        results.clear();
        module.initializeWithStayData("user", "not json", callback);
        assertEquals(List.of(-1), results);
    }

    @Test
    public void factoryMapsExactNamesToTheirClasses() {
        // Only exact names map: "ASSAABLOY" without the underscore is unknown.
        assertEquals(DigitalKeyProvider.KABA_PROVIDER, DigitalKeyProviderFactory.digitalKeyProviderForProviderName("KABA"));
        assertEquals(DigitalKeyProvider.UNKNOWN_PROVIDER, DigitalKeyProviderFactory.digitalKeyProviderForProviderName("ASSAABLOY"));
        Application app = RuntimeEnvironment.getApplication();
        // Each pair is a provider name and the middle of the expected class name. For example,
        // LOCKUP must give a class whose simple name is DigitalKeyLockUpManager;
        // createKeyManagerWithStayData returns a class here, not an instance.
        String[][] names = {{"KABA", "Kaba"}, {"VINGCARD", "Vingcard"}, {"SALTO", "Salto"}, {"LOCKUP", "LockUp"}, {"ASSA_ABLOY", "Assaabloy"}};
        for (String[] name : names) {
            assertEquals("DigitalKey" + name[1] + "Manager",
                    DigitalKeyProviderFactory.createKeyManagerWithStayData(app, "u", String.format(STAY, name[0])).getSimpleName());
        }
        // Mixed-case names and stay text without a provider both give null.
        assertNull(DigitalKeyProviderFactory.createKeyManagerWithStayData(app, "u", String.format(STAY, "Kaba")));
        assertNull(DigitalKeyProviderFactory.createKeyManagerWithStayData(app, "u", "{}"));
    }

    @Test
    public void deviceIsAbleToManageKeys() {
        module.isDeviceAbleToManageKeys(callback);
        assertEquals(1, last());
    }

    @Test
    public void registrationStepsReportOnTheLatestCallback() {
        // Traced sequence: an SMS code before any phone gives 0, an empty phone gives 0, a real
        // phone gives 1, and then the code gives 1. An email without "@" gives 0 and a proper one
        // gives 1.
        module.setSMSCode("1234", callback);
        assertEquals(0, last());
        module.setPhoneNumber("", callback);
        assertEquals(0, last());
        module.setPhoneNumber("+34600000000", callback);
        assertEquals(1, last());
        // resendSMSCode takes no callback, so last() stays 1 whether it reports success to the
        // latest callback or reports nothing.
        module.resendSMSCode();
        assertEquals(1, last());
        module.setSMSCode("1234", callback);
        assertEquals(1, last());
        module.setEmail("guest.example.com", callback);
        assertEquals(0, last());
        module.setEmail("guest@example.com", callback);
        assertEquals(1, last());
    }

    @Test
    public void startupTakesTheInvitationCodeAndNeedsRegistration() {
        // An empty code is answered with a message string rather than a number.
        module.setInvitationCode("", callback);
        assertEquals("empty invitation code", last());
        module.setInvitationCode("ABC", callback);
        assertEquals(1, last());
        // Starting before registration gives -1. After a phone and an SMS code are set, it gives
        // 1; those steps use fresh results::add callbacks, which still append to the same list.
        module.startProcessWithCallback(callback);
        assertEquals(-1, last());
        module.setPhoneNumber("+34600000000", results::add);
        module.setSMSCode("1234", results::add);
        module.startProcessWithCallback(callback);
        assertEquals(1, last());
    }

    @Test
    public void getKeysSendsTheStayKeysAsJsonOrTheError() throws Exception {
        // The keys arrive as one JSON string, in the stay's order.
        module.getKeysWithCallback(callback);
        assertEquals("[{\"id\":\"k1\",\"name\":\"Room 101\"},{\"id\":\"k2\",\"name\":\"Gym\"}]", last());
        // Stay text with a provider but no keys array makes getKeys answer with an error message.
        module.initializeWithStayData("user", "{\"provider\":\"SALTO\"}", callback);
        module.getKeysWithCallback(callback);
        assertEquals("no keys for this stay", last());
    }

    @Test
    public void doorOpensForAKeyIndexAndIsRejectedPastTheEnd() {
        // Index 1 (Gym) and index 0 are inside the two keys; index 2 is past the end and the
        // message names it.
        module.activateKeyWithIndex(1, callback);
        assertEquals(1, last());
        module.deactivateKeyWithIndex(0, callback);
        assertEquals(1, last());
        module.activateKeyWithIndex(2, callback);
        assertEquals("no key at index 2", last());
    }

    @Test
    public void questionsAnswerFromTheRegistrationAndTheDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // A phone is registered first, then results are cleared, so the list holds only the
        // answers to the questions that follow.
        module.setPhoneNumber("+34600000000", results::add);
        results.clear();
        module.isUserRegistered(callback);
        module.needsEmailRegistration(callback);
        module.needsSMSConfirmation(callback);
        module.needsMobilePhoneRegistration(callback);
        module.hasMobilePhoneStored(callback);
        module.storedMobilePhoneWithCallback(callback);
        module.needsBlockButtonDesactive(callback);
        module.needsPermissionLocation(callback);
        // Granting fine location changes the next needsPermissionLocation answer from 1 to 0.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        module.needsPermissionLocation(callback);
        // With Bluetooth off, isBluetoothEnabled gives 0, setbluetoothAtive gives 1, and the next
        // check gives 1.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        module.isBluetoothEnabled(callback);
        module.setbluetoothAtive(callback);
        module.isBluetoothEnabled(callback);
        // The order follows the calls: registered 0, needs email 1, needs SMS 1, needs phone 0,
        // has phone 1, the stored number, block button 0, location 1 then 0, Bluetooth 0, enable
        // 1, Bluetooth 1.
        assertEquals(List.of(0, 1, 1, 0, 1, "+34600000000", 0, 1, 0, 0, 1, 1), results);
    }
}
