/*
 * Passes generation 2 to DeviceCreator, so every model it creates reports version 2.
 */
package com.ralrelia.device;

class V2DeviceCreator extends DeviceCreator {
    V2DeviceCreator() {
        super(2);
    }
}
