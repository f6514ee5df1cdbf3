/*
 * Holds every station of one category in lists, which starts empty so getLists does not return
 * null when the key is missing. Each Station carries an int id, a display name, an image address
 * and a stream address, and implements Serializable so the whole station can travel as one object.
 */
package lorroza.listenbooks.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.bean.response.BaseResponse;

/**
 * 一个分类下的全部电台（voiced_radioListv1），作为 player_data 传给播放服务。
 */
public class StationBean extends BaseResponse {

    private List<Station> lists = new ArrayList<>();

    public List<Station> getLists() {
        return lists;
    }

    public static class Station implements Serializable {
        private int channelId;
        private String channelName;
        private String channelImage;
        private String channelUrl;

        public int getChannelId() {
            return channelId;
        }

        /**
         * The only setter in Station, so the id is the one field that can be changed after
         * parsing.
         */
        public void setChannelId(int channelId) {
            this.channelId = channelId;
        }

        public String getChannelName() {
            return channelName;
        }

        public String getChannelImage() {
            return channelImage;
        }

        public String getChannelUrl() {
            return channelUrl;
        }
    }
}
