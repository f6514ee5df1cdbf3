package lorroza.listenbooks.android.bean;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 多图上传的回复，只用 isSuccess() 判断结果。
 */
public class ImageListBean extends BaseResponse {
}
