/*
 * Lets the user search places in one city through the AMap search services and returns the chosen
 * place's coordinates. Every edit of search_edt starts an asynchronous keyword POI search;
 * onPoiSearched puts the results in the list and sets type to "1", while onGetInputtips shows
 * input tips and sets type to "0". A tapped row is read from the adapter that type names, and its
 * latitude and longitude go back as string extras la and lon with result code 100 before the
 * activity finishes.
 */
package com.zenratix.dwzs2.ZNKQ;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dwzs.R;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zenratix.dwzs2.UtilAll.BaseActivity;
import com.zenratix.dwzs2.UtilAll.MainUtil;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.UtilAll.TitleFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchMapActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener,
        Inputtips.InputtipsListener {

    private TitleFragment titleFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private String[] titleright_txt = {""};

    private PoiSearch poiSearch;
    private PoiSearch.Query query;
    private EditText search_edt;
    /**
     * Filled from the city extra in onCreate; if the extra is absent the concatenation stores the
     * text null.
     */
    private String city = "";

    /**
     * Says which adapter the list shows, "0" for tips and "1" for POIs; the click handler relies
     * on it to read the matching list.
     */
    private String type = "0";
    private ListView lv;
    private SearchMapTipAdapter tipAdapter;
    private SearchMapPoiAdapter poiAdapter;
    private MyApplication myApplication;

    private void initTitle() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        titleFragment = TitleFragment.newInstance("搜索", false, titleright_txt);
        fragmentTransaction.add(R.id.fragment, titleFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_map);
        // This no-argument setIntent is the class's own method, an overload rather than an
        // override of Activity.setIntent(Intent); it runs before any listener is set, so city is
        // ready for the first query.
        setIntent();
        myApplication = (MyApplication) getApplication();
        MainUtil.setTheme(this);
        initTitle();
        initViews();
        setlisteners();
    }

    private void initViews() {
        lv = findViewById(R.id.lv);
        search_edt = findViewById(R.id.search_edt);
    }

    private void setlisteners() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (type.equals("0")) {
                    List<Tip> list = new ArrayList<>();
                    list.addAll(tipAdapter.getDatas());
                    setPoiSearch(list.get(position).getName());
                    Intent intent = new Intent();
                    // Coordinates go out as text, so a latitude of 31.5 arrives as the string
                    // 31.5.
                    intent.putExtra("la", "" + list.get(position).getPoint().getLatitude());
                    intent.putExtra("lon", "" + list.get(position).getPoint().getLongitude());
                    setResult(100, intent);
                    finish();
                } else if (type.equals("1")) {
                    List<PoiItem> list = new ArrayList<>();
                    list.addAll(poiAdapter.getDatas());
                    Intent intent = new Intent();
                    intent.putExtra("la", "" + list.get(position).getLatLonPoint().getLatitude());
                    intent.putExtra("lon", "" + list.get(position).getLatLonPoint().getLongitude());
                    setResult(100, intent);
                    finish();
                }
            }
        });

        search_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit starts a new search; earlier requests may still answer, and whichever
                // callback arrives last sets the list.
                setPoiSearch(s.toString());
            }
        });
    }

    private void setIntent() {
        city = "" + getIntent().getStringExtra("city");
    }

    //关键字检索
    private void setPoiSearch(String key) {
        // Empty text starts no search, so the list keeps its last results. Each call builds a new
        // query for the keyword in city with no category, 30 results on page 1, and the answer
        // arrives in onPoiSearched.
        if (!key.equals("")) {
            query = new PoiSearch.Query(key, "", city);
            query.setPageSize(30);
            query.setPageNum(1);
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        }
    }

    //输入提示
    private void setInputtipsQuery(String newText) {
        InputtipsQuery inputquery = new InputtipsQuery(newText, city);
        // Limits tips to city; the answer arrives in onGetInputtips.
        inputquery.setCityLimit(true);

        Inputtips inputTips = new Inputtips(this, inputquery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // 1000 is the search's success code; a failed search brings no result and the list stays.
        if (rcode != 1000) {
            return;
        }
        // type changes before the adapter swap so any click after it reads the POI list.
        type = "1";
        poiAdapter = new SearchMapPoiAdapter(SearchMapActivity.this, result.getPois());
        lv.setAdapter(poiAdapter);
    }

    /**
     * Left empty: only keyword searches are started here, not single-item lookups.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rcode) {
        if (rcode != 1000) {
            return;
        }
        type = "0";
        tipAdapter = new SearchMapTipAdapter(SearchMapActivity.this, tipList);
        lv.setAdapter(tipAdapter);
    }
}
