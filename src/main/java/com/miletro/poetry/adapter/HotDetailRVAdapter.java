/*
 * Shows a list of readers (avatar, name, flower count) in a RecyclerView and opens
 * ReadCloudPlayActivity for the tapped reader. When useFooter is on, one extra footer row follows
 * the items, and getItemCount, getItemViewType and onBindViewHolder each treat any position at or
 * past items.size() as that footer. The isLoading flag is shared by the near-end check in
 * onBindNormalView and by the footer tap. Either one sets the flag and calls the
 * OnFooterViewClickListener, and no further request fires until the caller calls finishLoad.
 * Nothing here calls the adapter's notify methods, so the caller owns the list and every refresh.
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
import com.miletro.poetry.entity.ReaderListResult;
import com.miletro.poetry.listener.OnFooterViewClickListener;
import com.miletro.poetry.utils.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class HotDetailRVAdapter extends RecyclerView.Adapter<HotDetailRVAdapter.MViewHolder>{

    private Context context;

    private static final int TYPE_NORMAL = 0;

    private static final int TYPE_FOOTER = 1;

    private OnFooterViewClickListener onFooterViewClickListener;

    /**
     * Starts as an empty list; getItems hands out this same list, so a caller can append to it and
     * then notify the adapter.
     */
    private List<ReaderListResult.Reader> items;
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
     * Must be called after each load attempt ends, whether it worked or failed; until then both
     * the near-end trigger and the footer tap stay blocked, and a rebound footer keeps showing the
     * loading text.
     */
    public void finishLoad() {
        isLoading = false;
    }

    public boolean isUseFooter() {
        return useFooter;
    }

    public void setUseFooter(boolean useFooter) {
        this.useFooter = useFooter;
    }

    private LayoutInflater mLayoutInflater;

    /**
     * The context is cast to Activity when a row is tapped, so it must be an Activity.
     */
    public HotDetailRVAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        this.context = context;
    }

    public List<ReaderListResult.Reader> getItems() {
        return items;
    }

    /**
     * Only swaps the reference; the view does not change until the caller notifies the adapter.
     */
    public void setItems(List<ReaderListResult.Reader> items) {
        this.items = items;
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer layout goes into a FooterViewHolder, which is still an MViewHolder, so both
        // row kinds fit the adapter's single holder type.
        if (viewType == TYPE_FOOTER) {
            View view = mLayoutInflater.inflate(R.layout.item_footer, parent, false);
            return new FooterViewHolder(view);
        }else {
            View view = mLayoutInflater.inflate(R.layout.item_hot_detail_list, parent, false);
            return new MViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, int position) {
        if (useFooter) {
            // With the footer on, only position items.size() can reach this branch; for example,
            // 10 items give 11 rows, and position 10 is the footer.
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
        // The cast holds because getItemViewType gave this position TYPE_FOOTER, and
        // onCreateViewHolder builds a FooterViewHolder for that type.
        FooterViewHolder footerHolder = (FooterViewHolder) holder;
        // A null listener leaves in place whatever listener the recycled holder already had.
        if (onFooterViewClickListener != null) {
            footerHolder.onFooterViewClickListener = onFooterViewClickListener;
        }
        // The holder needs the adapter so its click handler can read and set the adapter's
        // isLoading flag.
        footerHolder.adapter = this;
        // While a load is out, shows the spinner with the loading text; otherwise hides the
        // spinner and shows the tap-to-load prompt.
        if (isLoading) {
            footerHolder.progressBar.setVisibility(View.VISIBLE);
            footerHolder.titleView.setText("正在加载更多...");
        }else {
            footerHolder.progressBar.setVisibility(View.GONE);
            footerHolder.titleView.setText("点击加载更多");
        }
    }

    private void onBindNormalView(MViewHolder holder, int position) {
        // Loads ahead when the bound row is among the last four. With 20 items, binding position
        // 17 gives 20 - 17 = 3, which is below 4, so a load starts; position 16 gives 4, so it
        // does not. The flag is set even when no listener is attached.
        if (useFooter && !isLoading && items.size() - position < 4) {
            // start loading
            isLoading = true;
            if (onFooterViewClickListener != null) {
                onFooterViewClickListener.onFooterViewClick(this);
            }
        }

        ReaderListResult.Reader reader = items.get(position);

        holder.titleView.setText(reader.getMemberName());
        holder.headView.setImageURI(reader.getAvatar());
        holder.flowerCountView.setText(reader.getFlowers());
        // Stored so the click handler launches for the reader this holder shows now, after
        // recycling.
        holder.item = reader;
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

        ReaderListResult.Reader item;

        public MViewHolder(View itemView) {
            super(itemView);
            headView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_head);
            titleView = (TextView) itemView.findViewById(R.id.txt_user_name);
            flowerCountView = (TextView) itemView.findViewById(R.id.txt_flower_num);
            // The footer holder also runs this constructor. If the layout has no txt_user_name
            // view, findViewById returns null and setup stops here, so that row gets no fonts, no
            // rounding and no click handler.
            if (titleView == null) {
                return;
            }else {
                titleView.setTypeface(MethodUtil.getFontSTBlack());
                flowerCountView.setTypeface(MethodUtil.getFontSTBold());
                // The very large corner radius together with setRoundAsCircle crops the avatar to
                // a circle.
                RoundingParams rp = RoundingParams.fromCornersRadius(1000f);
                rp.setRoundAsCircle(true);
                headView.getHierarchy().setRoundingParams(rp);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // No shared views are added, so the transition gets an empty set of pairs.
                        List<Pair<View, String>> viewList = new ArrayList<Pair<View, String>>();

                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, viewList.toArray(new Pair[viewList.size()]));
                        // These extra keys must match the keys ReadCloudPlayActivity reads.
                        context.startActivity(new Intent(context, ReadCloudPlayActivity.class)
                                .putExtra("poetryid", item.getPoetryId())
                                .putExtra("memberid", item.getMemberId())
                                .putExtra("membername", item.getMemberName())
                                .putExtra("memberavatar", item.getAvatar()), options.toBundle());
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

        HotDetailRVAdapter adapter;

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
