/*
 * Builds an iOS broadcast notification by storing the master secret and setting the appkey and the
 * type "broadcast" through the inherited setters.
 */
package com.dallatro.androidtounity.push.ios;

import com.dallatro.androidtounity.push.IOSNotification;

import org.json.JSONException;

public class IOSBroadcast extends IOSNotification {
	public IOSBroadcast(String appkey, String appMasterSecret) throws JSONException {
		setAppMasterSecret(appMasterSecret);
		setPredefinedKeyValue("appkey", appkey);
		this.setPredefinedKeyValue("type", "broadcast");
	}
}
