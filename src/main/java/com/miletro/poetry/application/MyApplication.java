/*
 * Application object created once per process. onCreate stores the instance in a static field,
 * binds a Handler to the main looper, creates the shared PreferenceUtil and starts the image, map
 * and analytics libraries. The same object then acts as an in-memory cache that other code reaches
 * through getInstance(): the logged-in user's info, three typefaces, the theme list with its
 * id-to-name map, and school, grade and class lists. None of this state is persisted, and the
 * static getters return null until onCreate has run.
 */
package com.miletro.poetry.application;

import android.graphics.Typeface;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.miletro.poetry.entity.ClassListResult;
import com.miletro.poetry.entity.GradeListResult;
import com.miletro.poetry.entity.MyInfoResult;
import com.miletro.poetry.entity.SchoolListResult;
import com.miletro.poetry.entity.ThemeListResult;
import com.miletro.poetry.utils.PreferenceUtil;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends MultiDexApplication {
    /**
     * Set in onCreate and read through getInstance() from code that has no Context at hand.
     */
    private static MyApplication instance;

    /**
     * Built on the main looper, so anything posted through it runs on the UI thread.
     */
    public static volatile Handler applicationHandler = null;

    private static PreferenceUtil preferenceUtil;

    private MyInfoResult.MyInfo myInfo;

    //得到当前的所有主题
    private List<ThemeListResult.ThemeItem> allThemes = new ArrayList<>();
    /**
     * Theme id to theme name, rebuilt by setAllThemes; setThemeTagMap replaces it without touching
     * allThemes.
     */
    private Map<String, String> themeTagMap = new HashMap<>();

    //当前可选中的所有学校
    private List<SchoolListResult.School> allSchool = new ArrayList<>();
    /**
     * Grade lists keyed by school id; a school that was never added has no entry.
     */
    private Map<String, List<GradeListResult.Grade>> allGrade = new HashMap<>();
    /**
     * Class lists keyed by "schoolId-gradeId": school "12" with grade "3" gives "12-3".
     */
    private Map<String, List<ClassListResult.Class>> allClass = new HashMap<>();

    public static MyApplication getInstance() {
        return MyApplication.instance;
    }

    public static PreferenceUtil getPreferenceUtil() {
        return MyApplication.preferenceUtil;
    }

    public MyInfoResult.MyInfo getMyInfo()
    {
        return this.myInfo;
    }

    private Typeface STBlackFont;
    private Typeface STBoldFont;
    private Typeface STRegularFont;

    public Typeface getSTBlackFont() {
        return STBlackFont;
    }

    public void setSTBlackFont(Typeface STBlackFont) {
        this.STBlackFont = STBlackFont;
    }

    public Typeface getSTBoldFont() {
        return STBoldFont;
    }

    public void setSTBoldFont(Typeface STBoldFont) {
        this.STBoldFont = STBoldFont;
    }

    public Typeface getSTRegularFont() {
        return STRegularFont;
    }

    public void setSTRegularFont(Typeface STRegularFont) {
        this.STRegularFont = STRegularFont;
    }

    public void setMyInfo(MyInfoResult.MyInfo info)
    {
        this.myInfo = info;
    }

    public List<ThemeListResult.ThemeItem> getAllThemes() {
        return allThemes;
    }

    /**
     * Keeps the given list and rebuilds themeTagMap from it; if two items share a theme id, the
     * later item's name wins.
     */
    public void setAllThemes(List<ThemeListResult.ThemeItem> allThemes) {
        this.allThemes = allThemes;
        this.themeTagMap = new HashMap<>();
        for(ThemeListResult.ThemeItem item : allThemes)
        {
            themeTagMap.put(item.getThemeId(), item.getThemeName());
        }
    }

    public Map<String, String> getThemeTagMap() {
        return themeTagMap;
    }

    public void setThemeTagMap(Map<String, String> themeTagMap) {
        this.themeTagMap = themeTagMap;
    }

    public List<SchoolListResult.School> getAllSchool() {
        return allSchool;
    }

    public void setAllSchool(List<SchoolListResult.School> allSchool) {
        this.allSchool = allSchool;
    }

    public List<GradeListResult.Grade> getGrades(String schoolId)
    {
        // Returns null when no grades were added for this school, so a cache miss differs from an
        // empty list.
        return this.allGrade.get(schoolId);
    }

    public void addGrade(String schoolId, List<GradeListResult.Grade> grades)
    {
        this.allGrade.put(schoolId, grades);
    }

    public List<ClassListResult.Class> getClasses(String schoolId, String gradeId)
    {
        return this.allClass.get(schoolId + "-" + gradeId);
    }

    public void addClass(String schoolId, String gradeId, List<ClassListResult.Class> classes)
    {
        this.allClass.put(schoolId + "-" + gradeId, classes);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so the handler, the PreferenceUtil below and any later getInstance() call
        // all see this object.
        instance = this;
        applicationHandler = new Handler(instance.getMainLooper());
        preferenceUtil = new PreferenceUtil(instance);
        Fresco.initialize(this);
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(instance);

        //初始化组件化基础库
        UMConfigure.init(this, "YOUR_UMENG_APPKEY"
                , "XT", UMConfigure.DEVICE_TYPE_PHONE,"");
    }
}
