// Stand-in for AMap's InputtipsQuery: the typed text and the city of an Inputtips request.
package com.amap.api.services.help;

public class InputtipsQuery {
    final String keyword;
    final String city;
    boolean cityLimit;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }

    /** true：只给出该城市的提示 */
    public void setCityLimit(boolean cityLimit) {
        this.cityLimit = cityLimit;
    }
}
