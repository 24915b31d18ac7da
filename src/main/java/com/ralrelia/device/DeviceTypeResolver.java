/*
 * Picks a DeviceCreator from a serial number's length and lets it build the DeviceModel, through
 * an eagerly created singleton. Unsupported lengths yield null.
 */
package com.ralrelia.device;

import com.izhihuicheng.api.lling.utils.DeviceVersionUtils;
import com.ralrelia.device.model.DeviceModel;

public class DeviceTypeResolver {
	private static DeviceTypeResolver instance = new DeviceTypeResolver();
	private DeviceTypeResolver() {
		
	}
	
	public static DeviceTypeResolver getInstance() {
		return instance;
	}
	
	public DeviceModel createDevice(String sn) throws KeyParseException {
		/** 根据Sn长度创建不同的Creator，根据Creator创建出不同实体的设备对象 */
		DeviceCreator creator = null;
		switch (sn.length()) {
			case 9:
				creator = new V2DeviceCreator();
				break;
			case 11:
				creator = new V3DeviceCreator();
				break;
			case 13:
                // A 13-character serial needs DeviceVersionUtils: version 5 selects V5, and any
                // other value selects V4.
                if (DeviceVersionUtils.getVersion(sn) == 5) {
                    creator = new V5DeviceCreator();
                } else {
                    creator = new V4DeviceCreator();
                }
				break;
			default:
				break;
		}
		if (creator == null) {
			return null;
		}
		return creator.create(sn);
	}
}
