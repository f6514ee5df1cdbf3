/*
 * Keeps one lazily created shared instance holding at most one listener of each callback type, so
 * every caller of getInstance sees the same listeners. It only stores references: each setter
 * replaces the previous listener, each getter returns null until its setter has run, and nothing
 * here invokes a listener, so callers must check for null before calling one. Passing null to a
 * setter unregisters that listener.
 */
package lorroza.listenbooks.android.callback;

public class ListenerManager {
    /**
     * Creates the instance on the first call; the public instance field stays null until then.
     */
    public static ListenerManager getInstance() {
        if (instance == null)
            instance = new ListenerManager();
        return instance;
    }

    private NotifyControl notifyControl;
    private PlayerButtonShow playerButtonShow;
    private PlayerButtonDetailShow playerButtonDetailShow;
    private DownLoadPregress downLoadPregress;
    private FeedBackMsg feedBackMsg;
    private NotifyLockScreen notifyLockScreen;
    private ShareResult result;

    public NotifyLockScreen getNotifyLockScreen() {
        return notifyLockScreen;
    }

    public void setNotifyLockScreen(NotifyLockScreen notifyLockScreen) {
        this.notifyLockScreen = notifyLockScreen;
    }

    public FeedBackMsg getFeedBackMsg() {
        return feedBackMsg;
    }

    public void setFeedBackMsg(FeedBackMsg feedBackMsg) {
        this.feedBackMsg = feedBackMsg;
    }

    public DownLoadPregress getDownLoadPregress() {
        return downLoadPregress;
    }

    public void setDownLoadPregress(DownLoadPregress downLoadPregress) {
        this.downLoadPregress = downLoadPregress;
    }

    public NotifyControl getNotifyControl() {
        return notifyControl;
    }

    public void setNotifyControl(NotifyControl notifyControl) {
        this.notifyControl = notifyControl;
    }

    public PlayerButtonDetailShow getPlayerButtonDetailShow() {
        return playerButtonDetailShow;
    }

    public void setPlayerButtonDetailShow(PlayerButtonDetailShow playerButtonDetailShow) {
        this.playerButtonDetailShow = playerButtonDetailShow;
    }

    public PlayerButtonShow getPlayerButtonShow() {
        return playerButtonShow;
    }

    public void setPlayerButtonShow(PlayerButtonShow playerButtonShow) {
        this.playerButtonShow = playerButtonShow;
    }

    public ShareResult getResult() {
        return result;
    }

    public void setResult(ShareResult result) {
        this.result = result;
    }

    /**
     * Public, so it can be read or replaced directly, which bypasses the lazy creation in
     * getInstance.
     */
    public static ListenerManager instance;
}
