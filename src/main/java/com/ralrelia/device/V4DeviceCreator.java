/*
 * Passes generation 4 to DeviceCreator, so every model it creates reports version 4.
 */
package com.ralrelia.device;

class V4DeviceCreator extends DeviceCreator {
    V4DeviceCreator() {
        super(4);
    }
}
