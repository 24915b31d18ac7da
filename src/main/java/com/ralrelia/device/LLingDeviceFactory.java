/*
 * Turns an encoded door key into an LLingDevice. createLLingDevice returns null for a null or
 * empty key and asks KeyTypeUtils which path applies: V3 decodes with DesJniDeviceUtil, V2 with
 * StringDecoder. Each path validates the decoded text, reads named fields through the shared
 * KeyUtils instance and gets the DeviceModel from DeviceTypeResolver. Parse, index, JSON and
 * decode failures reach callers as LLingKeyException.
 */
package com.ralrelia.device;

import android.text.TextUtils;

import com.izhihuicheng.api.lling.exception.LLingKeyException;
import com.izhihuicheng.api.lling.utils.DeviceVersionUtils;
import com.izhihuicheng.api.lling.utils.KeyTypeUtils;
import com.ralrelia.codec.DecodeException;
import com.ralrelia.codec.StringDecoder;
import com.ralrelia.device.model.LLingDevice;
import com.ralrelia.device.model.V2Device;
import com.ralrelia.device.model.V3Device;
import com.ralrelia.device.model.V5Device;
import com.ralrelia.device.model.DeviceModel;
import com.smart.ssm.util.DesJniDeviceUtil;

import org.json.JSONException;

public class LLingDeviceFactory {
	private static LLingDeviceFactory instance = new LLingDeviceFactory();
    /**
     * Fetched once in the constructor and used by both paths for field reads; validity checks use
     * static methods instead.
     */
    private com.izhihuicheng.api.lling.utils.KeyUtils keyUtils = null;
	
	private LLingDeviceFactory() {
		keyUtils = com.izhihuicheng.api.lling.utils.KeyUtils.getInstance();
	}
	
	public static LLingDeviceFactory getInstance() {
		return instance;
	}

	private LLingDevice createV3Device(String key) throws KeyParseException, JSONException {
        String decodeStr = DesJniDeviceUtil.decode(key);
        /** 密钥内容 */
        com.izhihuicheng.api.lling.utils.LogUtil.debug("decodeStr:" + decodeStr);
        // Keeps the text before the last comma, so "a,b,c" becomes "a,b". With no comma,
        // substring(0, -1) throws StringIndexOutOfBoundsException, which createLLingDevice
        // converts.
        decodeStr = decodeStr.substring(0, decodeStr.lastIndexOf(","));
        com.izhihuicheng.api.lling.utils.LogUtil.debug("key:" + key);
        // 验证密钥格式
        if (!com.izhihuicheng.api.lling.utils.KeyUtils.isValidKey(decodeStr)) {
            /** 密钥格式错误，密钥内容不合法 */
            com.izhihuicheng.api.lling.utils.LogUtil.debug("decodeStr:" + decodeStr);
            throw new LLingKeyException("密钥格式错误!");
        }

        /** 设备SN码 */
        String sn = keyUtils.getString(decodeStr, "SN");
        /** 密钥有效时长 */
        long totalMill = keyUtils.getLong(decodeStr, "MD");
        /** 密钥期限格式 */
        int dateFormat = keyUtils.getInt(decodeStr, "ED");
        // Scales MD by 1000, so an MD of 3600 becomes 3600000 before it reaches the device object.
        totalMill = totalMill * 1000;
        int deviceVersion = DeviceVersionUtils.getVersion(sn);

        // -1 means no pile count. PC is read only for version-5 serials, and this value later
        // chooses between V3Device and V5Device.
        int pileNumber = -1;
        if (deviceVersion == 5) {
            pileNumber = keyUtils.getInt(decodeStr, "PC");
        }

        DeviceModel device = DeviceTypeResolver.getInstance().createDevice(sn);
        // A serial length the resolver does not support makes the whole result null rather than an
        // exception.
        if (device == null) {
            return null;
        }

        if (pileNumber == -1) {
            return new V3Device(key, device, totalMill, dateFormat);
        } else {
            com.izhihuicheng.api.lling.utils.LogUtil.info("LHYYYYYYYYYY", "----V5----LLingV5Device:" + pileNumber);
            return new V5Device(key, device, totalMill, dateFormat, pileNumber);
        }
    }



	private LLingDevice createV2Device(String key) throws  DecodeException, KeyParseException, JSONException {
		String decodeStr;
        decodeStr = StringDecoder.decode(key);

        // 验证密钥格式
        if (!com.izhihuicheng.api.lling.utils.V2KeyUtils.isValidKey(decodeStr)) {

            /** 密钥格式错误，密钥内容不合法 */
            throw new LLingKeyException("密钥格式错误!");
        }

        /** 设备SN码 */
        com.izhihuicheng.api.lling.utils.LogUtil.debug("createV2Device:decodeStr="+decodeStr);
        String sn = keyUtils.getString(decodeStr, "SN");

        com.izhihuicheng.api.lling.utils.LogUtil.debug("createV2Device:SN="+sn+"|||"+key);
        String                          wifiPass  = keyUtils.getString(decodeStr, "wifiPassword");
        // effecDate must be a decimal number, or Long.parseLong throws NumberFormatException.
        long                            date = Long.parseLong(keyUtils.getString(decodeStr, "effecDate"));
        String                          regCode   = keyUtils.getString(decodeStr, "regcode");
        DeviceModel                     device    = DeviceTypeResolver.getInstance().createDevice(sn);
        return new V2Device(device, key, wifiPass, date, regCode);
	}

	public LLingDevice createLLingDevice(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		try {


            com.izhihuicheng.api.lling.utils.LogUtil.debug("createLLingDevice.key:" + key);

            // The test runs on the raw, undecoded key and alone decides which decoder is used.
            boolean isV3Key = KeyTypeUtils.isV3Key(key);
            com.izhihuicheng.api.lling.utils.LogUtil.info("createLLingDevice.isV3Key:" + isV3Key);

			if (isV3Key) {
				return createV3Device(key);
			} else {
                return createV2Device(key);
			}
		} catch (KeyParseException e) {
			e.printStackTrace();
			throw new LLingKeyException("密钥解析错误!");
		}  catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            throw new LLingKeyException("密钥解析错误");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new LLingKeyException("密钥解析错误!");
        }  catch (DecodeException e) {
            e.printStackTrace();
            throw new LLingKeyException("密钥解析错误!");
        }
	}
}
