/*
 * Helpers for raw BLE bytes: one collects the service UUIDs listed in an advertising record, one
 * turns a hex string into bytes, and one checks for printable ASCII.
 */
package com.telvozo.access.ble;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleUtils {
	private static final String TAG = "k";

	public static List<UUID> parseUuids(final byte[] data) {
		final List<UUID> uuids = new ArrayList<>();

		try {
			int index = 0;
			// The record is a run of length-prefixed fields whose length counts the type byte plus
			// its payload, and a zero length ends it. For example, 03 03 0D 18 has length 3, type
			// 3 and one short UUID 0x180D, which becomes 0000180d-0000-1000-8000-00805f9b34fb.
			while (index < data.length - 2) {
				int fieldLength = data[index++];
				if (fieldLength == 0) {
					break;
				}

				final int fieldName = data[index++];

				switch (fieldName) {
				// 16-bit service UUIDs
				case 0x02:
				case 0x03:
					while (fieldLength > 1) {
						int shortUuid = data[index++] & 0xff;
						shortUuid += (data[index++] & 0xff) << 8;
						final UUID uuid = UUID
								.fromString(String
										.format("%08x-0000-1000-8000-00805f9b34fb",
												shortUuid));
						fieldLength -= 2;
						uuids.add(uuid);
					}
					break;
				// 128-bit service UUIDs
				case 0x06:
				case 0x07:
					while (fieldLength >= 16) {
						try {
							// wrap starts at the current index, and index++ plus the 15 added in
							// finally move past exactly 16 bytes, even when a short field makes
							// wrap throw.
							final ByteBuffer buffer = ByteBuffer
									.wrap(data, index++, 16).order(
											ByteOrder.LITTLE_ENDIAN);
							// In little-endian order the first eight bytes are the low half, so
							// the first long read becomes the UUID's least significant bits.
							final long leastSignificantBit = buffer
									.getLong();
							final long mostSignificantBit = buffer
									.getLong();
							final UUID uuid = new UUID(mostSignificantBit, leastSignificantBit);
							uuids.add(uuid);
						} catch (IndexOutOfBoundsException e) {
							Log.e(TAG,
									e.toString());
						} finally {
							index += 15;
							fieldLength -= 16;
						}
					}
					break;
				default:
					index += (fieldLength - 1);
					break;
				}
			}
			for (UUID uuid : uuids) {
				Log.i(TAG, uuid.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uuids;
	}
	
    /**
     * @param hexString 十六进制字符串
     * @return 字节数组
     */
    public static byte[] hexToBytes(String hexString){
    	hexString = hexString.replace(" ", "");
    	final int len = hexString.length();
    	//如果是0x开头的字符串
        if (hexString.startsWith("0x") || hexString.startsWith("0X")) {
            //如果不是4的倍数
            if (len % 4 != 0) {
                return null;
            }
            final byte[] data = new byte[len / 4];
        	for (int i = 0; i < data.length; i++) {
        		data[i] = Integer.decode(hexString.substring(i*4, (i+1)*4)).byteValue();
            }
        	return data;
        }
        
        //如果是纯十六进制数
        if (len > 0 && len % 2 == 0) {
        	final byte[] data = new byte[len / 2];
        	for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hexString.substring(i*2, (i+1)*2), 16);
			}
        	return data;
		}
    	return null;
    }
    
    /**
     * 判断是否是可打印的字符
     */
    public static boolean isPrintable(byte[] data) {
		// Bytes are signed, so every value from 0x80 up is negative and fails the first test; an
		// empty array counts as printable.
		for (byte b : data) {
			if (b < 0x20 || b > 0x7e) {  // 0x20 ~ 0x7e are printable
				return false;
			}
		}
		return true;
	}
}
