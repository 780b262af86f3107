/*
 * Keeps one boolean flag in the app-private SharedPreferences file SpeechData: put writes it, get
 * reads it, and delete removes the key, so get falls back to false as it does when nothing was
 * ever stored. Writes use apply, which saves to disk in the background while reads in the same
 * process see the new value at once.
 */
package com.m2m.health.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MyStore {
    private static final String XML_NAME ="SpeechData";//保存的xml文件名称
    private static final String XML_MODE_NAME ="SpeechModeName";//保存的键名

    /*
    * 向xml文件写入数据
    *第一个参数：上下文，
    * 第二个参数：要保存的值
    * */
    public static void put(Context context,boolean value ){
        SharedPreferences.Editor editor=context.getSharedPreferences(XML_NAME,Context.MODE_PRIVATE).edit();//获取xml文件的编辑器
        editor.putBoolean(XML_MODE_NAME,value);
        editor.apply();//提交
    }

    /*
    * 读取xml文件中保存的值
    * 第一个参数：上下文，
    *
    * */
    public static boolean get(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(XML_MODE_NAME,false);//默认值为false
    }

    /*
    * 清除xml文件中保存的值
    *第一个参数：上下文，
    * */
    public static void delete(Context context) {
        SharedPreferences.Editor editor=context.getSharedPreferences(XML_NAME,Context.MODE_PRIVATE).edit();//获取xml文件的编辑器
        editor.remove(XML_MODE_NAME);//删除key键的值，也可以通过*.clear()；清空所有
        editor.apply();
    }

}
