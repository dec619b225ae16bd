/*
 * Drawer page for the user's school, built the same way as the community page. onCreateView shows
 * a loading view and starts LoadDataTask. After about half a second, the task's onPostExecute
 * copies name, phone and description from the school info cached in MyApplication, reveals the
 * content, and marks and centres the map when the location splits into two parts. mapView stays
 * null until then, which the resume and pause hooks allow for, while onDestroyView finds the map
 * by id.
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

public class DrawerOfMySchoolFragment extends AppBaseFragment {
    private TextView schoolNameText;
    private TextView telText;
    private TextView desText;
    private MapView mapView;

    private View mainView;
    private View simpleLoading;

    /**
     * Kept so the task and onDestroyView can find views again after onCreateView returns.
     */
    private View fragmentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_drawer_of_my_school, container, false);
        simpleLoading = fragmentView.findViewById(R.id.simple_loading_view);
        mainView = fragmentView.findViewById(R.id.scroll_main);
        // The loading view stays up and the content hidden until the task finishes.
        simpleLoading.setVisibility(View.VISIBLE);
        mainView.setVisibility(View.GONE);

        // The title labels are only styled here, so unlike the value texts they stay local.
        TextView nameTitleText = (TextView)fragmentView.findViewById(R.id.txt_name_title);
        TextView telTitleText = (TextView)fragmentView.findViewById(R.id.txt_tel_title);
        TextView desTitleText = (TextView)fragmentView.findViewById(R.id.txt_description_title);

        schoolNameText = (TextView)fragmentView.findViewById(R.id.txt_school_name);
        telText = (TextView)fragmentView.findViewById(R.id.txt_tel);
        desText = (TextView)fragmentView.findViewById(R.id.txt_description);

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
        // The map is paused before super.onPause; a null mapView means the task has not finished
        // yet.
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

    private class LoadDataTask extends BaseAsyncTask {
        public LoadDataTask(Context context) {
            super(context);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Delays the task by 500 ms; an interruption only prints a stack trace.
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Uses the school info already held by MyApplication; the task does not request it.
            MyInfoResult.SchoolInfo info = MyApplication.getInstance().getMyInfo().getSchoolInfo();
            schoolNameText.setText(info.getName());
            telText.setText(info.getTel());
            desText.setText(info.getIntro());
            mainView.setVisibility(View.VISIBLE);
            simpleLoading.setVisibility(View.GONE);

            mapView = (MapView) fragmentView.findViewById(R.id.sdv_map);
            // The location is longitude then latitude, so "120.50,30.25" becomes LatLng(30.25,
            // 120.50) with the parts swapped.
            String[] lngLat = info.getLocation().split(",");
            // With fewer than two parts nothing is drawn and the map shows its default area.
            if (lngLat.length >= 2) {
                LatLng ll = new LatLng(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0]));
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.mipmap.icon_mark);
                MarkerOptions option = new MarkerOptions().position(ll).icon(bitmap).title(info.getName());
                mapView.getMap().addOverlay(option);

                //使用内置的 ： 让地图显示到地图中心点
                MapStatus.Builder builder = new MapStatus.Builder();
                // Same point as the marker, shown at zoom 19.
                builder.target(new LatLng(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0]))).zoom(19.0f);
                MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(builder.build());
                mapView.getMap().setMapStatus(status);

            }


            // Called last, after every view update above.
            super.onPostExecute(o);
        }
    }
}
