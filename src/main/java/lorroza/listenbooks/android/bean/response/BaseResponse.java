/*
 * Common status fields for server responses, with helpers that sort the numeric code into success
 * or a need to log in again.
 */
package lorroza.listenbooks.android.bean.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseResponse implements Serializable {

    public static final int SUCCESS_CODE = 200;
    public static final int SUCCESS_CODE_LOGIN = 10000;
    public static final int TOKEN_ERROR = 312;
    public static final int TOKEN_BAD = 11002;

    /**
     * Defaults to 0, which matches none of the constants. A response whose code was never filled
     * therefore counts neither as a success nor as a re-login case; a code of 200 or 10000 makes
     * isSuccess true.
     */
    private int code = 0;
    /**
     * Gson fills message from either a "message" or a "msg" key.
     */
    @SerializedName(value = "message",alternate = "msg")
    private String message;
    private String status = " ";
    private int consume_price;
    private String content;

    public boolean isSuccess() {
        return code == SUCCESS_CODE || code == SUCCESS_CODE_LOGIN;
    }

    public boolean reLogin() {
        return code == TOKEN_ERROR || code == TOKEN_BAD;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getConsume_price() {
        return consume_price;
    }

    public void setConsume_price(int consume_price) {
        this.consume_price = consume_price;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
