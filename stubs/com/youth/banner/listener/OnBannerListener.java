// Stand-in for the youth Banner library (com.youth.banner 1.4.x, not served by any registry here):
// the item click listener.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
