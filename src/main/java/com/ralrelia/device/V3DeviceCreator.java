/*
 * Passes generation 3 to DeviceCreator, so every model it creates reports version 3.
 */
package com.ralrelia.device;

class V3DeviceCreator extends DeviceCreator {
    V3DeviceCreator() {
        super(3);
    }
}
