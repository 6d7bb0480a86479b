/*
 * Shows the logged-in user's small accounts for the current game and switches the session to the
 * one the user picks. onCreateView builds the header and list. It then starts two independent
 * requests: getAccountList fills the shared mData list read by the inner adapter, and
 * getUserRealName stores the user's birthday. Tapping a row, or auto-login while rows bind, calls
 * postUserLogin. That request updates the shared UserInfo, saves it to preferences, checks game
 * real-name status, and then either shows a real-name dialog or reports login success to the host.
 * The isToLogin flag keeps a second switch from starting while one is in progress.
 */
package com.game.sdk.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.GameRealName;
import com.game.sdk.domain.GameSmallAccount;
import com.game.sdk.domain.JsCommonInterface;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.ui.RealNameDialog;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.ui.SmallAccountAddDialog;
import com.game.sdk.ui.SmallAccountHintDialog;
import com.game.sdk.util.Constants;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must run inside an SDKLoginActivity, because logout and the phone-binding step cast
 * getActivity() to it. Layouts, ids, drawables and styles are all looked up by resource name
 * rather than by R constants.
 */
public class SmallAccountFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvToClient;
    private TextView tvUserName;
    private TextView tvLogout;
    private TextView tvChoseAccount;
    private TextView tvNewAccount;
    private ImageView ivLogo;
    private ImageView ivProblem;
    private ImageView ivNewAccount;
    private View loginView;
    /**
     * Snapshot taken in onCreateView and used only for the header name; later steps re-read
     * UserInfo from UserManager.
     */
    private UserInfo userInfo;
    /**
     * Assigned only in a successful postUserLogin; the real-name preferences there use a local
     * variable of the same name instead.
     */
    private SharedPreferences sp;
    /**
     * Rebuilt on each successful switch and passed to loginListener only when no real-name dialog
     * is needed.
     */
    private LogincallBack loginCallback;
    /**
     * Called without a null check on the no-real-name path of postUserLogin, so the host must set
     * it before a switch can finish.
     */
    private OnLoginListener loginListener;
    /**
     * Like loginListener, invoked unchecked on the same path.
     */
    private TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;

    private RecyclerView rvAccount;
    /**
     * The adapter reads this field directly, so assigning a new list and then notifying the
     * adapter is enough to show it.
     */
    public ArrayList<GameSmallAccount> mData;
    public SmallAccountAdapter mAdapter;
    /**
     * Shared between postUserLogin and the adapter's enter and auto-login paths.
     */
    private boolean isToLogin = false;

    /**
     * Takes no arguments; the listeners are set afterwards through the setters.
     */
    public static final SmallAccountFragment newInstance() {
        SmallAccountFragment f = new SmallAccountFragment();
        return f;
    }

    public OnLoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public TTWSDKManager.OnLoginFloatShowListener getOnLoginFloatShowListener() {
        return onLoginFloatShowListener;
    }

    public void setOnLoginFloatShowListener(TTWSDKManager.OnLoginFloatShowListener listener) {
        onLoginFloatShowListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resolves the layout by name; it is inflated without a parent, so root layout params from
        // the XML are not applied.
        int layout_id = getLayoutId("login_small_account_layout");
        loginView = inflater.inflate(layout_id, null);
        // UserManager must already hold a user, because initView reads its phone and username
        // right away.
        userInfo = UserManager.getInstance(getActivity()).getUserInfo();
        initView(loginView);


        // Tags the page view for AppLog analytics; a failed put only leaves the params object
        // without that key.
        JSONObject params = new JSONObject();
        try {
            params.put("onSdkSmallAccountFragment","onSdkSmallAccountFragment");
        } catch (JSONException e) {
        }
        AppLog.trackPage(this, params);

        return loginView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Binds the views, themes them from TTWAppService settings, wires the clicks, and then starts
     * both requests. The adapter exists before getAccountList runs so the response has something
     * to notify.
     */
    private void initView(View view) {
        tvTitle = (TextView) view.findViewById(getViewId("tv_small_account_title"));
        tvToClient = (TextView) view.findViewById(getViewId("tv_to_7723_client"));
        tvUserName = (TextView) view.findViewById(getViewId("tv_account_username"));
        tvLogout = (TextView) view.findViewById(getViewId("tv_account_logout"));
        tvChoseAccount = (TextView) view.findViewById(getViewId("tv_chose_account"));
        tvNewAccount = (TextView) view.findViewById(getViewId("tv_new_small_account"));
        ivLogo = (ImageView) view.findViewById(getViewId("iv_login_logo"));
        ivProblem = (ImageView) view.findViewById(getViewId("iv_account_problem"));
        ivNewAccount = (ImageView) view.findViewById(getViewId("iv_new_small_account"));
        rvAccount = (RecyclerView) view.findViewById(getViewId("id_stickynavlayout_innerscrollview"));
        // Starts empty so getItemCount returns 0 until the account list arrives.
        mData = new ArrayList<>();
        rvAccount.setLayoutManager(new LinearLayoutManager(getContext()));
        rvAccount.setHasFixedSize(false);
        rvAccount.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Prefers the phone number as the display name; the username is shown only when no phone
        // is stored.
        if (TextUtils.isEmpty(userInfo.phone)) {
            tvUserName.setText(userInfo.username);
        } else {
            tvUserName.setText(userInfo.phone);
        }

        ivLogo.setImageResource(getDrawableId("shanwanlogin"));
        // Color.parseColor throws IllegalArgumentException if swTextColor is not a valid color
        // string such as "#RRGGBB".
        tvLogout.setTextColor(Color.parseColor(TTWAppService.swTextColor));
        ivNewAccount.setImageResource(getDrawableId("icon_yellow_new_small_account"));
        tvNewAccount.setTextColor(Color.parseColor(TTWAppService.swTextColor));

        tvToClient.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        tvChoseAccount.setOnClickListener(this);
        ivProblem.setOnClickListener(this);
        tvNewAccount.setOnClickListener(this);
        ivNewAccount.setOnClickListener(this);

        mAdapter = new SmallAccountAdapter(getActivity());
        rvAccount.setAdapter(mAdapter);
        // The two requests are independent and may finish in either order. getUserRealName's
        // birthday is only seen by a switch that completes after it.
        getAccountList();
        getUserRealName();

        // For group "1" the whole view starts hidden, and getAccountList decides whether to reveal
        // it. The new-account controls stay hidden in every case.
        if (TTWAppService.group.equals("1")) {
            tvNewAccount.setVisibility(View.GONE);
            ivNewAccount.setVisibility(View.GONE);
            loginView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fetches the small accounts for the current user and game; on a failure the list simply stays
     * empty, and the view that group "1" hid is shown.
     */
    public void getAccountList() {
        Map<String, Object> params = new HashMap<>();
        params.put("game_id", TTWAppService.gameid);
        // The same UserInfo is read again for each field, so values changed elsewhere in the
        // meantime are picked up.
        params.put("sdk_uid", UserManager.getInstance(getActivity()).getUserInfo().appuid);
        params.put("token", UserManager.getInstance(getActivity()).getUserInfo().loginToken);
        params.put("username", UserManager.getInstance(getActivity()).getUserInfo().username);
        OkhttpRequestUtil.get(getActivity(), ServiceInterface.getTrumpetTl, params, new TCallback<ArrayList<GameSmallAccount>>(getActivity(), new TypeToken<ArrayList<GameSmallAccount>>() {
        }.getType()) {
            @Override
            public void onFaild(int code, String errorMsg) {
                loginView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(ArrayList<GameSmallAccount> response, int id) {
                // Replaces the list object rather than copying into it; the adapter sees it
                // through the field.
                mData = response;
                mAdapter.notifyDataSetChanged();
                // The count is shown against a fixed 10; for example 3 accounts give "(3/10)".
                // Nothing here enforces that limit.
                tvChoseAccount.setText("选择小号" + "(" + response.size() + "/" + 10 + ")");

                // Group "1" cases: more than one account reveals the view so the user can choose;
                // exactly one logs in with it straight away; zero leaves the view hidden.
                if (TTWAppService.group.equals("1")) {
                    if (response.size() > 1) {
                        loginView.setVisibility(View.VISIBLE);
                    } else if (response.size() == 1) {
                        postUserLogin(mData.get(0).getGid());
                    }
                }
            }
        });
    }

    /**
     * Switches the session to the small account gid. The reply's identity fields are copied into
     * UserInfo and saved, a real-name check runs, and then either a dialog opens or the host is
     * told of success. On the dialog path isToLogin stays true here.
     */
    private void postUserLogin(String gid) {
        // Set before the request so that taps on "enter game" and auto-login during binding are
        // ignored until this request finishes; only the failure paths clear it, so after a
        // successful switch further taps stay ignored.
        isToLogin = true;
        // The global Gid is written as soon as a switch starts, before the server has answered.
        TTWAppService.Gid = gid;
        Map<String, Object> params = new HashMap<>();
        params.put("gid", gid);
        params.put("uid", UserManager.getInstance(getActivity()).getUserInfo().appuid);
        params.put("game_id", TTWAppService.gameid);
        params.put("username", UserManager.getInstance(getActivity()).getUserInfo().username);
        // Unlike the other fields, the token comes from TTWAppService rather than from UserInfo.
        params.put("token", TTWAppService.loginToken);
        params.put("imeil", UserManager.getInstance(getActivity()).getUserInfo().imeil);
        OkhttpRequestUtil.post(getActivity(), ServiceInterface.postTrumpetTct, params, new TCallback<GameSmallAccount>(getActivity(), GameSmallAccount.class) {
            @Override
            public void onFaild(int code, String errorMsg) {
                isToLogin = false;
                try {
                    // A failing toast is swallowed, so this failure path still ends with isToLogin
                    // cleared.
                    makeToastShort(errorMsg);
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuccess(GameSmallAccount response, int id) {
                try {

                    // The first-install flag defaults to true and is written false on the first
                    // successful switch; later switches leave it alone.
                    sp = getActivity().getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE);
                    if (sp.getBoolean(Constants.NEWVERSION_ISFIRST_INSTALL, true)) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean(Constants.NEWVERSION_ISFIRST_INSTALL, false);
                        editor.commit();
                    }

                    loginCallback = new LogincallBack();
                    // Writes the small account's fields into the shared UserInfo, so the
                    // preferences and callback below, and later requests, see the chosen account.
                    UserManager.getInstance(getActivity()).getUserInfo().gid = response.getGid();
                    UserManager.getInstance(getActivity()).getUserInfo().nickname = response.getNickname();
                    UserManager.getInstance(getActivity()).getUserInfo().avatar = response.getAvatar();
                    UserManager.getInstance(getActivity()).getUserInfo().sign = response.getSign();
                    UserManager.getInstance(getActivity()).getUserInfo().loginTime = response.getLogintime();

                    // Saves a full snapshot of the user under REAL_NAME_INFO; uid is stored as a
                    // string, for example 42 becomes "42".
                    SharedPreferences sp = getActivity().getSharedPreferences(Constants.REAL_NAME_INFO, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("appuid", UserManager.getInstance(getActivity()).getUserInfo().appuid);
                    editor.putString("loginToken", UserManager.getInstance(getActivity()).getUserInfo().loginToken);
                    editor.putString("uid", UserManager.getInstance(getActivity()).getUserInfo().uid + "");
                    editor.putString("username", UserManager.getInstance(getActivity()).getUserInfo().username);
                    editor.putString("nickname", UserManager.getInstance(getActivity()).getUserInfo().nickname);
                    editor.putString("gid", UserManager.getInstance(getActivity()).getUserInfo().gid);
                    editor.putString("avatar", UserManager.getInstance(getActivity()).getUserInfo().avatar);
                    editor.putString("mobile", UserManager.getInstance(getActivity()).getUserInfo().phone);
                    editor.putString("sign", UserManager.getInstance(getActivity()).getUserInfo().sign);
                    editor.putLong("loginTime", UserManager.getInstance(getActivity()).getUserInfo().loginTime);
                    editor.putString("birthday", UserManager.getInstance(getActivity()).getUserInfo().birthday);
                    editor.commit();

                    // The game receives the small account's gid as the username, not the platform
                    // username.
                    loginCallback.sign = UserManager.getInstance(getActivity()).getUserInfo().sign;
                    loginCallback.logintime = UserManager.getInstance(getActivity()).getUserInfo().loginTime;
                    loginCallback.username = UserManager.getInstance(getActivity()).getUserInfo().gid;
                    loginCallback.birthday = UserManager.getInstance(getActivity()).getUserInfo().birthday;
                    // Authenticated means a birthday is present. That value is set by
                    // getUserRealName's response, so an empty birthday, or one not yet fetched,
                    // reports false.
                    if (TextUtils.isEmpty(loginCallback.birthday)) {
                        loginCallback.isAuthenticated = false;
                    } else {
                        loginCallback.isAuthenticated = true;
                    }

                    Map<String, Object> params = new HashMap<>();
                    params.put("gameid", TTWAppService.gameid);
                    params.put("username", UserManager.getInstance(getActivity()).getUserInfo().username);
                    params.put("sdk_uid", UserManager.getInstance(getActivity()).getUserInfo().appuid);
                    params.put("token", UserManager.getInstance(getActivity()).getUserInfo().loginToken);
                    // If register contains "success" the flag is "3"; otherwise the flag is "1"
                    // and register is overwritten with "fail", so later calls also send "1" until
                    // something else sets it again.
                    if (TTWAppService.register.contains("success")) {
                        params.put("flag", "3");
                    } else {
                        params.put("flag", "1");
                        TTWAppService.register = "fail";
                    }
                    OkhttpRequestUtil.get(getActivity(), ServiceInterface.isGameRealName, params, new TCallback<GameRealName>(getActivity(), GameRealName.class) {
                        @Override
                        public void onFaild(int code, String errorMsg) {
                            // Clearing the guard here lets the user retry by tapping a row again.
                            isToLogin = false;
                            makeToastShort(errorMsg);
                        }

                        @Override
                        public void onSuccess(final GameRealName response, int id) {
                            // Stored as a string, so an is_skip of 0 becomes "0", and that value
                            // is handed to RealNameDialog.
                            TTWSDKManager.is_skip = response.getIs_skip() + "";
                            // Any is_auth containing "1" opens the real-name dialog instead of
                            // reporting success; the success callbacks below are then not called
                            // from here.
                            if (response.getIs_auth().contains("1")) {
                                // Copies the host activity's float listener into JsCommonInterface
                                // before the dialog opens.
                                JsCommonInterface.onLoginFloatShowListener = SDKLoginActivity.onLoginFloatShowListener;
                                try {
                                    // The style is resolved by name. If building or showing the
                                    // dialog throws, the trace is printed and nothing else
                                    // happens, so isToLogin stays true.
                                    int style_id = getActivity().getResources().getIdentifier("BzsdkCustomDialog", "style", getActivity().getPackageName());
                                    new RealNameDialog(getActivity(), "1", TTWSDKManager.is_skip, response.getWeb(), response.getAuth_text(), UserManager.getInstance(getActivity()).getUserInfo().loginToken, style_id).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Success order: show the float, hand the callback to the game,
                                // start TTWAppService with a "login_success" extra, and then leave
                                // the screen.
                                onLoginFloatShowListener.loginSuccessFloatEvent(true);
                                loginListener.loginSuccess(loginCallback);
                                Intent app_intent = new Intent(getActivity(), TTWAppService.class);
                                app_intent.putExtra("login_success", "login_success");
                                getActivity().startService(app_intent);
                                // A user with no phone goes to the host's binding step instead of
                                // finishing, and the activity stays open.
                                if (TextUtils.isEmpty(UserManager.getInstance(getActivity()).getUserInfo().phone)) {
                                    ((SDKLoginActivity) getActivity()).goBangding();
                                } else {
                                    getActivity().finish();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception while handling the reply clears the guard, so rows can be
                    // tapped again.
                    isToLogin = false;
                }
            }
        });
    }

    /**
     * Fetches real-name data for the user and keeps only the birthday; on failure the existing
     * birthday is kept.
     */
    private void getUserRealName() {
        Map<String, Object> params = new HashMap<>();
        params.put("game_id", TTWAppService.gameid);
        params.put("uid", UserManager.getInstance(getActivity()).getUserInfo().uid);
        params.put("sdk_uid", UserManager.getInstance(getActivity()).getUserInfo().appuid);
        params.put("token", UserManager.getInstance(getActivity()).getUserInfo().loginToken);
        OkhttpRequestUtil.get(getActivity(), ServiceInterface.isUserRealName, params, new TCallback<GameRealName>(getActivity(), GameRealName.class) {
            @Override
            public void onFaild(int code, String errorMsg) {

            }

            @Override
            public void onSuccess(final GameRealName response, int id) {
                UserManager.getInstance(getActivity()).getUserInfo().birthday = response.getBirthday();
            }
        });
    }

    /**
     * The id checks are independent ifs. The chooser text and the problem icon share one dialog,
     * and both new-account views share the other.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == tvToClient.getId()) {
            Intent intent = new Intent();
            // Opens the client app when that package is installed; otherwise it opens the portal
            // page in a browser.
            if (Util.checkPackage(getActivity(), "com.shanwan.virtual")) {
                intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.shanwan.virtual");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Uri uri = Uri.parse("https://www.gameportal.example");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }

        if (v.getId() == tvLogout.getId()) {
            // Clears the stored user before the host hides this fragment by its tag and builds
            // fragment 0.
            UserManager.getInstance(getActivity()).setUserInfo(null);
            ((SDKLoginActivity) getActivity()).hideFragmentByTag("samll_acconut_login");
            ((SDKLoginActivity) getActivity()).initFragment(0);
        }

        if (v.getId() == tvChoseAccount.getId() || v.getId() == ivProblem.getId()) {
            // The dialog style is looked up by name, and getIdentifier returns 0 when the name is
            // missing.
            int style_id = getActivity().getResources().getIdentifier("BzsdkDialogThemeTransparent", "style", getActivity().getPackageName());
            SmallAccountHintDialog smallAccountHintDialog = new SmallAccountHintDialog(getActivity(), style_id);
            smallAccountHintDialog.show();
        }

        if (v.getId() == tvNewAccount.getId() || v.getId() == ivNewAccount.getId()) {
            int style_id = getActivity().getResources().getIdentifier("BzsdkPayDialogThemeTransparent", "style", getActivity().getPackageName());
            // An empty gid is passed here, whereas a row's name tap passes that row's gid.
            SmallAccountAddDialog smallAccountAddDialog = new SmallAccountAddDialog(getActivity(), "", style_id);
            // Returning false leaves every key, Back included, to the dialog's default handling.
            smallAccountAddDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    return false;
                }
            });
            // A confirm reloads the whole list from the server; cancel does nothing.
            smallAccountAddDialog.setOnButtonClickListener(new SmallAccountAddDialog.OnDialogButtonClickListener() {
                @Override
                public void okButtonClick() {
                    getAccountList();
                }

                @Override
                public void cancelButtonClick() {

                }
            });
            smallAccountAddDialog.show();
        }
    }

    /**
     * Renders mData. Each row shows the nickname and an enter-game area, and binding a row can
     * itself start an automatic login.
     */
    public class SmallAccountAdapter extends RecyclerView.Adapter<SmallAccountAdapter.SmallAccountViewHolder> {
        private Context mContext;

        public SmallAccountAdapter(Context context) {
            mContext = context;
        }

        @Override
        public SmallAccountViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflates against the parent without attaching it, so the RecyclerView's layout
            // params apply.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(mContext.getResources().getIdentifier("item_samll_account", "layout", mContext.getPackageName()), viewGroup, false);
            return new SmallAccountViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final SmallAccountViewHolder viewHolder, final int i) {
            viewHolder.tvName.setText(mData.get(i).getNickname());
            // The enter icon is loaded and sized to its minimum bounds on every bind;
            // setCompoundDrawables needs those bounds to draw.
            Drawable drawable = getActivity().getResources().getDrawable(getDrawableId("icon_sw_enter_game"));
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.tvEnterGame.setCompoundDrawables(null, null, drawable, null);
            viewHolder.tvEnterGame.setTextColor(Color.parseColor(TTWAppService.swTextColor));
            viewHolder.relEnterGame.setBackgroundResource(getDrawableId("shape_yellow_border_layout"));

            // Rows with no login time show a blank label. A row that has one is marked as last
            // used and, when auto-login is on and no switch is running, logs in with it as it
            // binds.
            if (TextUtils.isEmpty(mData.get(i).getLogin_time())) {
                viewHolder.tvEnterGame.setText("");
            } else {
                viewHolder.tvEnterGame.setText("上次使用");
                // Because postUserLogin sets the guard at once, only the first such row to bind
                // triggers auto-login until a failure clears it.
                if (!isToLogin) {
                    if (TTWAppService.isAutoLogin) {
                        postUserLogin(mData.get(i).getGid());
                    }
                }

            }
            viewHolder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int style_id = getActivity().getResources().getIdentifier("BzsdkPayDialogThemeTransparent", "style", getActivity().getPackageName());
                    // Opens the same dialog as the header's new-account button, but passes this
                    // row's gid instead of an empty string.
                    SmallAccountAddDialog smallAccountAddDialog = new SmallAccountAddDialog(getActivity(), mData.get(i).getGid(), style_id);
                    smallAccountAddDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                            return false;
                        }
                    });
                    // As in the header dialog, confirming refetches the list.
                    smallAccountAddDialog.setOnButtonClickListener(new SmallAccountAddDialog.OnDialogButtonClickListener() {
                        @Override
                        public void okButtonClick() {
                            getAccountList();
                        }

                        @Override
                        public void cancelButtonClick() {

                        }
                    });
                    smallAccountAddDialog.show();
                }
            });
            viewHolder.relEnterGame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is ignored while a switch is in progress or after one has succeeded.
                    if (!isToLogin) {
                        postUserLogin(mData.get(i).getGid());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the outer mData, so the count follows whatever list getAccountList last
            // assigned.
            return mData.size();
        }

        /**
         * Holds the row's name text, enter label and the clickable container around them.
         */
        public class SmallAccountViewHolder extends RecyclerView.ViewHolder {
            public TextView tvName;
            public TextView tvEnterGame;
            public View relEnterGame;

            public SmallAccountViewHolder(final View itemView) {
                super(itemView);
                // Row ids are resolved by name through the adapter's context.
                tvName = itemView.findViewById(mContext.getResources().getIdentifier("tv_small_account_name", "id", mContext.getPackageName()));
                tvEnterGame =itemView.findViewById(mContext.getResources().getIdentifier("tv_small_account_enter_game", "id", mContext.getPackageName()));
                relEnterGame = itemView.findViewById(mContext.getResources().getIdentifier("rel_item_small_account", "id", mContext.getPackageName()));

            }
        }
    }
}
