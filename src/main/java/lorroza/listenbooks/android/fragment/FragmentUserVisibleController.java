package lorroza.listenbooks.android.fragment;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Works out whether a fragment is really shown to the user. A page of a ViewPager gets
 * setUserVisibleHint, a plain fragment only onResume/onPause, and a child page is shown only while
 * its parent page is; the fragment hears about every change through UserVisibleCallback.
 */
public class FragmentUserVisibleController {

    private final Fragment fragment;
    private final UserVisibleCallback userVisibleCallback;
    /**
     * 父 Fragment 还不可见时，子 Fragment 的"可见"请求先记下来，等父 Fragment 可见时再补上
     */
    private boolean waitingShowToUser;

    public FragmentUserVisibleController(Fragment fragment, UserVisibleCallback userVisibleCallback) {
        this.fragment = fragment;
        this.userVisibleCallback = userVisibleCallback;
    }

    /**
     * A child page that starts visible inside a hidden parent page is switched to hidden and
     * marked as waiting, so it is shown together with its parent.
     */
    public void activityCreated() {
        if (fragment.getUserVisibleHint()) {
            Fragment parentFragment = fragment.getParentFragment();
            if (parentFragment != null && !parentFragment.getUserVisibleHint()) {
                userVisibleCallback.setWaitingShowToUser(true);
                // Going through callSuper keeps this from re-entering setUserVisibleHint and
                // reporting a hide to the callback and children.
                userVisibleCallback.callSuperSetUserVisibleHint(false);
            }
        }
    }

    public void resume() {
        if (fragment.getUserVisibleHint()) {
            // true tells the callback this came from the lifecycle, not from a page switch.
            userVisibleCallback.onVisibleToUserChanged(true, true);
        }
    }

    public void pause() {
        // Only a fragment that was reported visible is reported hidden, so show and hide calls
        // stay paired.
        if (fragment.getUserVisibleHint()) {
            userVisibleCallback.onVisibleToUserChanged(false, true);
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        Fragment parentFragment = fragment.getParentFragment();
        // 父 Fragment 不可见时，子 Fragment 先不显示
        if (isVisibleToUser && parentFragment != null && !parentFragment.getUserVisibleHint()) {
            // Same deferral as in activityCreated; the return keeps both the callback and the
            // children from hearing a show.
            userVisibleCallback.setWaitingShowToUser(true);
            userVisibleCallback.callSuperSetUserVisibleHint(false);
            return;
        }

        // Before onResume the change is reported by resume() instead.
        if (fragment.isResumed()) {
            userVisibleCallback.onVisibleToUserChanged(isVisibleToUser, false);
        }

        // 把可见状态传给子 Fragment
        if (fragment.getActivity() != null && fragment.isAdded()) {
            List<Fragment> childFragments = fragment.getChildFragmentManager().getFragments();
            for (Fragment child : childFragments) {
                if (!(child instanceof UserVisibleCallback)) {
                    continue;
                }
                UserVisibleCallback childCallback = (UserVisibleCallback) child;
                if (isVisibleToUser) {
                    // Only children hidden by this parent are shown again; a child the user paged
                    // away from stays hidden.
                    if (childCallback.isWaitingShowToUser()) {
                        childCallback.setWaitingShowToUser(false);
                        // A full setUserVisibleHint call, not callSuper, so the child's own
                        // handling runs too.
                        child.setUserVisibleHint(true);
                    }
                } else if (child.getUserVisibleHint()) {
                    // Marked before hiding so the child comes back when this parent is shown
                    // again.
                    childCallback.setWaitingShowToUser(true);
                    child.setUserVisibleHint(false);
                }
            }
        }
    }

    public boolean isWaitingShowToUser() {
        return waitingShowToUser;
    }

    public void setWaitingShowToUser(boolean waitingShowToUser) {
        this.waitingShowToUser = waitingShowToUser;
    }

    /**
     * Both are needed: a hinted page that is paused, or a resumed page that is off screen, is not
     * visible.
     */
    public boolean isVisibleToUser() {
        return fragment.isResumed() && fragment.getUserVisibleHint();
    }

    public interface UserVisibleCallback {
        void setWaitingShowToUser(boolean waitingShowToUser);

        boolean isWaitingShowToUser();

        boolean isVisibleToUser();

        /**
         * Changes the hint without running the controller again.
         */
        void callSuperSetUserVisibleHint(boolean isVisibleToUser);

        /**
         * @param invokeInResumeOrPause true when the change comes from onResume/onPause, false
         *                              when it comes from setUserVisibleHint
         */
        void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause);
    }
}
