/*
 * Requests an SMS verification code for a phone number and drives a once-per-second countdown that
 * subclasses show through onCountdownTick and onCountdownFinished. The request callback sets
 * countdownSeconds to 60 and posts one tick. startCountdown runs a Timer that decrements the
 * counter on a background thread and passes each step to countdownHandler, which calls the
 * subclass hooks on the handler's thread. onDestroy cancels the timer.
 */
package cc.fenvetia.communitydoctor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cc.fenvetia.communitydoctor.api.DoctorApi;
import cc.fenvetia.communitydoctor.api.DoctorApi.ResultCallback;
import cc.fenvetia.communitydoctor.util.CommonUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带短信验证码倒计时的基类
 */
public abstract class BasePersonActivity extends BaseActivity {
    /**
     * timer and timerTask are null until startCountdown runs and again after onDestroy;
     * startCountdown uses this to refuse a second start.
     */
    protected Timer timer;
    protected TimerTask timerTask;
	protected boolean counting;
	public int countdownSeconds = 0;
	//初始化数据
	protected abstract void initData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * 发送验证码
	 * @param phone
	 */
	protected void sendVerifyCode(String phone){
		ResultCallback verifyCodeCallback = new ResultCallback() {
			
			@Override
			public void onResult(String result, Boolean status) {
				if(status){
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Every reply resets countdownSeconds to 60 and posts one tick, whether
						// the error code is "0", "10" or anything else; only the toast differs. A
						// failed request does the same without a toast, while a malformed JSON
						// body does neither.
						if("0".equals(jsonObject.getString("error"))){
							countdownSeconds = 60;
							CommonUtils.showToastThrottled(BasePersonActivity.this, "验证码已发送，5分钟内输入有效!");
						}else if("10".equals(jsonObject.getString("error"))){
							countdownSeconds = 60;
							CommonUtils.showToastThrottled(BasePersonActivity.this, "验证码获取太频繁，请稍后再试");
						}else{
							countdownSeconds = 60;
							CommonUtils.showToastThrottled(BasePersonActivity.this, "未知错误，请稍后再试");
						}
						countdownHandler.sendEmptyMessage(2);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					countdownSeconds = 60;
					countdownHandler.sendEmptyMessage(2);
				}
			}
		};
		DoctorApi.getInstance().sendSmsCaptcha(this, "86", phone, verifyCodeCallback);
	}
	
	// 2: 倒计时走一秒，3: 倒计时结束
	protected Handler countdownHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch(msg.what){
			case 2:
				onCountdownTick();
				break;
			case 3:
				onCountdownFinished();
				break;
			}
		}
	};
	protected abstract void onCountdownFinished();
	protected abstract void onCountdownTick();
	
    public void startCountdown() {
        if (timerTask != null || timer != null) {
            return;
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
            	// Once the counter reaches 0 the task keeps running and posts message 3 on each
            	// later tick until onDestroy cancels it. For example, starting from 2 it posts 2,
            	// then 2, then 3 every second.
            	if(countdownSeconds>0){
            		countdownSeconds--;
            		countdownHandler.sendEmptyMessage(2);
            	}else if(countdownSeconds==0){
            		countdownHandler.sendEmptyMessage(3);
            	}
            }
        };
        timer.schedule(timerTask, 1000, 1000);
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
        if(timerTask !=null) {
        	timerTask.cancel();
        	timerTask = null;
		}
		if(timer !=null) {
			timer.cancel();
			timer = null;
		}
    }
}
