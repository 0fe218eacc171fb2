/*
 * Returns a UUID for this device that stays the same across calls and launches. The first call
 * loads a saved string from SettingUtils, or otherwise derives one from ANDROID_ID (or falls back
 * to a random one) and saves it. Later calls reuse the cached static field.
 */
package com.brilarix.buzhai.utils;

import java.util.UUID;

import android.provider.Settings;

import com.brilarix.buzhai.BApplication;

/**
 * 本机的设备标识。第一次取时由 ANDROID_ID 生成（取不到则随机生成）并保存，以后都返回保存的值。
 */
public class DeviceUuidFactory {
	private static UUID uuid;

	/**
	 * Synchronized so that concurrent first calls cannot generate and save two different values.
	 */
	public static synchronized UUID getDeviceUuid() {
		if (uuid == null) {
			String id = SettingUtils.getInstance().getDeviceId();
			if (id != null) {
				uuid = UUID.fromString(id);
			} else {
				String androidId = Settings.Secure.getString(
						BApplication.mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				if (androidId != null) {
					// A name-based UUID gives the same value for the same ANDROID_ID, so the
					// result can be rebuilt even if the saved setting is lost.
					uuid = UUID.nameUUIDFromBytes(androidId.getBytes());
				} else {
					uuid = UUID.randomUUID();
				}
				SettingUtils.getInstance().saveDeviceId(uuid.toString());
			}
		}
		return uuid;
	}
}
