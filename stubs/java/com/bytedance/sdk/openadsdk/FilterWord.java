// Stand-in for the unserved Pangle ad SDK (ad service not rebuilt): one reason a user can give for not wanting an ad.
package com.bytedance.sdk.openadsdk;

public class FilterWord {
    private final String id;
    private final String name;

    public FilterWord(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
