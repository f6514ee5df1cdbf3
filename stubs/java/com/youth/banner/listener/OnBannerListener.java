// Stand-in for the unserved Banner 1.4 library: tap on a banner page.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position: index of the tapped image in the list given to setImages. */
    void OnBannerClick(int position);
}
