// Stand-in for the uni-app mini-program host's (io.dcloud) options for opening a mini-program.
package io.dcloud.feature.unimp.config;

import org.json.JSONObject;

public class UniMPOpenConfiguration {
    /** Data handed to the mini-program when it starts. */
    public JSONObject extraData = new JSONObject();
}
