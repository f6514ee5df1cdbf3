/*
 * Wraps the user info response. getData returns the parsed UserInfo, or null when the reply
 * carried no data object.
 */
package lorroza.listenbooks.android.bean;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 用户信息接口（voiceduser_index / user_info）的回复，用户数据在 data 中。
 */
public class UserAuthorBean extends BaseResponse {

    private UserInfo data;

    public UserInfo getData() {
        return data;
    }
}
