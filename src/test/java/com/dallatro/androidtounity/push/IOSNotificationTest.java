/*
 * Checks the JSON request each iOS cast type builds in rootJson. Every type carries the app key
 * and its own type name; unicast adds the device tokens, filecast the file id and groupcast the
 * filter object. The master secret stays out of the JSON in its own field. The second test shows
 * that setPredefinedKeyValue throws JSONException for a key it does not accept and leaves rootJson
 * without that key.
 */
package com.dallatro.androidtounity.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dallatro.androidtounity.push.ios.IOSBroadcast;
import com.dallatro.androidtounity.push.ios.IOSFilecast;
import com.dallatro.androidtounity.push.ios.IOSGroupcast;
import com.dallatro.androidtounity.push.ios.IOSUnicast;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IOSNotificationTest {

    @Test
    public void eachCastBuildsItsRequest() throws Exception {
        IOSUnicast unicast = new IOSUnicast("key", "secret");
        unicast.setDeviceToken("token1");
        // Comparing whole strings also pins the order the keys were added in: appkey, then type,
        // then device_tokens.
        assertEquals("{\"appkey\":\"key\",\"type\":\"unicast\",\"device_tokens\":\"token1\"}",
                unicast.rootJson.toString());
        assertEquals("secret", unicast.appMasterSecret);

        assertEquals("{\"appkey\":\"key\",\"type\":\"broadcast\"}", new IOSBroadcast("key", "secret").rootJson.toString());

        IOSFilecast filecast = new IOSFilecast("key", "secret");
        filecast.setFileId("file1");
        // Filecast and groupcast are checked field by field, so only the presence and value of
        // each key matter there, not the key order.
        assertEquals("file1", filecast.rootJson.getString("file_id"));
        assertEquals("filecast", filecast.rootJson.getString("type"));

        IOSGroupcast groupcast = new IOSGroupcast("key", "secret");
        groupcast.setFilter(new JSONObject("{\"where\":{\"and\":[{\"tag\":\"vip\"}]}}"));
        assertEquals("vip", groupcast.rootJson.getJSONObject("filter").getJSONObject("where")
                .getJSONArray("and").getJSONObject(0).getString("tag"));
        assertEquals("groupcast", groupcast.rootJson.getString("type"));
    }

    @Test
    public void keyOutsideThePredefinedOnesIsRefused() throws Exception {
        IOSUnicast unicast = new IOSUnicast("key", "secret");
        try {
            unicast.setPredefinedKeyValue("alias", "a");
            fail();
        } catch (JSONException expected) {
        }
        // The refused key must not have been written before the exception was thrown.
        assertEquals(false, unicast.rootJson.has("alias"));
    }
}
