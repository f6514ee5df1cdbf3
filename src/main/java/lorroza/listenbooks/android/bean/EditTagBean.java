/*
 * Holds two lists of NewHomePageBean.TagList, tagList and otherTagList, behind plain accessors.
 * Because it implements Serializable, Java serialization succeeds only if both list objects and
 * their items are serializable as well.
 */
package lorroza.listenbooks.android.bean;

import java.io.Serializable;
import java.util.List;

public class EditTagBean implements Serializable {
    private List<NewHomePageBean.TagList> tagList;
    private List<NewHomePageBean.TagList> otherTagList;

    public List<NewHomePageBean.TagList> getTagList() {
        return tagList;
    }

    public void setTagList(List<NewHomePageBean.TagList> tagList) {
        this.tagList = tagList;
    }

    public List<NewHomePageBean.TagList> getOtherTagList() {
        return otherTagList;
    }

    public void setOtherTagList(List<NewHomePageBean.TagList> otherTagList) {
        this.otherTagList = otherTagList;
    }
}
