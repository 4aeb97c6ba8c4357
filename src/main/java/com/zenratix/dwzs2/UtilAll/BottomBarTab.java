/*
 * A bottom navigation tab built in code: it inflates the given layout, shows an icon and an
 * optional label, and swaps icon and label color when selected. The two shorter constructors
 * forward to the third, which calls init before storing the icon and layout ids, so init works
 * from its arguments. setTabPosition selects the tab at position 0, and showNotice and hideNotice
 * toggle the notice badge.
 */
package com.zenratix.dwzs2.UtilAll;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.dwzs.R;

public class BottomBarTab extends FrameLayout {
    private ImageView mIcon;
    private TextView mTxt;
    private Context mContext;
    /**
     * Stays -1 until setTabPosition is called.
     */
    private int mTabPosition = -1;
    private TextView mNoticeTxt;
    private int layoutId;
    private int unselectedIcon;
    private int selectedIcon;

    public BottomBarTab(Context context, int unselectedIcon, int selectedIcon, String txt, int layoutId) {
        this(context, null, unselectedIcon, selectedIcon, txt,layoutId);
    }

    public BottomBarTab(Context context, AttributeSet attrs, int unselectedIcon, int selectedIcon, String txt, int layoutId) {
        this(context, attrs, 0, unselectedIcon, selectedIcon,txt,layoutId);
    }

    public BottomBarTab(Context context, AttributeSet attrs, int defStyleAttr, int unselectedIcon, int selectedIcon, String txt, int layoutId) {
        super(context, attrs, defStyleAttr);
        init(context, unselectedIcon,txt,layoutId);
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
        this.layoutId = layoutId;
    }

    private void init(Context context, int resId, String txtStr, int layoutId) {
        mContext = context;
        // The layout must contain views with ids noticetxt, img and txt; inflating with a null
        // parent drops the root's layout params, so addView applies this FrameLayout's defaults.
        View convertView = LayoutInflater.from(context).inflate(layoutId , null);
        // The theme's borderless selectable background gives the tab its touch feedback; the
        // TypedArray is recycled once the drawable is read.
        TypedArray ta = context.obtainStyledAttributes(new int[]{
                R.attr.selectableItemBackgroundBorderless});
        Drawable drawable = ta.getDrawable(0);
        setBackgroundDrawable(drawable);
        ta.recycle();

        mNoticeTxt = (TextView) convertView.findViewById(R.id.noticetxt);
        // The badge starts hidden but keeps its space.
        mNoticeTxt.setVisibility(View.INVISIBLE);
        mIcon = (ImageView) convertView.findViewById(R.id.img);
        mTxt = (TextView) convertView.findViewById(R.id.txt);
        mIcon.setImageResource(resId);
        // A null label is hidden with GONE so it takes no space; setSelected still sets its color.
        if (txtStr == null) {
            mTxt.setVisibility(View.GONE);
        } else {
            mTxt.setText(txtStr);
            mTxt.setTextColor(ContextCompat.getColor(mContext, R.color.tab_unselect));
        }
        addView(convertView);
    }

    //显示消息通知
    public void showNotice() {
        mNoticeTxt.setVisibility(View.VISIBLE);
    }
    //隐藏消息通知
    public void hideNotice(){
        mNoticeTxt.setVisibility(View.INVISIBLE);
    }
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selected tabs use the selected icon and the blue color; others revert to the unselected
        // icon and color.
        if (selected) {
            mIcon.setImageResource(selectedIcon);
            mTxt.setTextColor(ContextCompat.getColor(mContext, R.color.bg_blue));
        } else {
            mIcon.setImageResource(unselectedIcon);
            mTxt.setTextColor(ContextCompat.getColor(mContext, R.color.tab_unselect));
        }
    }

    public void setTabPosition(int position) {
        mTabPosition = position;
        // Only position 0 is selected here; other positions are left as they are.
        if (position == 0) {
            setSelected(true);
        }
    }

    public int getTabPosition() {
        return mTabPosition;
    }
}
