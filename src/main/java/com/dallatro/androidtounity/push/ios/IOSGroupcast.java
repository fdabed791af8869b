/*
 * Builds an iOS groupcast notification with the appkey, the master secret and the type
 * "groupcast". setFilter stores a JSON object under the filter key to choose the target group.
 */
package com.dallatro.androidtounity.push.ios;

import com.dallatro.androidtounity.push.IOSNotification;

import org.json.JSONException;
import org.json.JSONObject;

public class IOSGroupcast extends IOSNotification {
	public IOSGroupcast(String appkey, String appMasterSecret) throws JSONException {
		setAppMasterSecret(appMasterSecret);
		setPredefinedKeyValue("appkey", appkey);
		this.setPredefinedKeyValue("type", "groupcast");	
	}
	public void setFilter(JSONObject filter) throws JSONException {
		this.setPredefinedKeyValue("filter", filter);		
	}
}
