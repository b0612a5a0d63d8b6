package com.appyet.context;

/**
 * Stand-in for the ad banner under the toolbar: no ad service is reached. It keeps only whether
 * the banner is to be shown, which the scrolling lists switch.
 */
public class BannerManager {

    public boolean bannerShown = true;

    public void hideBanner() {
        bannerShown = false;
    }

    public void showBanner() {
        bannerShown = true;
    }
}
