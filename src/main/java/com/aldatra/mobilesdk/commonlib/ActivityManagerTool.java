package com.aldatra.mobilesdk.commonlib;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity管理类
 */
public class ActivityManagerTool{

    private static ActivityManagerTool mInstance;
    /**
     * Static, so entries are shared across the process. An entry is removed when the tool
     * finishes its activity.
     */
    private static Map<String, Activity> mActivityMap;

    public static ActivityManagerTool getInstance(){
        synchronized(ActivityManagerTool.class){
            if(mInstance == null){
                mInstance = new ActivityManagerTool();
            }
            return mInstance;
        }
    }

    /**
     * 添加至管理列表
     *
     * @param activityName 	activity名称
     * @param activity 		activity实例
     */
    public void addActivity(String activityName, Activity activity){
        if(mActivityMap == null){
            mActivityMap = new HashMap<String, Activity>();
        }
        // A second activity under the same name replaces the first, which is then no longer
        // tracked.
        mActivityMap.put(activityName, activity);
    }

    /**
     * 关闭一个指定Activity
     *
     * @param activityName activity名称
     */
    public void finishActivity(String activityName){
        if(mActivityMap == null){
            return;
        }
        Activity activity = mActivityMap.remove(activityName);
        if(activity != null){
            activity.finish();
        }
    }

    /**
     * 关闭所有Activity
     */
    public void clearActivity(){
        if(mActivityMap == null){
            return;
        }
        // Finishes every tracked activity, then empties the map.
        for(String key : mActivityMap.keySet()){
            Activity activity = mActivityMap.get(key);
            if(activity != null){
                activity.finish();
            }
        }
        mActivityMap.clear();
    }

}
