// Stand-in for AMap's place search service: the places of places.txt (a resource beside this
// class), found by keyword. Used by PoiSearch and Inputtips.
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlaceList {
    // 每项：名称、地址、城市、纬度、经度
    private static List<String[]> places;

    /**
     * 名称或地址含关键字(不分大小写)的地点。city 非空时该城市的排在前面；cityLimit 时只要该城市的。
     */
    public static List<PoiItem> search(String keyword, String city, boolean cityLimit) {
        List<PoiItem> inCity = new ArrayList<>();
        List<PoiItem> others = new ArrayList<>();
        String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty()) {
            return inCity;
        }
        for (String[] place : places()) {
            if (!place[0].toLowerCase(Locale.ROOT).contains(key) && !place[1].toLowerCase(Locale.ROOT).contains(key)) {
                continue;
            }
            PoiItem item = new PoiItem(place[0], new LatLonPoint(Double.parseDouble(place[3]), Double.parseDouble(place[4])));
            if (sameCity(place[2], city)) {
                inCity.add(item);
            } else if (!cityLimit || city == null || city.isEmpty()) {
                others.add(item);
            }
        }
        inCity.addAll(others);
        return inCity;
    }

    private static boolean sameCity(String placeCity, String city) {
        return city != null && !city.isEmpty() && (placeCity.startsWith(city) || city.startsWith(placeCity));
    }

    private static synchronized List<String[]> places() {
        if (places == null) {
            List<String[]> list = new ArrayList<>();
            try (InputStream in = PlaceList.class.getResourceAsStream("places.txt")) {
                if (in == null) {
                    throw new IllegalStateException("places.txt is missing from the class path");
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.trim().isEmpty() && !line.startsWith("#")) {
                        list.add(line.split("\t"));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            places = list;
        }
        return places;
    }
}
