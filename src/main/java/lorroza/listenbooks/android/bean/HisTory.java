/*
 * Extends BaseResponse with a public list of HisToryItem entries; callers can read or replace it
 * without the accessors, and it is null until set.
 */
package lorroza.listenbooks.android.bean;

import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * <pre>
 *     desc   : 历史
 * </pre>
 */

public class HisTory extends BaseResponse {

    public List<HisToryItem> list;

    public void setList(List<HisToryItem> list) {
        this.list = list;
    }

    public List<HisToryItem> getList() {
        return list;
    }
}
