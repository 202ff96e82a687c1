/*
 * Shared string keys and integer message codes used by the network helpers and by UI handlers. The
 * top-level ints tag handler messages in the 100s. UiCommand groups transaction and UI codes from
 * 600, and its hex entries include the update codes that NewVersionService switches on.
 */
package com.brararo.sms.util;

public class Constants {
	
	/**
	 * Base address: Util.sendJSONToServer appends its path to this prefix.
	 */
	public static String SHARE_URL = "http://www.sms-service.example/servlet/";
	
	/**
	 * Field names read from each entry of a server "results" array in Util.getMessages.
	 */
	public static String _KEY = "_key";
	public static String _VALUE = "_value";
	
	public static String TAG = "tag";
	/**
	 * Util.getMessages treats the value "512" under this key as a usable message list.
	 */
	public static String REQ_STATUS = "reqStatus"; 
	
	public static final int GET_RESPONSE_SUCCESS = 100;
	public static final int GET_RESPONSE_ERROR = 101;
	public static final int MSG_SHOW_DIALOG = 102;
	public static final int MSG_SHOW_LOADING = 103;
	public static final int MSG_ADD_RECEIVER = 104;
	public static final int MSG_SEND = 105;
	public static final int MSG_DELIVERED = 106;
	public static final int MSG_REDUCE_RECEIVER = 107;
	public static final int MSG_DISPLAY_PROGRESS = 108;
	public static final int MSG_LOAD_CONTACT = 109;
	
	public static final int MSG_LOAD_CONTACT_OVER = 111;
	
	public static final String MSG_SMS_SEND = "sms send";
	public static final String MSG_SMS_DELIVERED = "sms delivered";
	
	public class UiCommand
	{
		public static final int TRASACTION_SUCCED = 600; // 获得结果成功
		public static final int UPDATE_UI = 601; //刷新UI界面
		public static final int TAG = 602; //设置Tag标签
		public static final int TRASACTION_FAILED = 603; //请求失败
		public static final int TRASACTION_NODATA = 604; // 请求没有结果
		public static final int CONNECT_TIMEOUT = 605;//SOCKET连接异常
		
		public static final int LOCATION_UPDATE = 607; //定位所在城市
		public static final int LOCATION_TIMEOUT = 608;
		
		public static final int PARSER_DATA_ERR = 609;
		public static final int LOGIN_TIMEOUT_ERR = 610; // 登录验证失败
		
		/**
		 * These must differ from each other and from 0, because NewVersionService's handler
		 * switches on them alongside a literal 0 case.
		 */
		public static final int MSG_VERSION_UPDATE = 0x027F; // 新版本更新
		public static final int MSG_NOTIFICATION_PROGRESS = 0x0280; // 更新当前通知栏进度
		public static final int MSG_NETWORK_ERR = 0x0281; // 网络异常
		public static final int DATA_FORMAT_ERR = 0x0282; // 数据格式不正确
		public static final int LOCATION_UNABLE = 0x0283; // 不能定位所在城市
		public static final int APP_EXIST = 0x0284; // 应用已经安装
		public static final int NEW_VERSION_CHECK = 0x0285; // 应用版本检测
	}

}
