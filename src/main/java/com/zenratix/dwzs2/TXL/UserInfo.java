/*
 * Holds one contact's name, long number and short number, and supplies the letter an alphabetical
 * index bar groups the contact under. getTarget takes the first character of Name: a Chinese
 * character becomes the first letter of its pinyin, a Latin letter becomes upper case, and
 * anything else becomes "#".
 */
package com.zenratix.dwzs2.TXL;

import com.github.promeg.pinyinhelper.Pinyin;
import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.io.Serializable;

public class UserInfo extends BaseIndexPinyinBean implements Serializable{
    public String Name;
    public String LongTel;
    public String ShortTel;

    public UserInfo() {
    }



    @Override
    public String getTarget() {
        // 从 名字中 取出 拼音
        String firstChar = this.Name.substring(0, 1);
        char c = firstChar.charAt(0);
        String pinyinName;
        if (Pinyin.isChinese(c)) {
            // Keeps only the first letter of the pinyin the library returns for c.
            pinyinName = Pinyin.toPinyin(c).substring(0, 1);
        } else {// 再次判断
            pinyinName = firstChar.toUpperCase();
            // The check string lists both cases; e.g. "alice" gives "A" and "3rd" gives "#".
            if (!"QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm".contains(pinyinName)) {
                pinyinName = "#";
            }
        }
        return pinyinName;
    }
    public UserInfo(String name, String longTel, String shortTel) {
        this.Name = name;
        this.LongTel = longTel;
        this.ShortTel = shortTel;
    }


    public String getLongTel() {
        return LongTel;
    }

    public String getName() {
        return Name;
    }

    public String getShortTel() {
        return ShortTel;
    }

    public void setLongTel(String longTel) {
        LongTel = longTel;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setShortTel(String shortTel) {
        ShortTel = shortTel;
    }
}
