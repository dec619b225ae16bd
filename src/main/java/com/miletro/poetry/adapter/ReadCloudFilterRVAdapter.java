/*
 * Lists members (avatar, name, flower count, work count) in a RecyclerView and opens
 * TopsDetailListActivity for the tapped member. With useFooter on, one footer row follows the
 * items, and getItemCount, getItemViewType and onBindViewHolder each treat any position at or past
 * items.size() as that footer. Loading more is driven by the shared isLoading flag. Binding a row
 * near the end, or tapping the footer, sets the flag and calls the OnFooterViewClickListener, and
 * only finishLoad clears it. The adapter never notifies RecyclerView itself, so the caller must do
 * that after changing the list, the footer setting or the flag.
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
import com.miletro.poetry.activity.readcloud.TopsDetailListActivity;
import com.miletro.poetry.entity.FilterListResult;
import com.miletro.poetry.listener.OnFooterViewClickListener;
import com.miletro.poetry.utils.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class ReadCloudFilterRVAdapter extends RecyclerView.Adapter<ReadCloudFilterRVAdapter.MViewHolder>{

    private Context context;

    private static final int TYPE_NORMAL = 0;

    private static final int TYPE_FOOTER = 1;

    private OnFooterViewClickListener onFooterViewClickListener;

    /**
     * Starts empty; getItems returns this same list, so callers may append to it and then notify
     * the adapter.
     */
    private List<FilterListResult.FilterItem> items;

    // choose whether to use footer
    private boolean useFooter;

    // loading or not
    private boolean isLoading;

    public OnFooterViewClickListener getOnFooterViewClickListener() {
        return onFooterViewClickListener;
    }

    public void setOnFooterViewClickListener(OnFooterViewClickListener onFooterViewClickListener) {
        this.onFooterViewClickListener = onFooterViewClickListener;
    }

    /**
     * Call this once each load ends, whether it worked or not; until then no new load starts, and
     * a rebound footer still shows the loading text.
     */
    public void finishLoad() {
        isLoading = false;
    }

    public boolean isUseFooter() {
        return useFooter;
    }

    /**
     * Changing this changes getItemCount by one, so the caller must notify the adapter afterward.
     */
    public void setUseFooter(boolean useFooter) {
        this.useFooter = useFooter;
    }

    private LayoutInflater mLayoutInflater;

    /**
     * The context must be an Activity, because the row click casts it to one.
     */
    public ReadCloudFilterRVAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        this.context = context;
    }

    public List<FilterListResult.FilterItem> getItems() {
        return items;
    }

    public void setItems(List<FilterListResult.FilterItem> items) {
        // Replaces the reference only; nothing is redrawn until the caller notifies the adapter.
        this.items = items;
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // FooterViewHolder extends MViewHolder, so both row kinds satisfy the adapter's holder
        // type.
        if (viewType == TYPE_FOOTER) {
            View view = mLayoutInflater.inflate(R.layout.item_footer, parent, false);
            return new FooterViewHolder(view);
        }else {
            View view = mLayoutInflater.inflate(R.layout.item_read_cloud_rq, parent, false);
            return new MViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, int position) {
        if (useFooter) {
            // For example, with 8 items and the footer on there are 9 rows, and only position 8
            // reaches onBindFootView.
            if (position >= items.size()) {
                onBindFootView(holder, position);
            }else {
                onBindNormalView(holder, position);
            }
        }else {
            onBindNormalView(holder, position);
        }
    }

    private void onBindFootView(MViewHolder holder, int position) {
        // The cast holds because this position was typed TYPE_FOOTER, and onCreateViewHolder built
        // a FooterViewHolder for it.
        FooterViewHolder footerHolder = (FooterViewHolder) holder;
        // A null listener leaves the holder's earlier listener in place.
        if (onFooterViewClickListener != null) {
            footerHolder.onFooterViewClickListener = onFooterViewClickListener;
        }
        // Lets the footer's click handler read and set this adapter's isLoading.
        footerHolder.adapter = this;
        // While loading, shows the spinner with the loading text; otherwise hides it and shows the
        // tap-to-load prompt.
        if (isLoading) {
            footerHolder.progressBar.setVisibility(View.VISIBLE);
            footerHolder.titleView.setText("正在加载更多...");
        }else {
            footerHolder.progressBar.setVisibility(View.GONE);
            footerHolder.titleView.setText("点击加载更多");
        }
    }

    private void onBindNormalView(MViewHolder holder, int position) {
        // Fires once the bound row is within the last four. With 12 items, position 9 gives 12 - 9
        // = 3, which is below 4, so a load starts; position 8 gives 4, so it does not. isLoading
        // is set even when no listener is attached, and it stays set until finishLoad.
        if (useFooter && !isLoading && items.size() - position < 4) {
            // start loading
            isLoading = true;
            if (onFooterViewClickListener != null) {
                onFooterViewClickListener.onFooterViewClick(this);
            }
        }
        FilterListResult.FilterItem item = items.get(position);

        holder.headView.setImageURI(item.getAvatar());
        holder.titleView.setText(item.getName());
        holder.flowerCountView.setText(item.getFlowers());
        holder.voiceCountView.setText(item.getWorks());
        // Kept so the click handler uses the member this holder shows now, after recycling.
        holder.filterItem = item;
    }


    @Override
    public int getItemCount() {
        return useFooter ? items.size() + 1
                : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (useFooter) {
            if (position >= items.size()) {
                return TYPE_FOOTER;
            }
            return TYPE_NORMAL;
        }else {
            return TYPE_NORMAL;
        }
    }

    public class MViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView headView;

        TextView titleView;

        TextView flowerCountView;

        TextView voiceCountView;

        FilterListResult.FilterItem filterItem;

        public MViewHolder(View itemView) {
            super(itemView);
            headView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_head);
            titleView = (TextView) itemView.findViewById(R.id.txt_user_name);
            flowerCountView = (TextView) itemView.findViewById(R.id.txt_flower_num);
            voiceCountView = (TextView) itemView.findViewById(R.id.txt_voice_num);
            // The footer holder also runs this constructor. When the layout has no txt_user_name
            // view the lookup returns null and the rest is skipped, leaving that row without
            // fonts, rounding or a click handler.
            if (titleView == null) {
                return;
            }else {
                titleView.setTypeface(MethodUtil.getFontSTBlack());
                flowerCountView.setTypeface(MethodUtil.getFontSTBold());
                voiceCountView.setTypeface(MethodUtil.getFontSTBold());
                // A radius this large, plus setRoundAsCircle, makes the avatar a circle.
                RoundingParams rp = RoundingParams.fromCornersRadius(1000f);
                rp.setRoundAsCircle(true);
                headView.getHierarchy().setRoundingParams(rp);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Left empty, so the transition has no shared elements.
                        List<Pair<View, String>> viewList = new ArrayList<Pair<View, String>>();

                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, viewList.toArray(new Pair[viewList.size()]));
                        // These extra keys must match the keys TopsDetailListActivity reads.
                        // filterItem is the item last bound to this holder.
                        context.startActivity(new Intent(context, TopsDetailListActivity.class)
                                .putExtra("memberid", filterItem.getMemberId())
                                .putExtra("memberName", filterItem.getName())
                                .putExtra("avatar", filterItem.getAvatar())
                                .putExtra("flowers", filterItem.getFlowers())
                                .putExtra("works", filterItem.getWorks()), options.toBundle());
                    }
                });
            }
        }
    }


    /**
     * footer view
     */
    public class FooterViewHolder extends MViewHolder implements View.OnClickListener{

        ProgressBar progressBar;

        TextView titleView;

        OnFooterViewClickListener onFooterViewClickListener;

        ReadCloudFilterRVAdapter adapter;

        boolean isLoading;

        FooterViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            titleView = (TextView) view.findViewById(R.id.txt_title);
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
