/*
 * Base class for the app's activities. In onCreate it sets up slide transitions and the status and
 * navigation bar colours. It also gives subclasses lazy access to a shared title bar (title text
 * and finish button) and keeps a PreferenceUtil for them. Tasks built on its inner BaseAsyncTask
 * add themselves to asyncTasks when constructed and leave it in onPostExecute; onDestroy passes
 * each one still listed to MethodUtil.cancelAsyncTask. Resume and pause are reported to the
 * analytics agent.
 */
package com.miletro.poetry.activity.superclass;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.miletro.poetry.R;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.utils.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AppBaseActivity extends AppCompatActivity{
    /**
     * Tasks created through BaseAsyncTask whose onPostExecute has not run yet.
     */
    private List<AsyncTask<?,?,?>> asyncTasks=new ArrayList<>();
    private ImageButton finishBtn;
    private TextView titleView;
    protected PreferenceUtil preferenceUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate and the subclass's setContentView. New screens slide in from the end
        // edge, and the screen being left slides out toward the start edge.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            Slide exit = new Slide();
            exit.setSlideEdge(Gravity.START);
            Slide enter = new Slide();
            enter.setSlideEdge(Gravity.END);
            getWindow().setEnterTransition(enter);
            getWindow().setReturnTransition(enter);
            getWindow().setExitTransition(exit);
            getWindow().setReenterTransition(exit);
        }

        super.onCreate(savedInstanceState);
        // Subclass tasks read the auth token from this object, so it must exist before they start
        // a task.
        preferenceUtil=new PreferenceUtil(this);
        getWindow().setBackgroundDrawableResource(R.mipmap.main_bg);
        // On M and later the status bar is fully transparent with dark icons. #50000000 is black
        // at alpha 0x50, which gives a partly see-through bar.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.parseColor("#50000000"));
        }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#50000000"));
            getWindow().setNavigationBarColor(Color.parseColor("#50000000"));
        }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            // 透明状态栏
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
    }

    /**
     * Both getters look the views up on first use. They return null until the subclass has called
     * setContentView with a layout that holds imgbtn_finish and txt_title, and they retry the
     * lookup on each call while the field is null.
     */
    public ImageButton getFinishBtn(){
        if(finishBtn==null){
            loadBaseTitle();
        }
        return finishBtn;
    }

    public TextView getTitleView(){
        if(titleView==null){
            loadBaseTitle();
        }
        return titleView;
    }

    protected void setTitleText(String title){
        if(getTitleView()!=null){
            getTitleView().setText(title);
            getTitleView().setTypeface(MethodUtil.getFontSTBlack());
        }
    }

    /**
     * Wires the finish button only when both views are found. The button then closes the activity
     * with its return transition.
     */
    private boolean loadBaseTitle(){
        finishBtn=(ImageButton)findViewById(R.id.imgbtn_finish);
        titleView=(TextView) findViewById(R.id.txt_title);
        if(finishBtn!=null&&titleView!=null){
            finishBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    supportFinishAfterTransition();
                }
            });
            return true;
        }else{
            return false;
        }
    }

    /**
     * An inner class so that each task can reach the activity's asyncTasks list. Subclasses must
     * call super.onPostExecute to be removed from that list.
     */
    public class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params,Progress,Result>{

        public BaseAsyncTask(Context context)
        {
            asyncTasks.add(this);
        }

        protected Result doInBackground(Params[] params)
        {
            return null;
        }
        protected void onPostExecute(Result result){
            asyncTasks.remove(this);
            super.onPostExecute(result);
        }

    }

    @Override
    protected void onDestroy() {
        // Tasks still listed here have not reached onPostExecute.
        for(int i=0;i<asyncTasks.size();i++){
            MethodUtil.cancelAsyncTask(asyncTasks.get(i));
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
