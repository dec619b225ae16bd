package com.miletro.poetry.utils;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Environment;

import com.miletro.poetry.R;
import com.miletro.poetry.application.MyApplication;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helpers shared by the screens: the task executor, unit and time conversion, theme images,
 * image folders and fonts.
 */
public class MethodUtil {

    private static ExecutorService executor;

    /**
     * The one pool on which the screens run their AsyncTasks, so that loads do not wait for each
     * other on AsyncTask's serial executor.
     */
    public static synchronized ExecutorService getMyExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    /**
     * Cancels a task that has not finished yet; null and finished tasks are left alone.
     */
    public static void cancelAsyncTask(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    public static int dp2px(float dp) {
        float density = MyApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Milliseconds as "mm:ss", e.g. 65000 gives "01:05".
     */
    public static String convertToMin(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The round theme picture for a theme id, chosen from the theme's name as
     * UIUtils.getTopicBackgroudImage chooses the background.
     */
    public static int getTopicHeadImage(int themeId) {
        String tag = MyApplication.getInstance().getThemeTagMap().get(themeId + "");
        if (tag == null || tag.equals("风")) {
            return R.mipmap.theme_wind;
        } else if (tag.equals("花")) {
            return R.mipmap.theme_flower;
        } else if (tag.equals("雨")) {
            return R.mipmap.theme_rain;
        } else if (tag.equals("月")) {
            return R.mipmap.theme_moon;
        } else if (tag.startsWith("春")) {
            return R.mipmap.theme_spring;
        } else if (tag.equals("夏")) {
            return R.mipmap.theme_summer;
        } else if (tag.equals("秋")) {
            return R.mipmap.theme_autumn;
        } else if (tag.equals("冬")) {
            return R.mipmap.theme_winter;
        } else if (tag.equals("童趣")) {
            return R.mipmap.theme_childlike;
        } else if (tag.startsWith("哲理")) {
            return R.mipmap.theme_zl;
        } else if (tag.equals("咏志")) {
            return R.mipmap.theme_yz;
        } else if (tag.equals("英雄")) {
            return R.mipmap.theme_hero;
        } else if (tag.equals("田园")) {
            return R.mipmap.theme_rural;
        } else if (tag.startsWith("诗景")) {
            return R.mipmap.theme_poetry;
        } else if (tag.equals("柳")) {
            return R.mipmap.theme_willow;
        } else if (tag.equals("离别")) {
            return R.mipmap.theme_leave;
        } else if (tag.equals("夸张")) {
            return R.mipmap.theme_kz;
        } else if (tag.equals("节令")) {
            return R.mipmap.theme_jl;
        } else if (tag.equals("故事")) {
            return R.mipmap.theme_story;
        } else if (tag.startsWith("道理")) {
            return R.mipmap.theme_dl;
        } else if (tag.equals("愁绪")) {
            return R.mipmap.theme_cx;
        } else if (tag.equals("边塞")) {
            return R.mipmap.theme_bs;
        } else if (tag.equals("爱国")) {
            return R.mipmap.theme_ag;
        }
        // 未匹配的主题使用思乡图片
        return R.mipmap.theme_homesick;
    }

    /**
     * Where picked pictures are kept.
     */
    public static File getImageFolder() {
        return folder(MyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    /**
     * Where cut-down pictures are written before they are uploaded.
     */
    public static File getImageCacheFolder() {
        return folder(new File(MyApplication.getInstance().getExternalCacheDir(), "crop"));
    }

    private static File folder(File dir) {
        dir.mkdirs();
        return dir;
    }

    /**
     * The three fonts are made once from the system's default family and kept in MyApplication.
     */
    public static Typeface getFontSTBlack() {
        MyApplication app = MyApplication.getInstance();
        if (app.getSTBlackFont() == null) {
            app.setSTBlackFont(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        }
        return app.getSTBlackFont();
    }

    public static Typeface getFontSTBold() {
        MyApplication app = MyApplication.getInstance();
        if (app.getSTBoldFont() == null) {
            app.setSTBoldFont(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        }
        return app.getSTBoldFont();
    }

    public static Typeface getFontSTRegular() {
        MyApplication app = MyApplication.getInstance();
        if (app.getSTRegularFont() == null) {
            app.setSTRegularFont(Typeface.DEFAULT);
        }
        return app.getSTRegularFont();
    }
}
