/*
 * Carries one page of invite records plus the count of accepted invites; each record gives the
 * invited user's name, avatar and reward.
 */
package lorroza.listenbooks.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 邀请记录（voiceduser_inviteList）：total_user 为接受邀请的人数，分页。
 */
public class InviteListBean extends BaseResponse {

    private int total_user;
    /**
     * ListBean here resolves to the nested InviteListBean.ListBean, which shadows the book
     * ListBean of the same package.
     */
    private List<ListBean> list = new ArrayList<>();

    public int getTotal_user() {
        return total_user;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        private String user_name;
        private String user_avatar;
        private int reward_num;

        public String getUser_name() {
            return user_name;
        }

        public String getUser_avatar() {
            return user_avatar;
        }

        public int getReward_num() {
            return reward_num;
        }
    }
}
