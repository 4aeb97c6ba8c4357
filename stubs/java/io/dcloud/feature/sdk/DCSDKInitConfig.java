// Stand-in for the uni-app mini-program host's (io.dcloud) start-up configuration.
package io.dcloud.feature.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Capsule and menu settings for the host. The stand-in renders nothing; it only keeps them.
 */
public class DCSDKInitConfig {
    private final boolean capsule;
    private final String menuDefFontSize;
    private final String menuDefFontColor;
    private final String menuDefFontWeight;
    private final List<MenuActionSheetItem> menuActionSheetItems;

    private DCSDKInitConfig(Builder builder) {
        capsule = builder.capsule;
        menuDefFontSize = builder.menuDefFontSize;
        menuDefFontColor = builder.menuDefFontColor;
        menuDefFontWeight = builder.menuDefFontWeight;
        menuActionSheetItems = new ArrayList<>(builder.menuActionSheetItems);
    }

    public static class Builder {
        private boolean capsule = true;
        private String menuDefFontSize = "16px";
        private String menuDefFontColor = "#000000";
        private String menuDefFontWeight = "normal";
        private final List<MenuActionSheetItem> menuActionSheetItems = new ArrayList<>();

        public Builder setCapsule(boolean capsule) {
            this.capsule = capsule;
            return this;
        }

        public Builder setMenuDefFontSize(String size) {
            this.menuDefFontSize = size;
            return this;
        }

        public Builder setMenuDefFontColor(String color) {
            this.menuDefFontColor = color;
            return this;
        }

        public Builder setMenuDefFontWeight(String weight) {
            this.menuDefFontWeight = weight;
            return this;
        }

        public Builder setMenuActionSheetItems(List<MenuActionSheetItem> items) {
            menuActionSheetItems.clear();
            if (items != null) {
                menuActionSheetItems.addAll(items);
            }
            return this;
        }

        public DCSDKInitConfig build() {
            return new DCSDKInitConfig(this);
        }
    }
}
