// Stand-in for the uni-app mini-program host's (io.dcloud) menu item click callback.
package io.dcloud.feature.sdk.Interface;

public interface IMenuButtonClickCallBack {
    void onClick(String appId, String menuId);
}
