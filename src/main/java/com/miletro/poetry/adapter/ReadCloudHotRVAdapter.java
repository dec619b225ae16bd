/*
 * Lists poems (topic image, title, author, count) in a RecyclerView and opens
 * HotDetailListActivity with the tapped poem's id, title, author, count and theme id. With
 * useFooter on, one footer row follows the items, and getItemCount, getItemViewType and
 * onBindViewHolder each treat any position at or past items.size() as the footer. The isLoading
 * flag links the near-end check in onBindNormalView with the footer tap. Either one sets the flag
 * and calls the OnFooterViewClickListener, and only finishLoad reopens loading. Refreshing the
 * view after the list or flags change is left to the caller.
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
import com.miletro.poetry.activity.readcloud.HotDetailListActivity;
import com.miletro.poetry.entity.HotListResult;
import com.miletro.poetry.listener.OnFooterViewClickListener;
import com.miletro.poetry.utils.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class ReadCloudHotRVAdapter extends RecyclerView.Adapter<ReadCloudHotRVAdapter.MViewHolder> {

    private Context context;

    private static final int TYPE_NORMAL = 0;

    private static final int TYPE_FOOTER = 1;

    private OnFooterViewClickListener onFooterViewClickListener;

    /**
     * Starts empty; getItems returns the same list object, so a caller can append to it and then
     * notify the adapter.
     */
    private List<HotListResult.HotItem> items;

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
     * Must follow every load, whether it worked or failed; otherwise the near-end check and the
     * footer tap never request again.
     */
    public void finishLoad() {
        isLoading = false;
    }

    public boolean isUseFooter() {
        return useFooter;
    }

    /**
     * Adds or removes the trailing footer row in getItemCount; the caller must notify the adapter
     * after changing it.
     */
    public void setUseFooter(boolean useFooter) {
        this.useFooter = useFooter;
    }

    private LayoutInflater mLayoutInflater;

    /**
     * The context must be an Activity, since the row click casts it to one.
     */
    public ReadCloudHotRVAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        this.context = context;
    }

    public List<HotListResult.HotItem> getItems() {
        return items;
    }

    public void setItems(List<HotListResult.HotItem> items) {
        this.items = items;
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Footer rows use a FooterViewHolder, a subclass of MViewHolder, so one holder type serves
        // both row kinds.
        if (viewType == TYPE_FOOTER) {
            View view = mLayoutInflater.inflate(R.layout.item_footer, parent, false);
            return new FooterViewHolder(view);
        }else {
            View view = mLayoutInflater.inflate(R.layout.item_read_cloud_hot, parent, false);
            return new MViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, int position) {
        if (useFooter) {
            // For example, 5 items with the footer give 6 rows; position 5 is the footer and
            // positions 0 to 4 are poems.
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
        // The cast holds because getItemViewType marks this position TYPE_FOOTER, and
        // onCreateViewHolder builds a FooterViewHolder for that type.
        FooterViewHolder footerHolder = (FooterViewHolder) holder;
        if (onFooterViewClickListener != null) {
            footerHolder.onFooterViewClickListener = onFooterViewClickListener;
        }
        // Gives the footer's click handler access to this adapter's isLoading flag.
        footerHolder.adapter = this;
        // Shows the spinner with the loading text while a load is out; otherwise hides it and
        // shows the tap-to-load prompt.
        if (isLoading) {
            footerHolder.progressBar.setVisibility(View.VISIBLE);
            footerHolder.titleView.setText("正在加载更多...");
        }else {
            footerHolder.progressBar.setVisibility(View.GONE);
            footerHolder.titleView.setText("点击加载更多");
        }
    }

    private void onBindNormalView(MViewHolder holder, int position) {
        // Requests more when the bound row is within the last four. With 15 items, position 12
        // gives 15 - 12 = 3, which is below 4, so a load starts; position 11 gives 4, so it does
        // not. The flag is set even without a listener.
        if (useFooter && !isLoading && items.size() - position < 4) {
            // start loading
            isLoading = true;
            if (onFooterViewClickListener != null) {
                onFooterViewClickListener.onFooterViewClick(this);
            }
        }
        HotListResult.HotItem item = items.get(position);

        // The theme id is a string parsed to an int so MethodUtil.getTopicHeadImage can pick a
        // local image; a non-numeric id throws NumberFormatException during binding.
        holder.headView.setImageResource(MethodUtil.getTopicHeadImage(Integer.parseInt(item.getThemeId())));
        // The leading space is part of the displayed title.
        holder.titleView.setText(" " + item.getPoetryName());
        holder.autherView.setText(item.getAuthor());
        // Appends the measure word 首 used for counting poems, so a count of 5 shows as 5首.
        holder.numberView.setText(item.getCount() + "首");
        // Kept so the click handler sends the poem this holder currently shows, after recycling.
        holder.hotItem = item;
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

        TextView autherView;

        TextView numberView;

        HotListResult.HotItem hotItem;

        public MViewHolder(View itemView) {
            super(itemView);
            headView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_head);
            titleView = (TextView) itemView.findViewById(R.id.txt_poem_name);
            autherView = (TextView) itemView.findViewById(R.id.txt_author);
            numberView = (TextView) itemView.findViewById(R.id.txt_number);
            // The footer holder also runs this constructor. When the layout has no txt_poem_name
            // view, findViewById returns null and setup ends here, so that row gets no fonts,
            // rounding or click handler.
            if (titleView == null) {
                return;
            }else {
                titleView.setTypeface(MethodUtil.getFontSTBlack());
                autherView.setTypeface(MethodUtil.getFontSTRegular());
                numberView.setTypeface(MethodUtil.getFontSTBold());
                // A very large radius combined with setRoundAsCircle crops the head image to a
                // circle.
                RoundingParams rp = RoundingParams.fromCornersRadius(1000f);
                rp.setRoundAsCircle(true);
                headView.getHierarchy().setRoundingParams(rp);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Nothing is added, so the transition runs with no shared elements.
                        List<Pair<View, String>> viewList = new ArrayList<Pair<View, String>>();

                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, viewList.toArray(new Pair[viewList.size()]));
                        // These extra keys must match the keys HotDetailListActivity reads;
                        // topicid carries the theme id as the unparsed string.
                        context.startActivity(new Intent(context, HotDetailListActivity.class)
                                .putExtra("poetryId", hotItem.getPoetryId())
                                .putExtra("name", hotItem.getPoetryName())
                                .putExtra("author", hotItem.getAuthor())
                                .putExtra("number", hotItem.getCount())
                                .putExtra("topicid", hotItem.getThemeId()), options.toBundle());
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

        ReadCloudHotRVAdapter adapter;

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
