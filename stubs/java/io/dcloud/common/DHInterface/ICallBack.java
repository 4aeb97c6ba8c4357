// Stand-in for the uni-app mini-program host's (io.dcloud) result callback.
package io.dcloud.common.DHInterface;

/**
 * code 1 = done, -1 = failed; pArgs carries the result (a path) or the error text.
 */
public interface ICallBack {
    Object onCallBack(int code, Object pArgs);
}
