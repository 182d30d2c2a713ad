// Stand-in for an AppLovin MAX interstitial ad object: ready once set so, counts its shows.
package adsdk.loader.item;

public class MaxAd {
    public boolean ready;
    public int shows;

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        shows++;
    }
}
