/*
 * Wraps the app's default SharedPreferences. The typed getters return the stored value or the
 * given default, and the typed setters write one key and commit synchronously. The token pair
 * encrypts on write and decrypts on read, using the device's ANDROID_ID as the DES key, so a
 * stored token decrypts only where that id is the same.
 */
package com.miletro.poetry.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

/**
 * SharedPreferences 工具类
 *
 */
public class PreferenceUtil {
	private SharedPreferences preferences;
	private Context context;
	public PreferenceUtil(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.context=context;
	}

	public boolean getSettingParam(String key, boolean param) {
		return preferences.getBoolean(key, param);
	}

	public String getSettingParam(String key, String param) {
		return preferences.getString(key, param);
	}

	public float getSettingParam(String key, float param) {
		return preferences.getFloat(key, param);
	}

	public int getSettingParam(String key, int param) {
		return preferences.getInt(key, param);
	}

	public long getSettingParam(String key, long param) {
		return preferences.getLong(key, param);
	}

	public boolean setSettingParam(String key, boolean param) {
		preferences.edit().putBoolean(key, param).commit();
		return false;
	}

	public boolean setSettingParam(String key, String param) {
		preferences.edit().putString(key, param).commit();
		return false;
	}

	public boolean setSettingParam(String key, int param) {
		preferences.edit().putInt(key, param).commit();
		return false;
	}

	public boolean setSettingParam(String key, float param) {
		preferences.edit().putFloat(key, param).commit();
		return false;
	}

	public boolean setSettingParam(String key, long param) {
		preferences.edit().putLong(key, param).commit();
		return false;
	}

	public boolean removeParam(String param) {
		preferences.edit().remove(param).commit();
		return false;
	}

	/*
	* token存储到SharedPreferences之前先对token进行加密处理
	* */
	public void setToken(String token){
		// Unlike the other setters, this one uses apply, so the write takes effect in memory at
		// once and is flushed to disk in the background.
		String android_id= Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String encodeToken=SimpleDES.encode(android_id,token);
		preferences.edit().putString(Const.PK_TOKEN,encodeToken).apply();
	}
	/*
	* 获取存储到SharedPreferences的token
	* */
	public String getToken(){
		String encodeToken=preferences.getString(Const.PK_TOKEN,"");
		String android_id= Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String token=SimpleDES.decode(android_id,encodeToken);
	   // The result always starts with "token " and a space. When decryption fails,
	   // SimpleDES.decode yields an empty string, so the caller then gets just the prefix.
	   return   "token "+token;
	}
}
