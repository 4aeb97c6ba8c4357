/*
 * Supplies AMap with the inner content of a marker's info window, while the map keeps its default
 * frame because getInfoWindow returns null. A single inflated view is reused for every marker.
 * Each marker's snippet must hold LocInfo JSON, from which the user name, date and address are
 * shown. The last marker rendered is remembered for getMarker.
 */
package com.zenratix.dwzs2.QD;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.dwzs.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.google.gson.Gson;

public class MyInfoWindowAdapter implements AMap.InfoWindowAdapter {
    private View infoWindow = null;
    private Marker lastMarker;
    private Context context;

    public MyInfoWindowAdapter(Context context)
    {
        this.context=context;
    }

    public Marker getMarker() {
        return lastMarker;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Inflated only on first use and then refilled for every later marker.
        if (infoWindow == null) {
            infoWindow = LayoutInflater.from(context).inflate(R.layout.custom_info_window, null);
        }
        // Remembered so getMarker can return the marker whose window was built most recently.
        lastMarker = marker;
        TextView txt = (TextView) infoWindow.findViewById(R.id.txt);
        TextView name_txt = (TextView) infoWindow.findViewById(R.id.name_txt);
        TextView code_txt = (TextView) infoWindow.findViewById(R.id.code_txt);
        Gson gson=new Gson();
        LocInfo info=gson.fromJson(marker.getSnippet(), LocInfo.class);
        // Names longer than two characters show only their last two: a five-character name shows
        // the characters at indexes 3 and 4.
        if(info.getUserName().length()>2)
        {
            txt.setText(info.getUserName().substring(info.getUserName().length()-2,info.getUserName().length()));
        }else
        {
            txt.setText(info.getUserName());
        }
        // name_txt shows the location date and code_txt shows the address, whatever their ids
        // suggest.
        name_txt.setText(info.getLocDate());
        code_txt.setText(info.getLocAddress());
        return infoWindow;
    }


    /**
     * 自定义infowinfow窗口
     */
    public void render(Marker marker, View view) {

    }
}
