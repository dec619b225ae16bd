/*
 * Shows a list of ranked poetry records, each row with its theme's head image, poem name and
 * flower count, plus an optional trailing footer row for paging. When the footer is on, either
 * binding a row within three of the end or tapping the footer sets the shared isLoading flag and
 * calls the footer listener to fetch more. The caller then adds records and calls finishLoad to
 * clear the flag. Tapping a row opens ReadCloudPlayActivity with that record's poem id plus the
 * member details set through setMemberInfo.
 */
package com.miletro.poetry.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.miletro.poetry.R;
import com.miletro.poetry.activity.readcloud.ReadCloudPlayActivity;
import com.miletro.poetry.entity.RecordListResult;
import com.miletro.poetry.listener.OnFooterViewClickListener;
import com.miletro.poetry.utils.MethodUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级排行Adapter
 */
public class TopsDetailRVAdapter extends RecyclerView.Adapter<TopsDetailRVAdapter.MViewHolder> {
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_FOOTER = 1;

    private LayoutInflater mLayoutInflater;
    private List<RecordListResult.Record> items;

    private Context context;

    private OnFooterViewClickListener onFooterViewClickListener;
    private boolean useFooter;
    /**
     * Shared by near-end binding and the footer click so only one load request is out at a time;
     * only finishLoad clears it.
     */
    private boolean isLoading;

    /**
     * Passed unchanged to the play screen on each row click; they stay null until setMemberInfo is
     * called.
     */
    private String memberName,memberid,memberavatar;

    public OnFooterViewClickListener getOnFooterViewClickListener() {
        return onFooterViewClickListener;
    }

    public void setOnFooterViewClickListener(OnFooterViewClickListener onFooterViewClickListener) {
        this.onFooterViewClickListener = onFooterViewClickListener;
    }

    public void setMemberInfo(String memberName, String memberid, String memberavatar) {
        this.memberName = memberName;
        this.memberid = memberid;
        this.memberavatar = memberavatar;
    }

    /**
     * Must be called once a requested load has been handled; until then neither near-end binding
     * nor the footer will request more.
     */
    public void finishLoad() {
        this.isLoading = false;
    }

    public boolean isUseFooter() {
        return useFooter;
    }

    public void setUseFooter(boolean useFooter) {
        this.useFooter = useFooter;
    }

    public TopsDetailRVAdapter(Context context) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();

        this.context = context;
    }

    public List<RecordListResult.Record> getItems() {
        return items;
    }

    /**
     * Swaps in the caller's list by reference without notifying the RecyclerView, so the caller
     * must trigger a refresh.
     */
    public void setItems(List<RecordListResult.Record> items) {
        this.items = items;
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = mLayoutInflater.inflate(R.layout.item_footer, parent, false);

            return new FooterViewHolder(view);
        } else {
            View view = mLayoutInflater.inflate(R.layout.item_hot_detail_list, parent, false);

            return new MViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, int position) {
        if (useFooter) {
            // With the footer on, the single index equal to items.size() is the footer and every
            // lower index is a record.
            if (position >= items.size()) {
                onBindFootView(holder, position);
            } else {
                onBindNormalView(holder, position);
            }
        } else {
            onBindNormalView(holder, position);
        }

    }

    private void onBindFootView(MViewHolder holder, int position) {
        FooterViewHolder footerViewHolder = (FooterViewHolder) holder;

        if (onFooterViewClickListener != null) {
            footerViewHolder.onFooterViewClickListener = onFooterViewClickListener;
        }
        footerViewHolder.adapter = this;

        // The footer reflects the shared flag at bind time: it shows a spinner and a loading
        // message while a request is out, otherwise a tap-to-load prompt.
        if (isLoading) {
            footerViewHolder.progressBar.setVisibility(View.VISIBLE);
            footerViewHolder.titleView.setText("正在加载更多...");
        } else {
            footerViewHolder.progressBar.setVisibility(View.GONE);
            footerViewHolder.titleView.setText("点击加载更多");
        }
    }

    private void onBindNormalView(MViewHolder holder, int position) {
        if (useFooter) {
            // Prefetch trigger: with 20 records, binding position 17 leaves 3 rows, and 3 < 4
            // starts a load, while position 16 leaves 4 and does not. The flag is set even when no
            // listener exists, which holds off further triggers until finishLoad.
            if (!isLoading && (this.items.size() - position) < 4) {
                isLoading = true;
                if (onFooterViewClickListener != null) {
                    onFooterViewClickListener.onFooterViewClick(this);
                }
            }
        }

        RecordListResult.Record record = items.get(position);
        holder.titleView.setText(record.getPoetryName());
        // The theme id is parsed as int to pick a head image, so a non-numeric id throws
        // NumberFormatException.
        holder.headView.setImageResource(MethodUtil.getTopicHeadImage(Integer.parseInt(record.getThemeId())));
        holder.flowerCountView.setText(record.getFlowers());

        // Stored on the holder so the click handler, attached once in the constructor, opens the
        // poem bound now rather than the one bound when the holder was made.
        holder.poetryid = record.getPoetryId();
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, e.g. 10 records report 11 items.
        return useFooter ? items.size()+1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (useFooter) {
            return (position >= items.size()) ? TYPE_FOOTER : TYPE_NORMAL;
        }
        return TYPE_NORMAL;
    }

    public class MViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView headView;
        TextView titleView;
        TextView flowerCountView;//花数

        String poetryid;

        public MViewHolder(View view) {
            super(view);
            this.headView = (SimpleDraweeView) view.findViewById(R.id.sdv_head);
            this.titleView = (TextView) view.findViewById(R.id.txt_user_name);
            this.flowerCountView = (TextView) view.findViewById(R.id.txt_flower_num);

            // Stops when the inflated layout lacks txt_user_name. FooterViewHolder also runs this
            // constructor, and a layout like that gets no fonts, no circular head and no row
            // click.
            if (titleView == null) {
                return;
            }
            titleView.setTypeface(MethodUtil.getFontSTBlack());
            flowerCountView.setTypeface(MethodUtil.getFontSTBold());

            // setRoundAsCircle makes the image a circle whatever the corner radius.
            RoundingParams rounding = RoundingParams.fromCornersRadius(1000);
            rounding.setRoundAsCircle(true);
            this.headView.getHierarchy().setRoundingParams(rounding);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    List<Pair<View, String>> pairs = new ArrayList<Pair<View, String>>();
                    // The pairs list is empty, so the transition has no shared elements; the cast
                    // requires the adapter's context to be an Activity.
                    ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.
                            makeSceneTransitionAnimation((Activity)context, pairs.toArray(new Pair[pairs.size()]));

                    Intent intent = new Intent(context, ReadCloudPlayActivity.class);
                    intent.putExtra("poetryid", poetryid);
                    intent.putExtra("memberid", memberid);
                    intent.putExtra("membername", memberName);
                    intent.putExtra("memberavatar", memberavatar);
                    context.startActivity(intent, optionsCompat.toBundle());
                }
            });
        }
    }

    public class FooterViewHolder extends MViewHolder implements View.OnClickListener {
        ProgressBar progressBar;
        /**
         * Shadows MViewHolder.titleView and points at the footer's txt_title label.
         */
        TextView titleView;

       TopsDetailRVAdapter adapter;

        OnFooterViewClickListener onFooterViewClickListener;
        boolean isLoading;

        FooterViewHolder(View view) {
            super(view);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progress);
            this.titleView = (TextView) view.findViewById(R.id.txt_title);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The adapter's own flag, which near-end loading also sets, holds further requests
            // until finishLoad.
            if (onFooterViewClickListener != null && !adapter.isLoading) {
                adapter.isLoading = true;
                onFooterViewClickListener.onFooterViewClick(adapter);
            }
        }
    }

}
