package com.game.sdk.fragment;

// Filled by the issue "Missing login screens".
public class BangdingPhoneFragment extends BaseFragment {
}
