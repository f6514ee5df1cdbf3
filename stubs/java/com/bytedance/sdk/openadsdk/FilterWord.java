// Stand-in for the unserved Pangle ad SDK (ad service not rebuilt): one reason a user can give for not wanting an ad.
package com.bytedance.sdk.openadsdk;

public class FilterWord {
    private String name;

    public String getName() {
        return name;
    }
}
