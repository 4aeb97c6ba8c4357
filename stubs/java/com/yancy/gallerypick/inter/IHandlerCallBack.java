// Replaces GalleryPick's IHandlerCallBack: what the app hears about one camera/picker round.
package com.yancy.gallerypick.inter;

import java.util.List;

public interface IHandlerCallBack {
    void onStart();

    /** Absolute paths of the pictures taken. */
    void onSuccess(List<String> photoList);

    void onCancel();

    /** Last call of every round, after onSuccess, onCancel or onError. */
    void onFinish();

    void onError();
}
