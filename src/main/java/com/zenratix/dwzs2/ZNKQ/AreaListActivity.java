/*
 * Shows the fixed attendance areas held in the shared application object as a list, and opens
 * AreaActivity for the tapped area. onCreate sets the layout and theme and caches the application
 * object. It then adds the title fragment and finally builds the list, which reads the areas from
 * that cached object. The tapped area travels to AreaActivity as a serialized extra.
 */
package com.zenratix.dwzs2.ZNKQ;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dwzs.R;

import com.zenratix.dwzs2.Settings.AreaInf;
import com.zenratix.dwzs2.UtilAll.BaseActivity;
import com.zenratix.dwzs2.UtilAll.MainUtil;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.UtilAll.TitleFragment;

import java.util.ArrayList;

public class AreaListActivity extends BaseActivity {
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private TitleFragment titleFragment;
    private String[] titleright_txt = new String[]{"更多"};
    private ListView lv;
    private MyApplication myApplication;
    private AreaListAdapter adapter;
    private ArrayList<AreaInf> areaInfs;

    private void initTitle() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // The title fragment is placed into the R.id.fragment container and committed at once,
        // with "更多" as its right-hand text.
        titleFragment = TitleFragment.newInstance("固定考勤区域", false, titleright_txt);
        fragmentTransaction.add(R.id.fragment, titleFragment);
        fragmentTransaction.commit();
    }
    //其他 点击
    private View.OnClickListener OtherTxtListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_list);
        MainUtil.setTheme(this);
        myApplication = (MyApplication) getApplication();

        initTitle();
        // setListview reads myApplication.areaInfs, so it must run after myApplication is assigned
        // above.
        setListview();
    }

    private void setListview() {
        lv=findViewById(R.id.lv);
        // With an empty list no adapter and no click handler are set, so the screen shows an empty
        // list.
        if(myApplication.areaInfs.size()>0){
            adapter=new AreaListAdapter(AreaListActivity.this,myApplication.areaInfs);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the same list object the adapter was given, so the
                    // tapped row and the item fetched here match while that list is unchanged.
                    AreaInf areaInf = myApplication.areaInfs.get(position);
                    Intent intent = new Intent(AreaListActivity.this, AreaActivity.class);
                    Bundle bundle = new Bundle();
                    // The area is stored in a Bundle under "areaInf", and that bundle is stored as
                    // extra "a". The receiving screen must read both keys, and AreaInf must be
                    // Serializable for putSerializable to accept it.
                    bundle.putSerializable("areaInf", areaInf);
                    intent.putExtra("a", bundle);
                    startActivity(intent);
                }
            });
        }

    }

}
