/*
 * Player event with an action code plus the fields that code uses; each constructor fills one
 * field group and leaves the rest at zero, false or null.
 */
package lorroza.listenbooks.android.enumeration;

/**
 * 播放器事件。action:
 * 1 当前播放条目变化(pos)，2 按时间定时关闭(startAlarm, alarmTime 秒)，
 * 3 定时倒计时文字(alarmText)或定时结束(stopAlarm)，4 按集数定时关闭(startAlarm, alarmTime 集)，
 * 5 保存当前章节进度，8 重新绑定播放服务，9 流量提醒已处理
 */
public class PlayAction {

    private int action;
    private int pos;
    private boolean startAlarm;
    private int alarmTime;
    private String alarmText;
    private boolean stopAlarm;

    public PlayAction(int action) {
        this.action = action;
    }

    public PlayAction(int action, int pos) {
        this.action = action;
        this.pos = pos;
    }

    /**
     * Used for actions 2 and 4, where alarmTime is in seconds or in episodes depending on the
     * action code.
     */
    public PlayAction(int action, boolean startAlarm, int alarmTime) {
        this.action = action;
        this.startAlarm = startAlarm;
        this.alarmTime = alarmTime;
    }

    /**
     * Used for action 3; alarmText carries the countdown text, and stopAlarm true marks that the
     * timer has ended.
     */
    public PlayAction(int action, String alarmText, boolean stopAlarm) {
        this.action = action;
        this.alarmText = alarmText;
        this.stopAlarm = stopAlarm;
    }

    public int getAction() {
        return action;
    }

    public int getPos() {
        return pos;
    }

    public boolean isStartAlarm() {
        return startAlarm;
    }

    public int getAlarmTime() {
        return alarmTime;
    }

    public String getAlarmText() {
        return alarmText;
    }

    public boolean isStopAlarm() {
        return stopAlarm;
    }
}
