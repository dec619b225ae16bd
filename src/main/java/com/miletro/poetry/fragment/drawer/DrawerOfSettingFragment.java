/*
 * Builds the drawer's settings screen. It fills the avatar, name, school, class and notification
 * switch from the cached profile, and opens the change-password, about and login screens. Server
 * calls run as BaseAsyncTask subclasses on MethodUtil's executor, and views are touched only in
 * their onPostExecute. Changing the avatar is a chain: the gallery's crop callback starts
 * UpdateTask to fetch an upload token, its onPostExecute hands the cropped file to UploadManager,
 * and that upload's handler starts SaveAvatarTask to store the new URL. The fields updateTask,
 * saveAvatarTask and pDialog are shared along that chain, so each step can cancel its task or
 * replace the dialog of the step before.
 */
package com.miletro.poetry.fragment.drawer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultSubscriber;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;
import cn.finalteam.rxgalleryfinal.ui.fragment.MediaGridFragment;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.miletro.poetry.R;
import com.miletro.poetry.activity.drawer.AboutUSActivity;
import com.miletro.poetry.activity.drawer.ChangePWDActivity;
import com.miletro.poetry.activity.login.LoginActivity;
import com.miletro.poetry.application.MyApplication;
import com.miletro.poetry.entity.BaseResult;
import com.miletro.poetry.entity.CloseNoticeRequest;
import com.miletro.poetry.entity.QNRequest;
import com.miletro.poetry.entity.QNResult;
import com.miletro.poetry.entity.UploadHeadRequest;
import com.miletro.poetry.fragment.superclass.AppBaseFragment;
import com.miletro.poetry.net.Api;
import com.miletro.poetry.net.NetUtils;
import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.utils.ValidUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Class: DrawerOfSettingFragment
 * Description: 更多设置
 */

public class DrawerOfSettingFragment extends AppBaseFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * simpleLoading stays visible and mainView stays gone until LoadDataTask's onPostExecute swaps
     * them.
     */
    private View mainView, simpleLoading;
    private SimpleDraweeView headView;
    private Switch noticeSwitch;
    private TextView nameText, schoolText, classText;
    /**
     * Single dialog slot shared by every upload step. Each step dismisses whatever is in it before
     * putting up its own dialog, so at most one of these dialogs is showing.
     */
    private SweetAlertDialog pDialog;
    /**
     * Held so a progress dialog's cancel button can reach the task that is running. Each task sets
     * its field back to null in both onPostExecute and onCancelled.
     */
    private UpdateTask updateTask;
    private SaveAvatarTask saveAvatarTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_drawer_of_setting, container, false);
        simpleLoading = myView.findViewById(R.id.simple_loading_view);
        mainView = myView.findViewById(R.id.scroll_main);
        simpleLoading.setVisibility(View.VISIBLE);
        mainView.setVisibility(View.GONE);

        headView = (SimpleDraweeView) myView.findViewById(R.id.sdv_head);
        // The 1000 radius is overridden in effect by setRoundAsCircle below. The border is one
        // pixel of black at alpha 0x10, which is 16/255, about 6% opacity.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(1000f);
        roundingParams.setBorder(Color.parseColor("#10000000"), 1.0f);
        roundingParams.setRoundAsCircle(true);
        headView.getHierarchy().setRoundingParams(roundingParams);
        noticeSwitch = (Switch) myView.findViewById(R.id.sw_notification);
        TextView headTitleText = (TextView) myView.findViewById(R.id.txt_head_title);
        TextView nameTitleText = (TextView) myView.findViewById(R.id.txt_name_title);
        nameText = (TextView) myView.findViewById(R.id.txt_name);
        TextView schoolTitleText = (TextView) myView.findViewById(R.id.txt_school_title);
        schoolText = (TextView) myView.findViewById(R.id.txt_school);
        TextView classTitleText = (TextView) myView.findViewById(R.id.txt_class_title);
        classText = (TextView) myView.findViewById(R.id.txt_class);
        TextView changePwdText = (TextView) myView.findViewById(R.id.txt_change_pwd);
        TextView receiveMsgText = (TextView) myView.findViewById(R.id.txt_receive_new_msg);
        TextView aboutUsText = (TextView) myView.findViewById(R.id.txt_about_us);
        Button logoutButton = (Button) myView.findViewById(R.id.btn_logout);

        headTitleText.setTypeface(MethodUtil.getFontSTBlack());
        nameTitleText.setTypeface(MethodUtil.getFontSTBlack());
        nameText.setTypeface(MethodUtil.getFontSTBlack());
        schoolTitleText.setTypeface(MethodUtil.getFontSTBlack());
        schoolText.setTypeface(MethodUtil.getFontSTBlack());
        classTitleText.setTypeface(MethodUtil.getFontSTBlack());
        classText.setTypeface(MethodUtil.getFontSTBlack());
        changePwdText.setTypeface(MethodUtil.getFontSTBlack());
        receiveMsgText.setTypeface(MethodUtil.getFontSTBlack());
        aboutUsText.setTypeface(MethodUtil.getFontSTBlack());
        logoutButton.setTypeface(MethodUtil.getFontSTBlack());

        View headLayout = myView.findViewById(R.id.ll_head_view);
        View changePwdLayout = myView.findViewById(R.id.ll_change_pwd_view);
        View aboutUsLayout = myView.findViewById(R.id.ll_about_us_view);

        // The header row always opens the gallery, never the camera, because it passes false.
        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseHeadImage(false);
            }
        });
        changePwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pair list is empty, so the scene transition animates the activity change
                // with no shared elements. The same pattern is used for about-us and logout.
                List<Pair<View, String>> targetViews = new ArrayList<>();
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), targetViews.toArray(new Pair[targetViews.size()]));
                Intent intent = new Intent(getActivity(), ChangePWDActivity.class);
                startActivity(intent, options.toBundle());
            }
        });
        aboutUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Pair<View, String>> targetViews = new ArrayList<>();
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), targetViews.toArray(new Pair[targetViews.size()]));
                Intent intent = new Intent(getActivity(), AboutUSActivity.class);
                startActivity(intent, options.toBundle());
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login flag is cleared before LoginActivity starts. Finishing the host
                // activity afterwards removes it from the back stack, so Back cannot return to
                // this logged-in screen.
                preferenceUtil.setSettingParam("PK_IS_LOGIN", false);
                List<Pair<View, String>> targetViews = new ArrayList<>();
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), targetViews.toArray(new Pair[targetViews.size()]));
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent, options.toBundle());
                getActivity().finish();
            }
        });

        // Fills the views after a short delay. Until it finishes, noticeSwitch has no change
        // listener, so toggling it sends nothing to the server.
        LoadDataTask loadDataTask = new LoadDataTask(getActivity());
        loadDataTask.executeOnExecutor(MethodUtil.getMyExecutor());

        return myView;
    }

    /**
     * Opens a single-choice picker that crops the image, with cropped bitmaps capped at 800. The
     * subscriber's onEvent body is empty; the cropped file reaches the upload through cropAfter in
     * the listener registered below.
     */
    public void chooseHeadImage(boolean isTakePhoto) {
        // The crop and image directories are set on MediaGridFragment itself rather than on this
        // builder, and they are set before the picker opens.
        MediaGridFragment.setImageStoreCropDir(MethodUtil.getImageCacheFolder());
        MediaGridFragment.setImageStoreDir(MethodUtil.getImageFolder());
        RxGalleryFinal rxGalleryFinal = RxGalleryFinal.with(getActivity())
                .image()
                .radio()
                .crop()
                .cropMaxBitmapSize(800)
                .imageLoader(ImageLoaderType.FRESCO)
                .subscribe(new RxBusResultSubscriber<ImageRadioResultEvent>() {
                    @Override
                    protected void onEvent(ImageRadioResultEvent event) throws Exception {

                    }
                });
        // Only false is passed within this class, so only the gallery branch is reached from here.
        if (isTakePhoto) {
            rxGalleryFinal.openCamera();
        } else {
            rxGalleryFinal.openGallery();
        }
        // Registered on the listener singleton after the picker is opened. Each cropAfter casts
        // its argument to File and starts a new UpdateTask, overwriting the updateTask field.
        RxGalleryListener.getInstance().setRadioImageCheckedListener(new IRadioImageCheckedListener() {
            @Override
            public void cropAfter(Object t) {
                File file = (File) t;
                Log.e("crop", file.getPath());
                updateTask = new UpdateTask(getActivity(), file.getPath());
                updateTask.executeOnExecutor(MethodUtil.getMyExecutor());
            }

            @Override
            public boolean isActivityFinish() {
                return true;
            }
        });
    }

    /**
     * The request is built from noticeSwitch.isChecked() rather than the isChecked argument; for
     * this switch the two match. Disabling the switch until onPostExecute blocks a second toggle
     * while a request is in flight.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ChangeNotifyStatusTask changeNotifyStatusTask = new ChangeNotifyStatusTask(getActivity(), noticeSwitch.isChecked());
        changeNotifyStatusTask.executeOnExecutor(MethodUtil.getMyExecutor());
        noticeSwitch.setEnabled(false);
    }

    /**
     * Sends the new notification setting to the server. On success it updates the cached profile;
     * on failure it rolls the switch back to the cached state.
     */
    private class ChangeNotifyStatusTask extends BaseAsyncTask<Void, Void, Boolean> {
        private String errorMsg;
        private boolean checked;

        public ChangeNotifyStatusTask(Context context, boolean isChecked) {
            super(context);
            checked = isChecked;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.school.example/")
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                //创建 网络请求接口 实例
                Api request = retrofit.create(Api.class);
                // The switch state is inverted into a close-notice flag. Turning the switch on
                // gives checked=true and sends "0"; turning it off sends "1". onPostExecute stores
                // the same string.
                Call<BaseResult> returnCall = request.setNoticeStatus(preferenceUtil.getToken(), "application/json", new CloseNoticeRequest("setNoticeStatus", checked ? "0" : "1"));
                Response<BaseResult> response = returnCall.execute();
                BaseResult result = response.body();
                // There are three failure messages: the string resource when the body is null, the
                // server's message when it reports failure, and ValidUtil.exceptionStr of any
                // exception thrown while building or executing the call.
                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                } else if (result.isSuccess()) {
                    return true;
                } else {
                    errorMsg = result.getMessage();
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(ex.toString());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The switch is re-enabled on both success and failure.
            noticeSwitch.setEnabled(true);
            if (aBoolean) {
                MyApplication.getInstance().getMyInfo().setCloseNotice(checked ? "0" : "1");
            } else {
                // The listener is detached before setChecked restores the cached value, otherwise
                // the rollback would fire onCheckedChanged and send another request. It is
                // reattached right after.
                noticeSwitch.setOnCheckedChangeListener(null);
                noticeSwitch.setChecked(MyApplication.getInstance().getMyInfo().noticeOn());
                noticeSwitch.setOnCheckedChangeListener(DrawerOfSettingFragment.this);
                Toast.makeText(getActivity(), "设置通知状态失败：" + errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * First step of the avatar upload: it fetches an upload token. The constructor runs on the
     * caller's thread and replaces any current dialog with a cancelable progress dialog.
     */
    private class UpdateTask extends BaseAsyncTask<Void, Void, Boolean> {
        private String errorMsg;
        private String filePath, token;

        public UpdateTask(Context context, String filePath) {
            super(context);
            this.filePath = filePath;
            if (pDialog != null) {
                pDialog.dismiss();
            }
            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("上传中...");
            pDialog.setCancelable(true);
            pDialog.showCancelButton(true);
            pDialog.setCancelText("取消");
            // Cancel goes through the updateTask field rather than this instance, so it acts on
            // whichever UpdateTask is current.
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    if (updateTask != null) {
                        updateTask.cancel(true);
                    }
                    sweetAlertDialog.dismiss();
                }
            });
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.school.example/")
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                //创建 网络请求接口 实例
                Api request = retrofit.create(Api.class);
                // On success the token is kept in a field so onPostExecute can pass it to
                // UploadManager.
                Call<QNResult> returnCall = request.queryQNToken(preferenceUtil.getToken(), "application/json", new QNRequest("getUpToken", "poetry"));
                Response<QNResult> response = returnCall.execute();
                QNResult result = response.body();
                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                } else if (result.isSuccess()) {
                    token = result.getUpToken();
                    return true;
                } else {
                    errorMsg = result.getMessage();
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(ex.toString());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Cleared first so the cancel button no longer targets a task that has already
            // finished.
            updateTask = null;
            if (aBoolean) {
                // With these settings a 3 MiB file goes up as six 512 KiB (524288-byte) chunks,
                // while a 700 KiB file is below the 1 MiB (1048576-byte) threshold and goes up
                // whole.
                Configuration config = new Configuration.Builder()
                        .chunkSize(512 * 1024)        // 分片上传时，每片的大小
                        .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                        .connectTimeout(10)           // 链接超时（秒）
                        .responseTimeout(60)          // 服务器响应超时（秒）
                        .zone(FixedZone.zone0)        // 设置空间的区域
                        .build();
                // The key is built from the login name and the current millis, for example
                // "Android_Avatar_abc_<millis>.jpg". With no stored login name it becomes
                // "Android_Avatar__<millis>.jpg". The same string forms the public URL handed to
                // SaveAvatarTask.
                String fileName = "Android_Avatar_" + preferenceUtil.getSettingParam("PK_LOGINNAME", "") + "_" + System.currentTimeMillis() + ".jpg";
                UploadManager uploadManager = new UploadManager(config);
                // The UpdateTask progress dialog stays up during the upload. On success,
                // SaveAvatarTask's constructor dismisses it and shows its own. The final argument,
                // the upload options, is null.
                uploadManager.put(filePath, fileName, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // An upload failure replaces the progress dialog with an error dialog
                        // showing info.error. The avatar on screen and in the profile is left
                        // unchanged.
                        if (info.isOK()) {
                            Log.i("qiniu", "Upload Success");
                            saveAvatarTask = new SaveAvatarTask(getActivity(), "http://bucket.cdn.example/" + fileName);
                            saveAvatarTask.executeOnExecutor(MethodUtil.getMyExecutor());
                        } else {
                            if (pDialog != null) {
                                pDialog.dismiss();
                            }
                            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("上传失败");
                            pDialog.setContentText(info.error);
                            pDialog.setCancelable(true);
                            pDialog.show();
                        }
                    }
                }, null);
            } else {
                // A token failure ends the chain here with errorMsg from doInBackground, and no
                // upload is attempted.
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("上传失败");
                pDialog.setContentText(errorMsg);
                pDialog.setCancelable(true);
                pDialog.show();
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the field has to
            // be cleared here as well.
            updateTask = null;
        }
    }

    /**
     * Last step of the avatar change: it saves the uploaded file's URL on the server. Only after
     * success are the cached profile, other listeners and headView updated.
     */
    private class SaveAvatarTask extends BaseAsyncTask<Void, Void, Boolean> {
        private String errorMsg;
        private String url;

        /**
         * Replaces the progress dialog left open during the upload with one whose cancel button
         * targets saveAvatarTask.
         */
        public SaveAvatarTask(Context context, String url) {
            super(context);
            this.url = url;
            if (pDialog != null) {
                pDialog.dismiss();
            }
            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("上传中...");
            pDialog.setCancelable(true);
            pDialog.showCancelButton(true);
            pDialog.setCancelText("取消");
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    if (saveAvatarTask != null) {
                        saveAvatarTask.cancel(true);
                    }
                    sweetAlertDialog.dismiss();
                }
            });
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.school.example/")
                        .client(NetUtils.verifyHttpsClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                //创建 网络请求接口 实例
                Api request = retrofit.create(Api.class);
                // The request is built from the "setAvatar" action and the public URL that
                // SaveAvatarTask was constructed with.
                Call<BaseResult> returnCall = request.uploadHeadImage(preferenceUtil.getToken(), "application/json", new UploadHeadRequest("setAvatar", url));
                Response<BaseResult> response = returnCall.execute();
                BaseResult result = response.body();
                // Results map as in the other tasks: a null body, a server failure and an
                // exception each set errorMsg and return false.
                if (result == null) {
                    errorMsg = getString(R.string.errmsg_result_null);
                    return false;
                } else if (result.isSuccess()) {
                    return true;
                } else {
                    errorMsg = result.getMessage();
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                errorMsg = ValidUtil.exceptionStr(ex.toString());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            saveAvatarTask = null;
            if (aBoolean) {
                // The cache is updated before the event is posted, so subscribers that handle the
                // "EVENT_UPDATE_AVATAR" string and read getMyInfo().getAvatar() see the new URL.
                pDialog.dismiss();
                MyApplication.getInstance().getMyInfo().setAvatar(url);
                EventBus.getDefault().post("EVENT_UPDATE_AVATAR");
                headView.setImageURI(url);
            } else {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                // On failure the file is already uploaded, but the profile keeps its old avatar
                // and an error dialog shows errorMsg.
                pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("上传失败");
                pDialog.setContentText(errorMsg);
                pDialog.setCancelable(true);
                pDialog.show();
            }
        }

        @Override
        protected void onCancelled() {
            // Like UpdateTask, this clears the field because onPostExecute does not run after a
            // cancel.
            saveAvatarTask = null;
        }
    }

    /**
     * Raw-typed task that does no network work. It only waits in the background, then copies the
     * cached profile into the views on the UI thread.
     */
    private class LoadDataTask extends BaseAsyncTask {

        public LoadDataTask(Context context) {
            super(context);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // A 200 ms pause before the content is shown. An interrupt is printed and ignored,
                // and the task still delegates to super and continues.
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            headView.setImageURI(MyApplication.getInstance().getMyInfo().getAvatar());
            nameText.setText(MyApplication.getInstance().getMyInfo().getName());
            schoolText.setText(MyApplication.getInstance().getMyInfo().getSchoolName());
            classText.setText(MyApplication.getInstance().getMyInfo().getClassName());
            // The switch is set with no listener attached so that showing the stored state does
            // not send a request. Attaching it afterwards makes later user toggles reach
            // onCheckedChanged.
            noticeSwitch.setOnCheckedChangeListener(null);
            noticeSwitch.setChecked(MyApplication.getInstance().getMyInfo().noticeOn());
            noticeSwitch.setOnCheckedChangeListener(DrawerOfSettingFragment.this);
            // Content is revealed only after every field has been filled, so the user never sees
            // empty labels.
            simpleLoading.setVisibility(View.GONE);
            mainView.setVisibility(View.VISIBLE);
            super.onPostExecute(o);
        }
    }
}
