/*
 * Receives the sent and delivered broadcasts for outgoing SMS parts and shows a toast for each
 * result. Successful sends are counted until they reach the total given by setDevide. At that
 * point Constants.MSG_SEND goes to the handler and the count resets. setHandler and setDevide must
 * be called before the first successful send broadcast arrives.
 */
package com.brararo.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.brararo.sms.util.Constants;

/*
 * 该类用来接收返回的短信信息，非耗时操作，放在主线程中处理即可
 */
public class SMSReceiver extends BroadcastReceiver {
	
	private final String MSG_SMS_SEND = "sms send";
    private final String MSG_SMS_DELIVERED = "sms delivered";   //delivered
    
    private Context context;
    
    /**
     * Null until setHandler is called.
     */
    private Handler handler;		//检测到发送短信成功，则给handler发送消息
    
    /**
     * devide is the expected number of successful sends per batch, and cur counts them. With
     * devide 3, the third RESULT_OK sends the message and puts cur back to 0.
     */
    private int devide= 0,cur=0;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The context is kept so showLog can build toasts.
		this.context = context;
		String actionName = intent.getAction();
		int resultCode = getResultCode();
        if(actionName.equals(MSG_SMS_SEND)){   //广播为短信发送时
            switch(resultCode){
                case Activity.RESULT_OK:
                    cur++;
                    // If devide is left at 0, the first success makes cur 1, so this never
                    // matches. A failed send is not counted, so the message waits for further
                    // successes.
                    if(cur==devide){
                    	handler.sendEmptyMessage(Constants.MSG_SEND);
                    	cur = 0;
                    }
                    showLog(context.getResources().getString(R.string.sms_send));
                    break;
                default:
                	showLog(context.getResources().getString(R.string.sms_no_send));
                    break;
            }
        }
        else if(actionName.equals(MSG_SMS_DELIVERED)){   //广播为短信送达时
            switch(resultCode){
                case Activity.RESULT_OK:
                    showLog(context.getResources().getString(R.string.sms_send_success));
                    break;
                default:
                	showLog(context.getResources().getString(R.string.sms_send_fail));
                    break;
            }
        }
	}
	
	private void showLog(String str){
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}
	
	public void setHandler(Handler h){
		handler = h;
	}
	public void setDevide(int d){
		devide = d;
	}

}
