/*
 * Gives SDK fragments resource ids looked up by name at run time in the host app's package, plus a
 * toast helper that ignores empty text or a detached fragment.
 */
package com.game.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.game.sdk.util.Util;

public class BaseFragment extends Fragment {
    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host context is an Activity.
        mActivity = (Activity) context;
    }

    public int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public int getViewId(String name) {
        return getIdentifier(name, "id");
    }

    public int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public int getStringId(String name) {
        return getIdentifier(name, "string");
    }

    private int getIdentifier(String name, String type) {
        Context context = getActivity();
        // The fragment must be attached, or getActivity() is null. Returns 0 when no resource of
        // that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    protected void makeToastShort(String content) {
        if (!TextUtils.isEmpty(content) && getActivity() != null) {
            Util.toastText(getActivity(), content);
        }
    }

    protected void makeToastLong(String content) {
        // Same as the short toast; there is no longer duration.
        makeToastShort(content);
    }
}
