/*
 * Shows one work log in detail. onCreate sets the layout, adds the title fragment and looks up the
 * views. onStart then reads the log as JSON from the "RecordInfo" intent extra, parses it with the
 * application's Gson and fills the text fields through setText. When the log has a photo array,
 * initPhoto lists the photos in a four-column grid. Because parsing happens in onStart, the screen
 * is filled again each time it becomes visible.
 */
package com.zenratix.dwzs2.GZRZ;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dwzs.R;

import com.zenratix.dwzs2.UtilAll.BaseActivity;
import com.zenratix.dwzs2.UtilAll.MainUtil;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.UtilAll.TitleFragment;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;

import java.util.ArrayList;
import java.util.List;

public class RZDetialActivity extends BaseActivity {
    private MyApplication myApplication;
    //title相关
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private TitleFragment titleFragment;
    //视图
    private RecordInfo recordInfo;

    private NineGridView nineGridView;
    private LinearLayout phonenum_ll;
    private RecyclerView rvResultPhoto;//照片列表
    private LoadPhotoAdapter photoAdapter; //照片列表适配器
    private TextView name_txt, time_txt, address_txt, message_txt;

    private String[] titleright_txt = new String[]{"更多"};
    /**
     * Placeholder photo list until onStart replaces it with the parsed record's array, which may
     * be null.
     */
    private String[] photoarr = new String[]{""};

    private View.OnClickListener OtherTxtListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Adds the title fragment to the R.id.fragment container. It must run in onCreate, before
     * onStart registers OtherTxtListener on titleFragment.
     */
    private void initTitle() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        titleFragment = TitleFragment.newInstance("日志详情", false, titleright_txt);
        fragmentTransaction.add(R.id.fragment, titleFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rzdetial);
        MainUtil.setTheme(this);
        myApplication = (MyApplication) getApplication();
        initTitle();
        initViews();
    }

    /**
     * 日志内容的图片
     */
    private List<String> path = new ArrayList<String>();//照片展示 图片路径列表
    /**
     * Builds path from photoarr, prefixing each entry with the application's Base string, and
     * binds it to a four-column vertical grid; six photos give one full row of four and a second
     * row of two.
     */
    private void initPhoto() {
        // Cleared first because onStart can run many times; without it, each return to the screen
        // would append the same photos again.
        path.clear();
        //九宫格
        ArrayList<ImageInfo> imageInfo = new ArrayList<>();
        //如果图片为空不显示图片
        if (photoarr != null) {
            for (String s : photoarr) {
                path.add(myApplication.Base + s);
                ImageInfo info = new ImageInfo();
                info.setThumbnailUrl(myApplication.Base + s);
                info.setBigImageUrl(myApplication.Base + s);
                info.setImageViewHeight(100);
                info.setImageViewWidth(100);
                imageInfo.add(info);
            }
        }

        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rvResultPhoto.setLayoutManager(layoutManager);
        photoAdapter = new LoadPhotoAdapter(this,path);
        rvResultPhoto.setAdapter(photoAdapter);

    }
    private void initViews() {
        nineGridView = findViewById(R.id.nineGridView);
        phonenum_ll = findViewById(R.id.phonenum_ll);
        rvResultPhoto = findViewById(R.id.rvResultPhoto);
        name_txt = findViewById(R.id.name_txt);
        time_txt = findViewById(R.id.time_txt);
        address_txt = findViewById(R.id.address_txt);
        message_txt = findViewById(R.id.message_txt);
    }

    /**
     * Copies the record's fields into the text views and shows the photo count row only when
     * PhotoNum parses to a positive number.
     */
    private void setText() {
        name_txt.setText(recordInfo.getUserName() + "");
        time_txt.setText(recordInfo.getLogDate() + "");
        address_txt.setText(recordInfo.getLogLoc() + "");
        message_txt.setText(recordInfo.getLogContent() + "");

        // Empty PhotoNum is checked first so parseInt never sees an empty string; any other
        // non-numeric value makes parseInt throw NumberFormatException. INVISIBLE hides the row
        // but keeps its space in the layout.
        if (recordInfo.getPhotoNum().equals("")) {
            phonenum_ll.setVisibility(View.INVISIBLE);;
        } else if (Integer.parseInt(recordInfo.getPhotoNum()) > 0){
            phonenum_ll.setVisibility(View.VISIBLE);
        } else {
            phonenum_ll.setVisibility(View.INVISIBLE);
        }

    }


    @Override
    protected void onStart() {
        super.onStart();
        titleFragment.setOtherTxtListener(OtherTxtListener);

        // The extra holds the JSON that RecordAdapter writes when a list row is tapped.
        Intent intent = this.getIntent();
        String recordInfos = "" + intent.getStringExtra("RecordInfo");
        Log.e("recordInfos", recordInfos + "");
        recordInfo = myApplication.mGson.fromJson(recordInfos, RecordInfo.class);
        Log.e("recordInfos", recordInfo.getUserName() + "");

        // photoarr must be set before initPhoto reads it. A record whose JSON had no PhotoArr
        // leaves it null, and the grid is then not set up.
        photoarr = recordInfo.getPhotoArr();
        setText();
        //如果图片为空不显示图片
        if (photoarr != null){
            initPhoto();
        }
    }
}
