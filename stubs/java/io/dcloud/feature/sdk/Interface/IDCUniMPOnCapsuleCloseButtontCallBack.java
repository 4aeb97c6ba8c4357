// Stand-in for the uni-app mini-program host's (io.dcloud) capsule close-button callback.
package io.dcloud.feature.sdk.Interface;

public interface IDCUniMPOnCapsuleCloseButtontCallBack {
    void closeButtonClicked(String appid);
}
