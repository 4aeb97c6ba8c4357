// Stand-in for the uni-app mini-program host's (io.dcloud) handle of an opened mini-program.
package io.dcloud.feature.sdk.Interface;

public interface IUniMP {
    String getAppid();

    boolean isRuning();

    void closeUniMP();
}
