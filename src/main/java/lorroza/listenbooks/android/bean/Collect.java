/*
 * Extends BaseResponse with a list of CollectItem entries; the field is public, so callers can
 * read or replace it without the accessors, and it is null until set.
 */
package lorroza.listenbooks.android.bean;

import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * <pre>
 *     desc   : 收藏
 * </pre>
 */

public class Collect extends BaseResponse {

    public List<CollectItem> list;

    public void setList(List<CollectItem> list) {
        this.list = list;
    }

    public List<CollectItem> getList() {
        return list;
    }
}
