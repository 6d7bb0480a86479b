/*
 * Shows a spinning "logging in" screen and, three seconds later, logs the player in automatically
 * unless the switch-account button was pressed first. initView picks the account: it uses the user
 * held by UserManager, or, when that has no login token, an entry from the saved upsdk.db list.
 * From that list it prefers an entry matching the current app name, then one containing a fixed
 * marker string, then the first entry. The delayed task then calls postUserAutoLogin when no
 * password is known, using values saved in the AUTO_LOGIN_INFO preferences, or postUserLogin
 * otherwise. Success stores the user and hands off to goSmallAccountLogin; failure reports to the
 * listener and returns to fragment 0.
 */
package com.game.sdk.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GameUserResult;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.UserData;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.DensityUtil;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment shown by SDKLoginActivity; the host must be that activity because every navigation step
 * casts getActivity() to it.
 */
public class AutoLoginFragment extends BaseFragment {

    private View rlLayout;

    private ImageView iconRotate;

    private TextView loginUsername;

    private Button switchAccountBtn;

    private UserInfo currentUserInfo;

    private OnLoginListener loginListener;

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * Set only by the switch-account click and read by the delayed login task, which resets it, so
     * one click skips exactly one pending login.
     */
    private boolean cancelLogin = false; //是否取消登录

    public static final AutoLoginFragment newInstance() {
        AutoLoginFragment f = new AutoLoginFragment();
        return f;
    }

    public OnLoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout_id = getLayoutId("login_rotate_view_layout");
        View loginView = inflater.inflate(layout_id, null);
        // The editor is written only after a successful token login, saving the values the next
        // auto-login reads back from this same preferences file.
        sp = getActivity().getSharedPreferences(Constants.AUTO_LOGIN_INFO, Context.MODE_PRIVATE);
        editor = sp.edit();
        initView(loginView);
        JSONObject param = new JSONObject();
        try {
            param.put("onSdkAutoLoginFragment", "onSdkAutoLoginFragment");
        } catch (JSONException e) {
        }
        // Records the page view with one marker key so analytics can tell this screen apart.
        AppLog.trackPage(this, param);
        return loginView;
    }

    private void initView(View loginView) {
        rlLayout = loginView.findViewById(getViewId("rel_auto_login_layout"));
        // Fixed 215 x 68 dp box placed 100 dp from the top; dip2px converts the dp values to
        // pixels for the current screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DensityUtil.dip2px(getActivity(), 215),
                DensityUtil.dip2px(getActivity(), 68));
        params.setMargins(0, DensityUtil.dip2px(getActivity(), 100),
                0, 0);
        rlLayout.setLayoutParams(params);
        iconRotate = (ImageView) loginView.findViewById(getViewId("icon_rotate"));
        loginUsername = (TextView) loginView.findViewById(getViewId("logining_uname"));
        switchAccountBtn = (Button) loginView.findViewById(getViewId("switch_account"));
        switchAccountBtn.setTextColor(Color.parseColor(TTWAppService.swTextColor));
        // An empty or missing file leaves userList as the empty list created below, so no parsing
        // happens.
        String userSdk = Util.loadDataFromFile(getActivity(), "upsdk.db");
        ArrayList<UserData> userList = new ArrayList<UserData>();
        ArrayList<UserData> currentUserList = new ArrayList<UserData>();
        ArrayList<UserData> swUserList = new ArrayList<UserData>();
        if (!TextUtils.isEmpty(userSdk)) {
            try {
                Gson gson = new Gson();
                // Gson can return null for JSON text "null", which is why userList is null-checked
                // further down.
                userList = gson.fromJson(userSdk, new TypeToken<ArrayList<UserData>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                // When the error text mentions gson, upsdk.db at the external storage root is
                // deleted so the bad data is not parsed again; userList stays the empty list
                // because the assignment never completed.
                if (e.toString().contains("gson")) {
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "upsdk.db");
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
        currentUserInfo = UserManager.getInstance(getActivity()).getUserInfo();
        // The saved list is consulted only when there is no current user or it has no login token;
        // otherwise the stored user is used unchanged.
        if (currentUserInfo == null || TextUtils.isEmpty(currentUserInfo.loginToken)) {
            // With no saved accounts the screen goes straight to fragment 0 and returns early, so
            // no animation runs and no delayed login is scheduled; a failed cast is swallowed.
            if (userList == null || userList.size() == 0) {
            	try{
            		((SDKLoginActivity) getActivity()).initFragment(0);
            	}catch(Exception e){}
            	return;
            } else {
                // Each entry is copied into a fresh UserData and sorted into two candidate lists;
                // one entry can land in both if its getC value equals the app name and also
                // contains the marker string.
                for (int i = 0; i < userList.size(); i++) {
                    UserData userData = new UserData();
                    userData.setA(userList.get(i).getA());
                    userData.setB(userList.get(i).getB());
                    userData.setC(userList.get(i).getC());
                    userData.setP(userList.get(i).getP());
                    if (Util.getCurrentApplicationName(getActivity()).equals(userList.get(i).getC())) {
                        currentUserList.add(userData);
                    }
                    if (userList.get(i).getC().contains("闪玩")) {
                        swUserList.add(userData);
                    }

                }
                // Priority is the current-app match, then the marker match, then the first saved
                // entry. Example: list [X with getC "other", Y with getC equal to the app name]
                // picks Y although it is second. In each branch the name is getP when non-empty,
                // else getA, and the password comes from getB.
                if (currentUserList.size() != 0) {
                    if (TextUtils.isEmpty(currentUserList.get(0).getP())) {
                        loginUsername.setText(currentUserList.get(0).getA());
                        currentUserInfo.username = currentUserList.get(0).getA();
                    } else {
                        loginUsername.setText(currentUserList.get(0).getP());
                        currentUserInfo.username = currentUserList.get(0).getP();
                    }
                    currentUserInfo.password = currentUserList.get(0).getB();
                    currentUserInfo.userType = "1";
                } else if (swUserList.size() != 0) {
                    if (TextUtils.isEmpty(swUserList.get(0).getP())) {
                        loginUsername.setText(swUserList.get(0).getA());
                        currentUserInfo.username = swUserList.get(0).getA();
                    } else {
                        loginUsername.setText(swUserList.get(0).getP());
                        currentUserInfo.username = swUserList.get(0).getP();
                    }
                    currentUserInfo.password = swUserList.get(0).getB();
                    currentUserInfo.userType = "1";
                } else {
                    if (TextUtils.isEmpty(userList.get(0).getP())) {
                        loginUsername.setText(userList.get(0).getA());
                        currentUserInfo.username = userList.get(0).getA();
                    } else {
                        loginUsername.setText(userList.get(0).getP());
                        currentUserInfo.username = userList.get(0).getP();
                    }
                    currentUserInfo.password = userList.get(0).getB();
                    currentUserInfo.userType = "1";
                }
            }
        }

        // One full turn around the icon's centre every 888 ms at constant speed, repeated without
        // end, as the busy indicator.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator mLinearInterpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(mLinearInterpolator);
        rotateAnimation.setDuration(888);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setStartOffset(0);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        iconRotate.startAnimation(rotateAnimation);

        switchAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before any network call, so the delayed login is skipped even while the
                // logout request below is still pending.
                cancelLogin = true;
                // If a session is active the server is told to log out first; success or failure
                // both lead to fragment 0.
                if (UserManager.getInstance(getActivity()).checkLogin()) {
                    Map<String, Object> userParams = new HashMap<String, Object>();
                    userParams.put("username", currentUserInfo.username);
                    userParams.put("device", currentUserInfo.device);
                    userParams.put("imeil", currentUserInfo.imeil);
                    userParams.put("gameid", TTWAppService.gameid);
                    userParams.put("agent", TTWAppService.agentid);
                    OkhttpRequestUtil.get(getActivity(), ServiceInterface.getGameUserLogout, userParams,
                            new TCallback<GameUserResult>(getActivity(), GameUserResult.class) {

                                @Override
                                public void onSuccess(GameUserResult response, int id) {
                                	try{
                                		((SDKLoginActivity) getActivity()).initFragment(0);
                                	}catch(Exception e){
                                		
                                	}
                                	
                                }

                                @Override
                                public void onFaild(int errCode, String msg) {
                                	try{
                                		((SDKLoginActivity) getActivity()).initFragment(0);
                                	}catch(Exception e){
                                		
                                	}
                                }
                            });
                } else {
                	try{
                		((SDKLoginActivity) getActivity()).initFragment(0);
                	}catch(Exception e){
                		
                	}
                }
            }
        });
        // Final label is the phone number when present, else the username, replacing any text set
        // in the branches above.
        loginUsername.setText(TextUtils.isEmpty(currentUserInfo.phone) ? currentUserInfo.username : currentUserInfo.phone);

        // The 3000 ms delay is the window in which the switch-account button can cancel the
        // automatic login.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing the flag here keeps it one-shot for the next scheduled login.
                if (cancelLogin) {
                    cancelLogin = false;
                    return;
                }
                SharedPreferences sp = getActivity().getSharedPreferences(Constants.AUTO_LOGIN_INFO, Context.MODE_PRIVATE);
                String mobile = sp.getString("mobile", "");
                String token = sp.getString("token", "");
                String openid = sp.getString("openid", "");
                String login_type = sp.getString("login_type", "");
                int country_code = sp.getInt("country_code",0);
                // No password means the account was signed in by token (for example phone login),
                // so the token route is taken; otherwise username and password are sent.
                if (TextUtils.isEmpty(currentUserInfo.password)){
                    postUserAutoLogin(country_code,login_type, mobile,token,openid);
                }else{
                    postUserLogin();
                }
            }
        }, 3000);

    }

    /**
     * 自动登录
     */
    private void postUserAutoLogin(final int country_code,final String login_type, String mobile, String token, String openid) {
        Map<String, Object> userParams = new HashMap<String, Object>();
        userParams.put("login_type", login_type);
        // country_code is sent only for login_type "2"; for other types it is omitted from the
        // request.
        if ("2".equals(login_type)) {
            userParams.put("country_code", country_code);
        }
        userParams.put("mobile", mobile);
        userParams.put("token", token);
        userParams.put("openid", openid);

        userParams.put("device", currentUserInfo.device);
        userParams.put("imeil", currentUserInfo.imeil);
        userParams.put("gameid", TTWAppService.gameid);
        userParams.put("appid", TTWAppService.appid);
        userParams.put("agent", TTWAppService.agentid);

        OkhttpRequestUtil.post(getActivity(), ServiceInterface.postMemberAl, userParams,
                new TCallback<GameUserResult>(getActivity(), GameUserResult.class) {
                    @Override
                    public void onSuccess(final GameUserResult response, int id) {
                        try {
                            // Copies the server's account data into the shared user object and
                            // clears the password, since this session came from a token.
                            currentUserInfo.userType = "1";
                            currentUserInfo.username = response.getApp_username();
                            currentUserInfo.password = "";
                            currentUserInfo.sign = response.getApp_sign();
                            currentUserInfo.loginTime = response.getApp_logintime();
                            currentUserInfo.uid = response.getUid();
                            currentUserInfo.phone = response.getMobile();
                            currentUserInfo.appuid = response.getApp_uid();
                            currentUserInfo.birthday = response.getBirthday();
                            currentUserInfo.loginToken = response.getToken();
                            UserManager.getInstance(getActivity()).setUserInfo(currentUserInfo);
                            JSONObject param = new JSONObject();
                            try {
                                if (!TextUtils.isEmpty(TTWAppService.gameid)) {
                                    int gameId = Integer.parseInt(TTWAppService.gameid);
                                    param.put("gameId", gameId);
                                }
                                param.put("gameName", Util.getCurrentApplicationName(getActivity()));
                                param.put("userName", UserManager.getInstance(getActivity()).getUserInfo().username);
                                param.put("mobile", UserManager.getInstance(getActivity()).getUserInfo().phone);
                                param.put("loginTime", UserManager.getInstance(getActivity()).getUserInfo().loginTime);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Same event name as the password path, carrying game id (only when
                            // gameid is non-empty), app name, username, phone and login time.
                            AppLog.onEventV3("onEventAutoLogin", param);
                            Util.getGameMsg(getActivity());
                            // Saves the new phone, token, country code and login type for the next
                            // auto-login; openid is not rewritten, so the earlier saved value
                            // stays. commit writes synchronously.
                            editor.putString("mobile", currentUserInfo.phone);
                            editor.putString("token", currentUserInfo.loginToken);
                            editor.putInt("country_code", country_code);
                            editor.putString("login_type", login_type);
                            editor.commit();
                            // Marks this session as an automatic login before handing off to the
                            // small-account screen.
                            TTWAppService.isAutoLogin = true;
                            ((SDKLoginActivity) getActivity()).goSmallAccountLogin();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFaild(int errCode, String msg) {
                        // Marks login as failed, reports the error code and message to the
                        // listener (which must be set via setLoginListener beforehand), shows the
                        // message and returns to fragment 0.
                        TTWAppService.isLoginSuccess = false;
                        LoginErrorMsg loginErrorMsg = new LoginErrorMsg(errCode, msg);
                        loginListener.loginError(loginErrorMsg);
                        makeToastShort(msg);
                        try{
                        	((SDKLoginActivity) getActivity()).initFragment(0);
                        }catch(Exception e){
                        	
                        }
                    }
                });
    }

    /**
     * 自动登录
     */
    private void postUserLogin() {
        // Logs in with the stored username and password; on success it fills the user like the
        // token path but keeps the password and saves nothing to preferences.
        Map<String, Object> userParams = new HashMap<String, Object>();
        userParams.put("username", currentUserInfo.username);
        userParams.put("password", currentUserInfo.password);
        userParams.put("device", currentUserInfo.device);
        userParams.put("imeil", currentUserInfo.imeil);
        userParams.put("gameid", TTWAppService.gameid);
        userParams.put("appid", TTWAppService.appid);
        userParams.put("agent", TTWAppService.agentid);

        OkhttpRequestUtil.post(getActivity(), ServiceInterface.postGameUserLogin, userParams,
                new TCallback<GameUserResult>(getActivity(), GameUserResult.class) {
                    @Override
                    public void onSuccess(final GameUserResult response, int id) {
                        try {
                            // The username is replaced by the one the server returns, which can
                            // differ from the phone or name that was sent.
                            currentUserInfo.userType = "1";
                            currentUserInfo.username = response.getApp_username();
                            currentUserInfo.sign = response.getApp_sign();
                            currentUserInfo.loginTime = response.getApp_logintime();
                            currentUserInfo.uid = response.getUid();
                            currentUserInfo.phone = response.getMobile();
                            currentUserInfo.appuid = response.getApp_uid();
                            currentUserInfo.birthday = response.getBirthday();
                            currentUserInfo.loginToken = response.getToken();
                            UserManager.getInstance(getActivity()).setUserInfo(currentUserInfo);
                            JSONObject param = new JSONObject();
                            try {
                                if (!TextUtils.isEmpty(TTWAppService.gameid)) {
                                    int gameId = Integer.parseInt(TTWAppService.gameid);
                                    param.put("gameId", gameId);
                                }
                                param.put("gameName", Util.getCurrentApplicationName(getActivity()));
                                param.put("userName", UserManager.getInstance(getActivity()).getUserInfo().username);
                                param.put("mobile", UserManager.getInstance(getActivity()).getUserInfo().phone);
                                param.put("loginTime", UserManager.getInstance(getActivity()).getUserInfo().loginTime);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AppLog.onEventV3("onEventAutoLogin", param);
                            Util.getGameMsg(getActivity());
                            // Same hand-off as the token path: mark the automatic login, then open
                            // the small-account screen.
                            TTWAppService.isAutoLogin = true;
                            ((SDKLoginActivity) getActivity()).goSmallAccountLogin();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFaild(int errCode, String msg) {
                        // Failure handling matches the token path: flag, listener callback, toast,
                        // and a return to fragment 0.
                        TTWAppService.isLoginSuccess = false;
                        LoginErrorMsg loginErrorMsg = new LoginErrorMsg(errCode, msg);
                        loginListener.loginError(loginErrorMsg);
                        makeToastShort(msg);
                        try{
                        	((SDKLoginActivity) getActivity()).initFragment(0);
                        }catch(Exception e){
                        	
                        }
                        
                    }
                });
    }

}
