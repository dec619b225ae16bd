/*
 * Base fragment that creates a PreferenceUtil in each onCreate and keeps track of the AsyncTasks
 * that subclasses create through BaseAsyncTask. A task adds itself to the list when constructed
 * and removes itself in onPostExecute. onDestroy cancels every task still in the list.
 */
package com.miletro.poetry.fragment.superclass;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.miletro.poetry.utils.MethodUtil;
import com.miletro.poetry.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class AppBaseFragment extends Fragment {

    /**
     * Tasks created but not yet through onPostExecute, including any that were never executed.
     */
    private List<AsyncTask<?, ?, ?>> asyncTasks = new ArrayList<>();

    protected PreferenceUtil preferenceUtil;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //实例化类
        preferenceUtil = new PreferenceUtil(getActivity());
    }

    @Override
    public void onDestroy() {
        // Each listed task is passed to MethodUtil.cancelAsyncTask before the fragment is torn
        // down.
        for (int i = 0; i < asyncTasks.size(); i++)
            MethodUtil.cancelAsyncTask(asyncTasks.get(i));
        super.onDestroy();
    }

    public class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
        public BaseAsyncTask(Context context) {
            // Registration happens at construction, so a task is tracked even if it never reaches
            // execute.
            asyncTasks.add(this);
        }

        @Override
        protected void onPostExecute(Result result) {
            // A cancelled task never reaches onPostExecute, so it stays in the list.
            asyncTasks.remove(this);
            super.onPostExecute(result);
        }

        @Override
        protected Result doInBackground(Params... params) {
            return null;
        }
    }
}
