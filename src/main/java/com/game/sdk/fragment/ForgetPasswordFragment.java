package com.game.sdk.fragment;

import com.game.sdk.domain.OnLoginListener;

// Filled by the issue "Missing login screens".
public class ForgetPasswordFragment extends BaseFragment {
    private OnLoginListener loginListener;

    public void setLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }
}
