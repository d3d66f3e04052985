// Stand-in for the carrier-billing SDK's subscription-lookup callback.
package com.mob.sdk.interfaces;

public interface MA_OnLookUp {
    void lookupResult(int isActive, String phoneNumber, Boolean isBackPressed, String MSISDN, String deepLinkPack);
}
