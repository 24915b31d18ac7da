/*
 * Passes generation 5 to DeviceCreator, so every model it creates reports version 5.
 */
package com.ralrelia.device;

class V5DeviceCreator extends DeviceCreator {
    V5DeviceCreator() {
        super(5);
    }
}
