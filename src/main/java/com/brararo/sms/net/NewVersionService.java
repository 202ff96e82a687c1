/*
 * Runs an update download in the background and shows its progress in a single status-bar
 * notification. A start intent, or start() on the bound DownloadBinder, records url and name,
 * builds the ongoing notification, and hands both strings and the handler to a
 * NewVersionAsyncTask. Messages that reach the handler redraw the progress bar, swap in a finished
 * notification at 100, open the installer for the saved package, or clear the notification.
 * mNotification is shared state: cancelNotification nulls it on unbind or destroy, and the
 * progress case checks for null so that late messages leave a removed notification alone.
 */
package com.brararo.sms.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.brararo.sms.ExampleActivity;
import com.brararo.sms.R;
import com.brararo.sms.util.Constants.UiCommand;

import java.io.File;

public class NewVersionService extends Service 
{
	/**
	 * The service is its own Context, so this can be used wherever one is needed.
	 */
	private Context mContext = this;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	/**
	 * Every notify and cancel uses this one ID, so the progress, finished and cancelled states all
	 * act on the same status-bar entry.
	 */
	private static final int NOTIFY_ID = 0;//通知 ID
	/**
	 * Set by cancel() and onDestroy, and read by clients through isCancelled().
	 */
	private boolean cancelled;//判断是否取消更新
	/**
	 * Last percentage received, on the 0 to 100 scale the progress bar uses; start() resets it to
	 * 0.
	 */
	private int progress;//记录进度条数量	
	private String name;
	private String url;
	private DownloadBinder binder=new DownloadBinder();
	/**
	 * Built with no Looper argument, so messages are handled on the thread that created the
	 * service, which is where the notification and activity calls below run.
	 */
	private Handler handler = new Handler()//接收下载任务传送过来的消息
	{
		public void handleMessage(Message message)
		{
			switch (message.what)
			{
				case 0: //取消通知栏
				{
					cancelNotification();
					break;
				}
				case  UiCommand.MSG_VERSION_UPDATE: // 下载完成，安装新版本
				{
					Intent i = new Intent(); //自定义 Intent
					// Needed because the intent is started from a Service rather than an Activity.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setAction(Intent.ACTION_VIEW); //启动 Intent.ACTION_VIEW
					Bundle data = message.getData();
					String versionName = data.getString("versionName");
					// The path is rebuilt from versionName alone and must match where the download
					// was written; for example, "1.2" gives update_1.2_version.apk under
					// brararo/.system/Version on external storage.
					File file = new File(Environment.getExternalStorageDirectory()+"/brararo/.system/Version/update_"+versionName+"_version.apk");
					//外部存储目录下已下载的安装包
					String type = "application/vnd.android.package-archive";//设置数据类型
					// The package-archive MIME type is what makes ACTION_VIEW open the system
					// package installer for this file.
					i.setDataAndType(Uri.fromFile(file), type);//设置 i 的 URI 为上面所指定的文件，File 类型。 
					// 此处必须为Uri类型
					startActivity(i); //启动该 Intent
					break;	
				}
				case UiCommand.MSG_NOTIFICATION_PROGRESS: //	设置当前更新进度						
				{
					Bundle data = message.getData();
					// Stored before the null check so that getProgress() stays current even after
					// the notification is gone.
					progress = data.getInt("percentage");
					if (mNotification == null) { // 已解绑，通知已取消
						break;
					}
					// Below 100 only the custom view changes; for example, 42 shows "42%" and
					// fills the bar to 42 of 100.
					if (progress < 100){
						RemoteViews contentView = mNotification.contentView;
						contentView.setTextViewText(R.id.newversionrate, progress+"%"); //设置 R.id.newversionrate 的内容
						contentView.setProgressBar(R.id.newversionprogress, 100, progress, false); // 设置xml 的 ProgressBar
					}else { // 当进度百分比达到100%时						
						// Replacing the flags drops ONGOING so the entry can be cleared, and
						// nulling contentView lets the standard title and text from
						// setLatestEventInfo show instead.
						mNotification.flags = Notification.FLAG_AUTO_CANCEL;
						mNotification.contentView = null;		
						Intent intent = new Intent(mContext,ExampleActivity.class);
						// Request code 0 and the same activity as setUpNotification, so
						// FLAG_UPDATE_CURRENT rewrites the earlier PendingIntent's extras to carry
						// this marker.
						intent.putExtra("completed", "yes"); // 标记下载已经完成 
						PendingIntent contentIntent = PendingIntent.getActivity(mContext,0, intent, PendingIntent.FLAG_UPDATE_CURRENT);		
						mNotification.setLatestEventInfo(mContext, mContext.getString(R.string.update_over_tip),mContext.getString(R.string.update_over_tip2), contentIntent);		
					}
					// Re-posting under NOTIFY_ID updates the existing entry in place rather than
					// adding a new one.
					mNotificationManager.notify(NOTIFY_ID, mNotification);					
					break;
				}
				default:
					break;
				}
			}		
	};	
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Binding also records url and name, so a later binder.start() downloads from them.
		name = intent.getStringExtra("name");
		url = intent.getStringExtra("url");
		return binder;
	}
	@Override
	public boolean onUnbind(Intent intent) {
		// The notification is removed once clients unbind.
		cancelNotification();
		return super.onUnbind(intent);
	}
	@Override
	public void onDestroy() 
	{
		cancelNotification();
		super.onDestroy();
		cancelled=true;
	}
	@Override
	public void onCreate() 
	{
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is a system restart after the process was killed; START_NOT_STICKY stops
		// further restarts when there is no task.
		if (intent == null) { // 进程被杀后系统重启服务，没有下载任务
			return START_NOT_STICKY;
		}
		name = intent.getStringExtra("name");
		url = intent.getStringExtra("url");
		// The notification is built before the task starts, so progress messages find
		// mNotification non-null.
		setUpNotification();
		new NewVersionAsyncTask(NewVersionService.this, handler).execute(
				url, name);
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onStart(Intent intent, int startId) 
	{
		super.onStart(intent, startId);
	}
	
	/**
	 * 创建状态栏通知
	 */
	private void setUpNotification() {
		int icon = R.drawable.logo; // 通知图标
		CharSequence tickerText = mContext.getString(R.string.newversion_download_trip); // 状态栏显示的通知文本提示
		long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
		mNotification = new Notification(icon, tickerText, when); // 用上面的属性初始化
														// Notification
		mNotification.flags = Notification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的"Ongoing"即"正在运行"组中
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(),R.layout.download_notification_layout); // 指定通知栏的视图xml
		// The displayed file name is fixed and does not depend on name.
		contentView.setTextViewText(R.id.newversionfileName, "brararo.apk"); // 设置要下载的文件名称		
		mNotification.contentView = contentView; // 指定个性化视图	
		// 点击该通知后跳转到 ExampleActivity
		Intent intent = new Intent(this, ExampleActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;		
		mNotificationManager.notify(NOTIFY_ID, mNotification);
	}
	
	//获取Binder对象
	public class DownloadBinder extends Binder
	{
		/**
		 * Gives a bound client the service and control over the download; start() follows the same
		 * path as onStartCommand, using the url and name from the last bind or start intent.
		 */
		public NewVersionService getService()    //获取后台服务的对象
		{
			return NewVersionService.this;
		}
		public void start()       //启动下载
		{
			progress=0;
			setUpNotification();
			new NewVersionAsyncTask(NewVersionService.this, handler).execute(
					url, name);
		}
		public int getProgress()  //获得当前下载进度
		{
			return progress;
		}
		public boolean isCancelled()   //判断是否取消
		{
			return cancelled;
		}
		public void cancel() //取消下载
		{
			cancelled=true;
		}
	}
	
	
	/**
	 * 取消掉notification对象
	 */
	public void cancelNotification()
	{ 
		Log.d("NewVersionService", "cancelNotification");
		// The null check makes repeat calls harmless, since the handler, onUnbind and onDestroy
		// can each call this.
		if (mNotification != null) /*有可能 当前已经启动的 mNotificationManager 已经执行了cancel */
		{
			mNotificationManager.cancel(NOTIFY_ID);
			mNotification = null;
			Log.d("NewVersionService", "cancelNotification over");
		}
	}
}
