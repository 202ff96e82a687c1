/*
 * Static helpers that post JSON to the server, turn the reply into a list of messages, and cache
 * those messages in the local SQLite table for when the server gives nothing usable. Every list
 * item is a HashMap holding one message string under "content", the shape both the database
 * helpers and getMessages use. getMessages ties these together: a good server list replaces the
 * cache, and any other reply reads from the cache. Each database helper opens its own connection
 * and closes it before returning.
 */
package com.brararo.sms.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brararo.sms.R;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	/**
	 * Reassigned by every database helper, so these only ever hold the most recent connection.
	 */
	private static SQLiteDatabase sqlDatabase;
	private static SQLiteHelper sHelper;

	/**
	 * 将列表中的内容存入数据表
	 * @param context
	 * @param list
	 */
	public static void saveDatasToSQL(Context context,List<HashMap<String, Object>> list) {
		// Appends without clearing first: each item adds one row with its "content" as text and
		// type 0, so a three-item list adds three rows.
		sHelper = new SQLiteHelper(context);
		sqlDatabase = sHelper.getWritableDatabase();
		for(int i=0;i<list.size();i++)
		{
			ContentValues cv = new ContentValues();
			// The cast requires "content" to be a String or null.
			cv.put("text",(String) list.get(i).get("content"));
			cv.put("type", 0);
			sqlDatabase.insert("brararo", null, cv);
		}
		sqlDatabase.close();
	}
	
	/**
	 * 清空数据表
	 */
	public static void clearDatabase(Context context)
	{
		sHelper = new SQLiteHelper(context);
		sqlDatabase = sHelper.getWritableDatabase();
		// Deletes every row but keeps the table itself.
		sqlDatabase.execSQL("delete from brararo");
		sqlDatabase.close();
	}

	/**
	 * 从数据库中取数据
	 * @param context
	 * @param list
	 */
	public static void getDatasFromDatabase(Context context,List<HashMap<String, Object>> list) {
		sHelper = new SQLiteHelper(context);
		sqlDatabase = sHelper.getWritableDatabase();
		String sql = "SELECT * FROM brararo";
		// Rows are appended to the caller's list, and only the text column is copied back, under
		// "content".
		Cursor cur = sqlDatabase.rawQuery(sql, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("content", cur.getString(cur.getColumnIndex("text")));
				list.add(item);
			}
			cur.close();
		}
		sqlDatabase.close();
	}
	
	/**
	 * 以 POST 方式向服务器发送 JSON 数据
	 * @param path
	 * @param jsonObject
	 * @param timeout
	 * @return 服务器返回的 JSON 对象，失败时为 null
	 */
	public static JSONObject sendJSONToServer(String path,JSONObject jsonObject,int timeout) {
		JSONObject result = null;
		try {
        	//构造URI
			String url = Constants.SHARE_URL + path;
			URL u = new URL(url);
			URI uri = u.toURI();
			//建立HTTP Post联机
			HttpPost httppost = new HttpPost(uri);
	        
			byte[] bytearray = jsonObject.toString().getBytes();
			ByteArrayEntity byteArrayEntity = new ByteArrayEntity(bytearray);
			Log.d(Constants.TAG, "bytearray:" + new String(bytearray));
			byteArrayEntity.setContentType("application/json");

			httppost.setEntity(byteArrayEntity);
			DefaultHttpClient httpclient = new DefaultHttpClient();

			//设置参数
			HttpParams httpParams = httpclient.getParams();
			HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

			// The same timeout, in milliseconds, applies to connecting and to each socket read.
			HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
			HttpConnectionParams.setSoTimeout(httpParams, timeout);

			Log.d(Constants.TAG, "execute Http locahost");
			//执行Post联机
			HttpResponse response = httpclient.execute(httppost);
			
			int statusCode = response.getStatusLine().getStatusCode();
			// Only status 200 is parsed; any other status leaves result null, the same as a
			// failure.
			if (statusCode == 200) 
			{
				//取回本体并转换为String类型
				String rep = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.d(Constants.TAG, "rep:" + rep);
				//转换为JSONObject类型
				result = new JSONObject(rep);
			}else {	
	            Log.d(Constants.TAG, "error statusCode = " + statusCode);
			}
		} catch (Exception e) {
			// URL errors, network failures and a non-JSON reply all land here, so callers see null
			// whatever the cause.
			Log.d(Constants.TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>> error: "+ e.getMessage());
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	/**
	 * Fills the list with five bundled strings and also appends them to the table, so each call
	 * adds five more rows.
	 */
	public static void testData(List<HashMap<String, Object>> list,Context context)
	{
		HashMap<String, Object> item1 = new HashMap<String, Object>();
		item1.put("content", context.getResources().getString(R.string.data1));
		list.add(item1);
		
		HashMap<String, Object> item2 = new HashMap<String, Object>();
		item2.put("content", context.getResources().getString(R.string.data2));
		list.add(item2);
		
		HashMap<String, Object> item3 = new HashMap<String, Object>();
		item3.put("content", context.getResources().getString(R.string.data3));
		list.add(item3);
		
		HashMap<String, Object> item4 = new HashMap<String, Object>();
		item4.put("content", context.getResources().getString(R.string.data4));
		list.add(item4);
		
		HashMap<String, Object> item5 = new HashMap<String, Object>();
		item5.put("content", context.getResources().getString(R.string.data5));
		list.add(item5);
		
		saveDatasToSQL(context, list);
	}
	
	/**
	 * 解析服务器返回的消息列表，无有效数据时从本地数据库读取
	 * @param jsonObject
	 * @param context
	 * @return
	 */
	public static List<HashMap<String, Object>> getMessages(JSONObject jsonObject,Context context)
	{
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
		// A null reply, which is sendJSONToServer's failure value, falls back to the cache.
		if (jsonObject == null)
		{
			getDatasFromDatabase(context, list);
		}else{
			try {
				// Compared as a string; getString also returns a numeric 512 as "512".
				if(jsonObject.has(Constants.REQ_STATUS) && jsonObject.getString(Constants.REQ_STATUS).equals("512"))
				{
					JSONArray results = jsonObject.getJSONArray("results");//得到 Json对象中名 results 的 JsonArray 对象
					if(results!=null&&results.length()!=0)
					{
						for (int i = 0; i < results.length(); i++) 
						{
							HashMap<String, Object> item = new HashMap<String, Object>();
							JSONObject ob = results.getJSONObject(i);
				            String key = ob.getString(Constants._KEY);
				            String message = ob.getString(Constants._VALUE);
				            // Only entries whose _key is "message" are kept; entries with other
				            // keys are skipped.
				            if(key.equals("message"))
				            {
				            	item.put("content", message);
				            	list.add(item);
				            }
						}
						//将最新的数据存入数据表中
						clearDatabase(context);
						saveDatasToSQL(context, list);
					}
					// An empty list falls back to the cache here.
					if(list.size()<=0)
					{
						//从本地获取数据
						getDatasFromDatabase(context, list);
					}
				}else{
					//从本地获取数据
					getDatasFromDatabase(context, list);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON, such as a missing results array or key, returns null rather than
				// an empty list, so callers must handle null as well.
				list = null;
			}
		}
		return list;
	}
	
	/**
	 * 获取当前应用程序版本
	 * @param context
	 * @return
	 */
	public static String getAppVersion(Context context)
	{
        PackageManager manager = context.getPackageManager();
        // Returned unchanged as an empty string if the package cannot be found.
        String code = "";
        try {  
            // Flag 0 requests no extra package details; only versionName is read.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
           code = info.versionName ;   
            } catch (PackageManager.NameNotFoundException e) {
               e.printStackTrace();
            }
        return code;
	}
}
