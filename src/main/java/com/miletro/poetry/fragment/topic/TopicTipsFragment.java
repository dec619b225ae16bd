/*
 * Shows one tips item, with its title and content in the app's fonts. The item is passed through
 * newInstance and also stored as a serializable argument, and onCreate reads it back from there.
 * The first onCreateView inflates the layout and fills it, and later calls return the same view.
 */
package com.miletro.poetry.fragment.topic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miletro.poetry.R;
import com.miletro.poetry.entity.QueryTipsResult;
import com.miletro.poetry.fragment.superclass.AppBaseFragment;
import com.miletro.poetry.utils.MethodUtil;

public class TopicTipsFragment extends AppBaseFragment {

    private View fragmentView;
    /** 要显示的提示条目 */
    private QueryTipsResult.TipsItem tipsItem;

    //属性赋值
    public void setTipsItem(QueryTipsResult.TipsItem tipsItem) {
        // Plain setter; an item set only this way is not kept in the arguments.
        this.tipsItem = tipsItem;
    }

    //创建实例
    public static TopicTipsFragment newInstance(QueryTipsResult.TipsItem tipsItem) {
        TopicTipsFragment fragment = new TopicTipsFragment();
        fragment.setTipsItem(tipsItem);
        // Kept as an argument too, which the system hands back when it remakes the page.
        Bundle args = new Bundle();
        // putSerializable takes a Serializable, so TipsItem must implement it for this call to
        // compile.
        args.putSerializable("tipsItem", tipsItem);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If the arguments lack the key, this sets tipsItem to null.
            setTipsItem((QueryTipsResult.TipsItem) getArguments().getSerializable("tipsItem"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused, so a later change to tipsItem is not shown.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_topic_tips_item, container, false);

            TextView textViewTitle = (TextView) fragmentView.findViewById(R.id.txt_title);
            TextView textViewContent = (TextView) fragmentView.findViewById(R.id.txt_content);

            // Requires a non-null tipsItem, since both texts are read from it.
            textViewTitle.setText(tipsItem.getTitle());
            textViewContent.setText(tipsItem.getContent());

            // The title uses the bold face and the content the regular one, both from MethodUtil.
            textViewTitle.setTypeface(MethodUtil.getFontSTBold());
            textViewContent.setTypeface(MethodUtil.getFontSTRegular());
        }

        return fragmentView;
    }

}
