/*
 * Drawer page that shows the community from the logged-in user's info: name, phone, description
 * and a map marker. onCreateView shows a loading view, hides the content and starts LoadDataTask
 * on the shared executor. After a short pause the task's onPostExecute fills the texts from the
 * info cached in MyApplication, swaps the loading view for the content and, when the location has
 * two parts, places a marker and centres the map on it. The map view is stored in a field only
 * from then on, so the lifecycle hooks check it for null.
 */
package com.miletro.poetry.fragment.drawer;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.miletro.poetry.R;
import com.miletro.poetry.application.MyApplication;
import com.miletro.poetry.entity.MyInfoResult;
import com.miletro.poetry.fragment.superclass.AppBaseFragment;
import com.miletro.poetry.utils.MethodUtil;

public class DrawerOfMyCircleFragment extends AppBaseFragment {
    private TextView schoolNameText;
    private TextView telText;
    private TextView desText;
    private MapView mapView;

    private View mainView;
    private View simpleLoading;

    /**
     * The root view is kept so the task and onDestroyView can look up child views after
     * onCreateView returns.
     */
    private View fragmentView;

    private TextView nameTitleText;
    private TextView telTitleText;
    private TextView desTitleText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_drawer_of_my_circle, container, false);
        simpleLoading = fragmentView.findViewById(R.id.simple_loading_view);
        mainView = fragmentView.findViewById(R.id.scroll_main);
        // The content stays hidden until LoadDataTask's onPostExecute swaps these two
        // visibilities.
        simpleLoading.setVisibility(View.VISIBLE);
        mainView.setVisibility(View.GONE);

        nameTitleText = (TextView)fragmentView.findViewById(R.id.txt_name_title);
        telTitleText = (TextView)fragmentView.findViewById(R.id.txt_tel_title);
        desTitleText = (TextView)fragmentView.findViewById(R.id.txt_description_title);

        schoolNameText = (TextView)fragmentView.findViewById(R.id.txt_school_name);
        telText = (TextView)fragmentView.findViewById(R.id.txt_tel);
        desText = (TextView)fragmentView.findViewById(R.id.txt_description);

        // Titles and values use the black face; only the description body uses the regular one.
        nameTitleText.setTypeface(MethodUtil.getFontSTBlack());
        schoolNameText.setTypeface(MethodUtil.getFontSTBlack());
        telTitleText.setTypeface(MethodUtil.getFontSTBlack());
        telText.setTypeface(MethodUtil.getFontSTBlack());
        desTitleText.setTypeface(MethodUtil.getFontSTBlack());
        desText.setTypeface(MethodUtil.getFontSTRegular());

        LoadDataTask task = new LoadDataTask(getActivity());
        task.executeOnExecutor(MethodUtil.getMyExecutor());
        return fragmentView;
    }


    // The map view follows the page's lifecycle, as the map SDK asks, and lets its resources go
    // with the page's view.
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        // The map is paused before the fragment's own pause. mapView is still null until the data
        // arrives, and then this step is skipped.
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        ((MapView) fragmentView.findViewById(R.id.sdv_map)).onDestroy();
        super.onDestroyView();
    }

    /**
     * Its own doInBackground only waits; the view updates come from info already cached in
     * MyApplication.
     */
    private class LoadDataTask extends BaseAsyncTask {
        public LoadDataTask(Context context) {
            super(context);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Holds the result back about half a second, so the loading view stays up at least
                // that long; an interruption is printed and the task carries on.
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Reads the community info set earlier through MyApplication.setMyInfo; nothing here
            // fetches it.
            MyInfoResult.CommunityInfo info = MyApplication.getInstance().getMyInfo().getCommunityInfo();
            schoolNameText.setText(info.getName());
            telText.setText(info.getTel());
            desText.setText(info.getIntro());

            simpleLoading.setVisibility(View.GONE);
            mainView.setVisibility(View.VISIBLE);

            mapView = (MapView) fragmentView.findViewById(R.id.sdv_map);
            // Location is "longitude,latitude", so lngLat[0] is longitude and lngLat[1] latitude.
            // Example: "116.40,39.91" gives LatLng(39.91, 116.40).
            String[] lngLat = info.getLocation().split(",");
            // A value without a comma splits into one part, so no marker is added and the map
            // keeps its default view; a part that is not a number makes parseDouble throw.
            if (lngLat.length >= 2) {
                LatLng ll = new LatLng(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0]));
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.mipmap.icon_mark);
                MarkerOptions option = new MarkerOptions().position(ll).icon(bitmap).title(info.getName());
                mapView.getMap().addOverlay(option);

                //使用内置的 ： 让地图显示到地图中心点
                MapStatus.Builder builder = new MapStatus.Builder();
                // Centres on the same point as the marker, at zoom level 19.
                builder.target(new LatLng(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0]))).zoom(19.0f);
                MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(builder.build());
                mapView.getMap().setMapStatus(status);

            }
            super.onPostExecute(o);
        }
    }
}
