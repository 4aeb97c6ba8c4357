// Stand-in for the uni-app mini-program host's (io.dcloud) menu item of the capsule button.
package io.dcloud.feature.sdk;

public class MenuActionSheetItem {
    private final String title;
    private final String id;

    public MenuActionSheetItem(String title, String id) {
        this.title = title;
        this.id = id;
    }
}
