/*
 * Wrapper for the list of search terms; the setter replaces the list whole, and it starts null.
 */
package lorroza.listenbooks.android.bean;

import java.util.List;

/**
 * 本地搜索历史，保存在 JSON 文件 search_history 中。
 */
public class HistoryBean {
    private List<String> history;

    public List<String> getHistory() {
        return history;
    }

    public void setHistory(List<String> history) {
        this.history = history;
    }
}
