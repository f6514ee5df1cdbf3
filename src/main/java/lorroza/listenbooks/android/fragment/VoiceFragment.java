/*
 * Placeholder fragment: it supplies no layout, since setContentLayout returns null, and initView
 * does nothing.
 */
package lorroza.listenbooks.android.fragment;

import android.view.LayoutInflater;
import android.view.View;

/**
 * 语音的Fragment
 */
public class VoiceFragment extends BaseFragment {

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        return null;
    }

    @Override
    public void initView() throws Exception {

    }
}
