// Stand-in for the carrier-billing SDK's old-user-data migration callback.
package com.mob.sdk.interfaces;

public interface MA_OnGetOldSdkUserData {
    void getOldSdkUserDataResult();
}
