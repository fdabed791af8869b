/*
 * Builds an iOS filecast notification with the appkey, the master secret and the type "filecast".
 * setFileId adds the file_id value through setPredefinedKeyValue before sending.
 */
package com.dallatro.androidtounity.push.ios;

import com.dallatro.androidtounity.push.IOSNotification;

import org.json.JSONException;

public class IOSFilecast extends IOSNotification {
	public IOSFilecast(String appkey, String appMasterSecret) throws JSONException {
		setAppMasterSecret(appMasterSecret);
		setPredefinedKeyValue("appkey", appkey);
		this.setPredefinedKeyValue("type", "filecast");	
	}
	public void setFileId(String file_id) throws JSONException {
		this.setPredefinedKeyValue("file_id", file_id);		
	}
}
