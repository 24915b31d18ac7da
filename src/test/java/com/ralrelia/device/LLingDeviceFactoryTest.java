/*
 * Checks how key strings become device objects: LLingDeviceFactory parses keys built by LLingKeys
 * into V2Device, V3Device or V5Device, and DeviceTypeResolver picks a device generation from a
 * serial number alone. Both are used through getInstance, so any state they hold is shared by
 * every test in the run.
 */
package com.ralrelia.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.izhihuicheng.api.lling.exception.LLingKeyException;
import com.ralrelia.device.model.LLingDevice;
import com.ralrelia.device.model.V2Device;
import com.ralrelia.device.model.V3Device;
import com.ralrelia.device.model.V5Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testutil.LLingKeys;

@RunWith(RobolectricTestRunner.class)
public class LLingDeviceFactoryTest {
    private final LLingDeviceFactory factory = LLingDeviceFactory.getInstance();

    @Test
    public void readsV2AndV3Keys() throws Exception {
        LLingDevice v2 = factory.createLLingDevice(
                LLingKeys.v2("{\"SN\":\"200000001\",\"wifiPassword\":\"pw\",\"effecDate\":\"17\",\"regcode\":\"R\"}"));
        assertTrue(v2 instanceof V2Device);
        assertEquals("200000001", v2.getDevice().getSn());
        LLingDevice v3 = factory.createLLingDevice(LLingKeys.v3("{\"SN\":\"30000000009\",\"MD\":60,\"ED\":1}"));
        assertTrue(v3 instanceof V3Device);
        assertEquals(3, v3.getDevice().getVersion());
        // This key is built with the v3 format, yet its 13-digit serial yields a V5Device, so the
        // class follows the serial and not the key builder.
        LLingDevice v5 = factory.createLLingDevice(
                LLingKeys.v3("{\"SN\":\"5000000000009\",\"MD\":60,\"ED\":1,\"PC\":2}"));
        assertTrue(v5 instanceof V5Device);
        // An empty key gives null rather than an exception.
        assertNull(factory.createLLingDevice(""));
    }

    @Test(expected = LLingKeyException.class)
    public void aV3KeyWithoutItsFieldsIsRefused() throws Exception {
        // A v3 key that has a serial but neither MD nor ED must throw, rather than yield a device.
        factory.createLLingDevice(LLingKeys.v3("{\"SN\":\"30000000009\"}"));
    }

    @Test
    public void resolvesTheGenerationBySerialLength() throws Exception {
        DeviceTypeResolver resolver = DeviceTypeResolver.getInstance();
        assertEquals(2, resolver.createDevice("200000001").getVersion());
        assertEquals(3, resolver.createDevice("30000000001").getVersion());
        // This serial and the next both have 13 digits and differ in the first one, yet they
        // resolve to 5 and 4, so length alone does not pick the generation. A 4-digit serial
        // matches no generation and gives null.
        assertEquals(5, resolver.createDevice("5000000000001").getVersion());
        assertEquals(4, resolver.createDevice("4000000000001").getVersion());
        assertNull(resolver.createDevice("1234"));
    }
}
