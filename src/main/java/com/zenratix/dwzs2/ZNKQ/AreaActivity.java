/*
 * Shows one saved attendance area on an AMap. onCreate prepares the map and a title bar whose
 * right-hand text is "更多". Each onStart then reads an AreaInf from the Intent's bundle "a", draws
 * its four corners as an outline and passes the corners to MainUtil.SeeAllMap. The title becomes
 * the area name followed by "区域". The click, touch and title-action handlers are present but do
 * nothing.
 */
package com.zenratix.dwzs2.ZNKQ;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dwzs.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolygonOptions;
import com.zenratix.dwzs2.Settings.AreaInf;
import com.zenratix.dwzs2.UtilAll.BaseActivity;
import com.zenratix.dwzs2.UtilAll.ButtonUtil;
import com.zenratix.dwzs2.UtilAll.MainUtil;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.UtilAll.TitleFragment;

import java.util.ArrayList;

/**
 * 地图和单条区域
 */

public class AreaActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener {
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private TitleFragment titleFragment;
    private String[] titleright_txt = {"更多"};

    private MyApplication myApplication;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area);
        MainUtil.setTheme(this);
        myApplication = (MyApplication) getApplication();
        mMapView = (MapView) findViewById(R.id.map);
        // Must come before setaMap, which calls getMap on this view.
        mMapView.onCreate(savedInstanceState);
        initTitle();
        initViews();
        setlistener();
        setaMap();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在activity执行onDestroy时执行mMapView.onDestroy(),实现地图生命周期管理
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mMapView.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mMapView.onPause();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
    }

    private void initTitle() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // The empty title is replaced in onStart with the area's name.
        titleFragment = TitleFragment.newInstance("", false, titleright_txt);
        fragmentTransaction.add(R.id.fragment, titleFragment);
        fragmentTransaction.commit();
    }

    private void initViews() {

    }

    private void setlistener() {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ButtonUtil.Touch(v, event);
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


        }
    }
    private MapView mMapView = null;
    private AMap aMap;

    private void setaMap() {
        // Fetched once; setPolygon in onStart relies on this having run in onCreate.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
    }

    private void setPolygon(AreaInf areaInf) {
        // Each coordinate string goes through Double.parseDouble, so an empty or non-numeric value
        // throws NumberFormatException. Points 1 to 4 are used in the same order that
        // AddAreaActivity uploads them.
        LatLng latLng1 = new LatLng(Double.parseDouble(areaInf.getLat1()), Double.parseDouble(areaInf.getLong1()));
        LatLng latLng2 = new LatLng(Double.parseDouble(areaInf.getLat2()), Double.parseDouble(areaInf.getLong2()));
        LatLng latLng3 = new LatLng(Double.parseDouble(areaInf.getLat3()), Double.parseDouble(areaInf.getLong3()));
        LatLng latLng4 = new LatLng(Double.parseDouble(areaInf.getLat4()), Double.parseDouble(areaInf.getLong4()));
        ArrayList<LatLng> list =new ArrayList<>();
        list.add(latLng1);
        list.add(latLng2);
        list.add(latLng3);
        list.add(latLng4);
        PolygonOptions polygonOption = new PolygonOptions();
        polygonOption.add(latLng1, latLng2, latLng3, latLng4);
        // Same style as the drawing screen: a 6-pixel blue outline with a fully transparent fill.
        polygonOption.strokeWidth(6).strokeColor(Color.parseColor("#4799E8")).fillColor(Color.argb(0, 0, 0, 0));
        aMap.addPolygon(polygonOption);
        // The same four points, collected in a list, are handed to MainUtil.SeeAllMap with the
        // map.
        MainUtil.SeeAllMap(aMap, list);

    }

    /**更多*/
    private View.OnClickListener OtherTxtListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Expects the Intent to carry a bundle under "a" holding an AreaInf under "areaInf";
        // without them, this line or the next ones throw a NullPointerException. onStart runs
        // after onCreate, so aMap and titleFragment are ready.
        Bundle bundle =getIntent().getBundleExtra("a");
        AreaInf areaInf= (AreaInf) bundle.getSerializable("areaInf");
        setPolygon(areaInf);
        titleFragment.setTitleTxt(areaInf.getName()+"区域");
        titleFragment.setOtherTxtListener(OtherTxtListener);
    }
}
