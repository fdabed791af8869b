/*
 * Builds an iOS unicast notification with the appkey, the master secret and the type "unicast".
 * setDeviceToken stores the single target's token under the device_tokens key.
 */
package com.dallatro.androidtounity.push.ios;

import com.dallatro.androidtounity.push.IOSNotification;

import org.json.JSONException;

public class IOSUnicast extends IOSNotification {
	public IOSUnicast(String appkey,String appMasterSecret) throws JSONException {
		setAppMasterSecret(appMasterSecret);
		setPredefinedKeyValue("appkey", appkey);
		this.setPredefinedKeyValue("type", "unicast");
	}
	public void setDeviceToken(String token) throws JSONException {
		this.setPredefinedKeyValue("device_tokens", token);
	}
}
