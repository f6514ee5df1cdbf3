package lorroza.listenbooks.android.bean;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 单个文件上传的回复，只用 isSuccess() 判断结果；data.src 由调用方从原始 JSON 读取。
 */
public class ImageBean extends BaseResponse {
}
