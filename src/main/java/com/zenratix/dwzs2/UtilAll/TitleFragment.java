/*
 * Title bar fragment whose title and optional right-hand text come from its arguments bundle, with
 * a back control that finishes the hosting activity. newInstance stores the arguments and reads
 * them into fields at once, so the setters and the listener can be called before the view exists.
 * onCreateView then copies those fields into the inflated views, and while the views are attached
 * the setters also update them directly. onDestroyView clears the view references, so later setter
 * calls change only the fields.
 */
package com.zenratix.dwzs2.UtilAll;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dwzs.R;

/**
 * 页面顶部标题栏：左边返回（关闭所在页面），中间标题，右边可选的文字按钮。
 * 根布局 back_ll 由 BaseActivity.onStart 按状态栏高度加上边距。
 */
public class TitleFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
    private static final String ARG_TITLE = "title";
    private static final String ARG_SHOW_OTHER = "showOther";
    private static final String ARG_OTHER_TEXTS = "otherTexts";

    private TextView title_back, title_txt, other_txt;
    private String title;
    private String otherTxt;
    private boolean showOther;
    private View.OnClickListener otherTxtListener;

    /**
     * otherTexts 为右边按钮的文字，取第一个；可以是空数组。showOther 为 false 时不显示右边按钮。
     */
    public static TitleFragment newInstance(String title, boolean showOther, String[] otherTexts) {
        TitleFragment fragment = new TitleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putBoolean(ARG_SHOW_OTHER, showOther);
        args.putStringArray(ARG_OTHER_TEXTS, otherTexts);
        fragment.setArguments(args);
        // Reading here as well as in onCreate lets getOtherTxt return the value straight after
        // construction.
        fragment.readArgs();
        return fragment;
    }

    private void readArgs() {
        Bundle args = getArguments();
        if (args == null) {
            title = "";
            otherTxt = "";
            return;
        }
        title = args.getString(ARG_TITLE, "");
        showOther = args.getBoolean(ARG_SHOW_OTHER, false);
        String[] texts = args.getStringArray(ARG_OTHER_TEXTS);
        // Only the first entry is used. A null or empty array, or a null first entry, leaves the
        // right text empty.
        otherTxt = (texts != null && texts.length > 0 && texts[0] != null) ? texts[0] : "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // title is still null only when this instance did not go through newInstance, for example
        // when the system recreates the fragment with its saved arguments; readArgs then fills the
        // fields.
        if (title == null) {
            readArgs();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_title, container, false);
        title_back = (TextView) view.findViewById(R.id.title_back);
        title_txt = (TextView) view.findViewById(R.id.title_txt);
        other_txt = (TextView) view.findViewById(R.id.other_txt);

        title_txt.setText(title);
        other_txt.setText(otherTxt);
        // INVISIBLE rather than GONE keeps the space the right text takes in the layout.
        other_txt.setVisibility(showOther ? View.VISIBLE : View.INVISIBLE);

        title_back.setOnClickListener(this);
        title_back.setOnTouchListener(this);
        other_txt.setOnTouchListener(this);
        // Applies a listener that was set before the view existed.
        if (otherTxtListener != null) {
            other_txt.setOnClickListener(otherTxtListener);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that the setters, which check for null, do not write into views of a
        // destroyed layout.
        title_back = null;
        title_txt = null;
        other_txt = null;
    }

    /**
     * 可在界面创建之前调用，创建界面时再设置上去
     */
    public void setOtherTxtListener(View.OnClickListener listener) {
        otherTxtListener = listener;
        if (other_txt != null) {
            other_txt.setOnClickListener(listener);
        }
    }

    public String getOtherTxt() {
        return otherTxt;
    }

    public void setOtherTxt(String txt) {
        otherTxt = txt;
        if (other_txt != null) {
            other_txt.setText(txt);
        }
    }

    public void setTitleTxt(String txt) {
        title = txt;
        if (title_txt != null) {
            title_txt.setText(txt);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the touch go on to the click listener after the call to
        // ButtonUtil.Touch.
        ButtonUtil.Touch(v, event);
        return false;
    }
}
