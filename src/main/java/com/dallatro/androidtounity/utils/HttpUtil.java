/*
 * Builds signed request parameters and makes blocking HTTP calls with HttpURLConnection. The
 * genURLByParams overloads append URL-encoded query pairs plus a sign value. The JSON builders
 * produce a body whose sign is taken over the raw values or over a Base64 form of the body, and
 * every sign comes from MD5Util.getMD5String. httpRequest0 sends a GET or POST and returns the
 * response text, httpRequest parses that text into a JSONObject, and doJsonPost writes a JSON body
 * and parses the first response line. Several static methods are synchronized on the class, so
 * concurrent calls to them run one at a time.
 */
package com.dallatro.androidtounity.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	private static String TAG = "HttpUtil";
	/**
	 * Secret that the two-argument genURLByParams adds to its signature text; the three-argument
	 * overload uses its own md5Key parameter instead, which hides this field.
	 */
	private static final String md5Key = "YOUR_MD5_KEY";
	/**
	 * Values for the type argument of httpRequest0, although that method compares against the
	 * literals 0 and 1 directly.
	 */
	public static final int HTTP_REQUEST_TYPE_GET = 0;
	public static final int HTTP_REQUEST_TYPE_POST = 1;

	/**
	 * 拼接URL。插入sign字段
	 * 
	 * @param url
	 * @param params
	 *            参数map
	 * @return
	 */
	public static synchronized String genURLByParams(String url,
			String md5Key, Map<String, Object> params) {
		// Records whether url already holds a query, so the first appended pair starts with &
		// rather than ?.
		boolean options = false;
		StringBuffer paramsSign = new StringBuffer();
		StringBuffer md5 = new StringBuffer(url);
		if (url.indexOf("?") >= 0) {
			options = true;
		}
		boolean first = true;
		for (String key : params.keySet()) {
			md5.append(options ? "&" : "?");
			md5.append(key);
			md5.append("=");
			md5.append(toURLEncoded(params.get(key)));
			options = true;

			// The signature text holds only the values, unencoded and without keys, joined by &.
			if (!first) {
				paramsSign.append("&");
			}
			// A null value adds the text null to the signature, while toURLEncoded puts an empty
			// string in the URL.
			paramsSign.append(params.get(key));
			System.out.println(key + ":" + params.get(key));

			first = false;
		}
		// For {a:1,b:2} the signed text is "1&2&" plus the key. For an empty map it is "&" plus
		// the key, and the URL gains only ?sign= (or &sign= when url already had a query).
		paramsSign.append("&").append(md5Key);
		md5.append(options ? "&" : "?").append("sign=")
				.append(MD5Util.getMD5String(paramsSign.toString()));
		return md5.toString();
	}

	/**
	 * 拼接URL。插入sign字段
	 * 
	 * @param url
	 * @param params
	 *            参数map
	 * @return
	 */
	public static String genURLByParams(String url, Map<String, String> params) {
		// Builds the URL the same way as the overload above, but signs with the class field md5Key
		// and accepts only String values.
		boolean options = false;
		StringBuffer paramsSign = new StringBuffer();
		StringBuffer md5 = new StringBuffer(url);
		if (url.indexOf("?") >= 0) {
			options = true;
		}
		boolean first = true;
		for (String key : params.keySet()) {
			md5.append(options ? "&" : "?");
			md5.append(key);
			md5.append("=");
			md5.append(toURLEncoded(params.get(key)));
			options = true;

			if (!first) {
				paramsSign.append("&");
			}
			paramsSign.append(params.get(key));
			first = false;
		}
		paramsSign.append("&").append(md5Key);
		md5.append(options ? "&" : "?").append("sign=")
				.append(MD5Util.getMD5String(paramsSign.toString()));
		return md5.toString();
	}

	/**
	 * Builds a JSON object string from params and adds a "sign" field, the MD5 of the values
	 * joined by & plus "&" and the given secret. Keys are written unescaped, String values go
	 * through JSONObject.quote, and other values use their toString. Example: {id:5,name:"x"}
	 * gives {"id":5,"name":"x","sign":MD5("5&x&secret")} in map order. Any exception is swallowed,
	 * and the text built up to that point is returned.
	 */
	public static synchronized String genURLByParamsJson(
			String app_secret_screenshot_gl, Map<String, Object> params) {
		StringBuffer jsonParam = new StringBuffer();
		StringBuffer paramsSign = new StringBuffer();
		try {
			boolean first = true;
			for (String key : params.keySet()) {
				jsonParam.append(first ? "{" : ",");
				jsonParam.append("\"" + key + "\"");
				jsonParam.append(":");
				if (params.get(key) instanceof String) {
					jsonParam.append(JSONObject.quote((String) params.get(key)));
				} else {
					jsonParam.append(params.get(key));
				}
				if (!first) {
					paramsSign.append("&");
				}
				paramsSign.append(params.get(key));
				first = false;
			}
			paramsSign.append("&").append(app_secret_screenshot_gl);
			// first is still true only when params was empty, so the opening brace is written here
			// and the result is {"sign":...} signed over "&"+secret.
			jsonParam.append(first ? "{" : ",");
			jsonParam.append("\"sign\"");
			jsonParam.append(":");
			jsonParam.append("\""
					+ MD5Util.getMD5String(paramsSign.toString()) + "\"");
			jsonParam.append("}");
		} catch (Exception e) {
		}
		Log.i(TAG, "genURLByParamsJson jsonParam.toString()="
				+ jsonParam.toString());
		return jsonParam.toString();
	}

	/**
	 * Serializes params to a JSON object and Base64-encodes its UTF-8 bytes with NO_WRAP, so the
	 * output has no line breaks. It returns {"data":base64,"sign":MD5(base64+secret)}. Unlike
	 * genURLByParamsJson, the sign covers the encoded body with no & separator. If an exception is
	 * thrown, it is swallowed and a partial or empty string is returned.
	 */
	public static synchronized String genURLByParamsJsonBase64(
			String app_secret_screenshot_gl, Map<String, Object> params) {
		StringBuffer jsonParam = new StringBuffer();
		StringBuffer body = new StringBuffer();
		try {
			boolean first = true;
			for (String key : params.keySet()) {
				body.append(first ? "{" : ",");
				body.append("\"" + key + "\"");
				body.append(":");
				if (params.get(key) instanceof String) {
					body.append(JSONObject.quote((String) params.get(key)));
				} else {
					body.append(params.get(key));
				}
				first = false;
			}
			
			// An empty map still yields {}, so the encoded payload is a valid object.
			if (first) {
				body.append("{");
			}
			body.append("}");
			Log.i(TAG, "genURLByParamsJson jsonParam.toString()="
					+ body.toString());

			String base64 = "";
			base64 = Base64.encodeToString(body.toString().getBytes("UTF-8"),
					Base64.NO_WRAP);

			jsonParam.append("{");
			jsonParam.append("\"data\"");
			jsonParam.append(":");
			jsonParam.append("\"" + base64 + "\"");

			String src = base64 + app_secret_screenshot_gl;

			jsonParam.append(",");
			jsonParam.append("\"sign\"");
			jsonParam.append(":");
			jsonParam.append("\"" + MD5Util.getMD5String(src) + "\"");
			jsonParam.append("}");
		} catch (Exception e) {
		}
		return jsonParam.toString();
	}
	/**
	 * 获取JSONObject
	 * 
	 * @param urlString
	 * @return
	 */
    public static synchronized JSONObject httpRequest(String urlString,String userAgent, int type,int timeoutMillis) {
        // Returns null when httpRequest0 reports an I/O failure. Empty text (returned when there
        // is no stream) or text that is not a JSON object fails to parse and also gives null.
        String result = httpRequest0(urlString,userAgent, type,timeoutMillis);
        if (result == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(result);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * 连接http并返回数据
	 * 
	 * @param urlString
	 * @param type
	 *            (0:get 1:post)
	 * @return
	 */
	public static synchronized String httpRequest0(String urlString,String userAgent,
			int type, int timeoutMillis) {
		HttpURLConnection urlConnection = null;
		String result = null;
		InputStream in = null;
		try {
			URL url = new URL(urlString);
			BufferedReader reader = null;
			StringBuffer sbf = new StringBuffer();
			urlConnection = (HttpURLConnection) url.openConnection();
			// Type 1 posts and 0 gets. Any other value sets neither method nor User-agent, so the
			// connection keeps HttpURLConnection's default GET. The POST branch writes no body.
			if (type == 1) {
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoOutput(true);
				urlConnection.setDoInput(true);
				urlConnection.setRequestProperty("User-agent", userAgent);
				urlConnection
						.setRequestProperty("Content-Type", "text/html");
			} else if (type == 0) {
				urlConnection.setRequestProperty("User-agent", userAgent);
				urlConnection.setRequestMethod("GET");
			}
			// Only the connect timeout is set; no read timeout is configured here.
			urlConnection.setConnectTimeout(timeoutMillis);
			urlConnection.setRequestProperty("Connection", "keep-alive");
			// 不使用缓存
			urlConnection.setUseCaches(false);
			urlConnection.connect();
			int responseCode = urlConnection.getResponseCode();
			Log.i("hqqtest", "hqq add responseCode=" + responseCode);
			// A non-200 response is read from the error stream, so callers receive the server's
			// error body and cannot tell it apart from a success by the return value alone.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				in = urlConnection.getInputStream();
			} else {
				in = urlConnection.getErrorStream();
			}
			// getErrorStream can be null when there is no error body. Returning "" here still runs
			// the finally block, which disconnects.
			if (in == null) {
				return "";
			}
			reader = new BufferedReader(new InputStreamReader(in));
			String line;
			// readLine drops line terminators, so a multi-line body is joined without newlines.
			// InputStreamReader decodes with the platform default charset.
			while ((line = reader.readLine()) != null) {
				sbf.append(line);
			}
			
			result = sbf.toString();
		} catch (IOException e) {
			e.printStackTrace();
			// null marks a network or I/O failure, distinct from the "" returned for a missing
			// stream.
			return null;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result.toString();
	}

	/**
	 * Encodes a String with URLEncoder in UTF-8, so spaces become + and & becomes %26. A null or
	 * empty string returns "", and non-String values such as 5 or true are returned as their
	 * toString without encoding.
	 */
	public static synchronized String toURLEncoded(Object value) {
		if (value == null || value.equals("")) {
			Log.i(TAG, "toURLEncoded error:" + value);
			return "";
		}
		String result = "";
		if (value instanceof String) {
			String str = (String) value;
			try {
				return URLEncoder.encode(new String(str.getBytes(), "UTF-8"),
						"UTF-8");
			} catch (Exception e) {
				Log.i(TAG, "toURLEncoded error:" + value, e);
				return "";
			}
		}
		return result + value;
	}

	/**
	 * An instance method, unlike the rest, so it needs an HttpUtil object. It sends Json as the
	 * POST body when it is non-empty, then reads and parses only the first line of a 200 response.
	 * Every failure ends in null: a non-200 status or an exception leaves result as "", which
	 * fails to parse, and an empty body makes readLine return null.
	 */
	public JSONObject doJsonPost(String urlPath,String userAgent, String Json,int timeoutMillis) {    
		String result = "";    
		BufferedReader reader = null;
		try {
			URL url = new URL(urlPath);    
			// 打开连接  
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();    
			// 设置连接属性  
			conn.setRequestMethod("POST");    
			conn.setDoOutput(true);    
			conn.setDoInput(true);    
			conn.setUseCaches(false);
			conn.setConnectTimeout(timeoutMillis);
			conn.setRequestProperty("User-agent", userAgent);
			conn.setRequestProperty("Connection", "Keep-Alive");    // 维持长连接
			conn.setRequestProperty("Charset", "UTF-8"); 
	        conn.setRequestProperty("Content-Type",    
	                "application/json; charset=UTF-8");    
	        conn.setRequestProperty("accept", "application/json"); 
	        
			// 以上配置必须在connect之前完成
			if(Json != null && !TextUtils.isEmpty(Json)){    
				// 设置内容长度    
				conn.setRequestProperty("Content-Length",    
						String.valueOf(Json.getBytes().length));
				// 要注意的是connection.getOutputStream会隐含的进行connect。
				OutputStream outwritestream = conn.getOutputStream();    
				// Content-Length and the written bytes both use getBytes() with the platform
				// default charset, so the two agree even though Content-Type declares UTF-8.
				outwritestream.write(Json.getBytes());    
				outwritestream.flush();    
				outwritestream.close();
				Log.d(TAG, "doJsonPost: conn"+conn.getResponseCode() + " Json=" +  Json + " urlPath=" + urlPath);
			}
			
			// When no body was written, getResponseCode makes the connection itself.
			if (conn.getResponseCode() == 200) {
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				result = reader.readLine();
			}
		} catch (Exception e) {
			Log.i(TAG, "hqq add doJsonPost e=" + e);
			e.printStackTrace();
		}   finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Log.i(TAG, "hqq add doJsonPost result=" + result);
		if (result == null) {
			return null;
		}
		JSONObject json = null;
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;    
	}
}
