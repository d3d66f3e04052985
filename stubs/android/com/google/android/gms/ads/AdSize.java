// Stand-in for the mobile-ads SDK's banner size; plain: the placeholder banner has one size.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
