/*
 * A single shared instance caches the current user's UserInfo in memory and mirrors it in the
 * REAL_NAME_INFO preferences file. getUserInfo builds the object lazily on the first call, from
 * saved preferences and from device data in TTWAppService.dm, creating that device data if it is
 * missing. setUserInfo replaces the cache, fills in device and app fields, copies the token to
 * TTWAppService.loginToken and writes every field with commit. checkLogin reads only the in-memory
 * object, so it returns false until one of those two methods has run.
 */
package com.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.UserInfo;

public class UserManager {
	/**
	 * Static and replaced on every getInstance call, so preference reads use the context passed
	 * most recently.
	 */
	private static Context mContext;
	private volatile static UserManager mInstance;
	private UserInfo userInfo;
	private UserManager(Context context){
		mContext = context;
	}
	
	/**
	 * Double-checked creation; because mInstance is volatile, other threads see a fully built
	 * instance once it is set.
	 */
	public static UserManager initClient(Context context)  {  
		if (mInstance == null) {
            synchronized (context) {
            	if (mInstance == null){
            		mInstance = new UserManager(context);
            	}
            }
        }
        // This runs even when the instance already exists, so the stored context changes on every
        // call.
        mContext = context;
        return mInstance;  
    }  

    public static UserManager getInstance(Context context) {  
        return initClient(context);  
    } 


	//获取用户信息
	public UserInfo getUserInfo() {
		// Built once and then cached; if an exception stops it partway, the partly filled object
		// stays cached and is not rebuilt.
		if(userInfo == null){
			try{
				//1 new内存
				userInfo = new UserInfo();
				//2 读取存在本地的用户信息
				SharedPreferences sp = mContext.getSharedPreferences(Constants.REAL_NAME_INFO, Context.MODE_PRIVATE);
				//3 获取手机信息
				if(TTWAppService.dm == null || TextUtils.isEmpty(TTWAppService.dm.imeil)) {
					//参数
					Util.getGameAndAppId(mContext);
					TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
					DeviceMsg dm = new DeviceMsg();
					dm.deviceinfo = "android"+ Build.VERSION.RELEASE;//获取安卓版本信息
					dm.imeil = Util.getDeviceId(mContext);
					dm.userua = Util.getUserUa(mContext);// 手机基本信息
					TTWAppService.dm = dm;
				}
				// The stored "imeil" value read a few lines below replaces this one.
				userInfo.imeil = TTWAppService.dm.imeil;
				userInfo.deviceinfo = TTWAppService.dm.deviceinfo;// 安卓版本信息
				userInfo.agent = TTWAppService.agentid;
				userInfo.device = 2;
				userInfo.appid = TTWAppService.appid;
				userInfo.gameid = TTWAppService.gameid;
				userInfo.imeil = sp.getString("imeil", "");
				userInfo.appuid = sp.getString("appuid", "");
				userInfo.loginToken=sp.getString("loginToken","");
                userInfo.username = sp.getString("username", "");
                userInfo.nickname = sp.getString("nickname","");
                userInfo.password = sp.getString("password", "");
                userInfo.gid = sp.getString("gid","");
                userInfo.avatar = sp.getString("avatar","");
				userInfo.phone = sp.getString("mobile","");
				userInfo.sign = sp.getString("sign","");
				// Defaults to 0 when no login time has been saved.
				userInfo.loginTime = sp.getLong("loginTime",0);
				userInfo.birthday = sp.getString("birthday", "");
				// uid is saved as a string; the default "0" gives 0, and a non-numeric value
				// throws NumberFormatException, which the catch below logs.
				userInfo.uid = Integer.valueOf(sp.getString("uid","0"));
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return userInfo;
	}

	/**
	 * 设置用户信息
	 * @param userInfo
	 */
	public void setUserInfo(UserInfo userInfo){
		this.userInfo = userInfo;
		// A null argument clears only the cache; the saved preferences stay, so the next
		// getUserInfo reloads the previous user from them.
		if (userInfo != null){
		    // Keeps the global token in step with the user being saved.
		    TTWAppService.loginToken = userInfo.loginToken;
			//保存手机信息
			SharedPreferences sp = mContext.getSharedPreferences(Constants.REAL_NAME_INFO,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor =sp.edit();
			if(TTWAppService.dm == null || TextUtils.isEmpty(TTWAppService.dm.imeil)){
				//参数
				Util.getGameAndAppId(mContext);
				TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
				DeviceMsg dm = new DeviceMsg();
				dm.deviceinfo = "android"+ Build.VERSION.RELEASE;//获取安卓版本信息
				dm.imeil = Util.getDeviceId(mContext);
				dm.userua = Util.getUserUa(mContext);// 手机基本信息
				TTWAppService.dm = dm;
			}
			userInfo.imeil = TTWAppService.dm.imeil;
			userInfo.deviceinfo = TTWAppService.dm.deviceinfo;// 安卓版本信息
			userInfo.agent = TTWAppService.agentid;
			userInfo.device = 2;
			userInfo.appid = TTWAppService.appid;
			userInfo.gameid = TTWAppService.gameid;
			//保存
			editor.putString("imeil",userInfo.imeil);
			editor.putString("deviceinfo",userInfo.deviceinfo);
			editor.putString("agent",userInfo.agent);
			editor.putInt("device",userInfo.device);
			editor.putString("appid",userInfo.appid);
			editor.putString("gameid",userInfo.gameid);
			editor.putString("appuid",userInfo.appuid);
			editor.putString("loginToken",userInfo.loginToken);
			editor.putString("username",userInfo.username);
			editor.putString("nickname",userInfo.nickname);
			editor.putString("password",userInfo.password);
			editor.putString("gid",userInfo.gid);
			editor.putString("avatar",userInfo.avatar);
			editor.putString("mobile",userInfo.phone);
			editor.putString("sign",userInfo.sign);
			editor.putLong("loginTime",userInfo.loginTime);
			editor.putString("birthday",userInfo.birthday);
			// Written as a string so it matches the getString read in getUserInfo.
			editor.putString("uid",userInfo.uid + "");
			// commit writes to disk synchronously on the calling thread before returning.
			editor.commit();
		}
	}

	/**
	 * 判断是否登录
	 */
	public boolean checkLogin(){
		// Treats a cached user with an empty token as logged out.
		return userInfo != null && !TextUtils.isEmpty(userInfo.loginToken);
	}
}
