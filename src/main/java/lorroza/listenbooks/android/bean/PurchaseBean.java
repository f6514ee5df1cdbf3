/*
 * Holds one page of purchased books as shared ListBean entries; the list starts empty and has no
 * setter.
 */
package lorroza.listenbooks.android.bean;

import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 已购作品列表（voiceduser_payList），分页，空列表表示没有更多。
 */
public class PurchaseBean extends BaseResponse {

    private List<ListBean> lists = new ArrayList<>();

    public List<ListBean> getLists() {
        return lists;
    }
}
