/*
 * Shows toasts through one shared Toast, so a new message replaces the current text instead of
 * queuing behind it.
 */
package com.zenratix.dwzs2.UtilAll;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
    private static Toast toast;
    public static void show(Context context, String hint) {
        if (toast == null) {
            // The first caller's context is kept for the life of the shared toast.
            toast = Toast.makeText(context, hint, Toast.LENGTH_SHORT);
        } else {
            toast.setText(hint);
        }
        toast.show();
    }

    public static void cancle() {
        if(toast!= null) {//如果Toast不为空就cancel掉
            toast.cancel();//toast要是设置为static
        }
    }
}
