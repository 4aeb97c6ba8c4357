/*
 * Callback contract with two methods, each receiving a view and its list position.
 */
package com.nordemex.multichoicerecyclerview.listeners;

import android.view.View;

public interface MultiChoiceAdapterListener {

    void onUpdateItemListener(View view, int position);
    void onSingleItemClickListener(View view, int position);
}
