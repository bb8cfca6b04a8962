package com.welnenia.zqzj.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the four tab fragments that MainGroupActivity hosts.
 */
public class MainGroupFragment extends Fragment {
}
