/*
 * Shows a ranked list of members (avatar, name, flower count and work count) in a RecyclerView,
 * and pages more data in through an optional footer row. When useFooter is set, getItemCount and
 * getItemViewType add one row after the items, and onCreateViewHolder builds a FooterViewHolder
 * for it. Binding an item near the list's end, or tapping the footer, sets the isLoading flag and
 * calls the OnFooterViewClickListener. No further request is sent until finishLoad clears that
 * flag. Tapping a member row opens TopsDetailListActivity with that member's data in the Intent.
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
import com.miletro.poetry.entity.TopsListResult;
import com.miletro.poetry.listener.OnFooterViewClickListener;
import com.miletro.poetry.utils.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class ReadCloudTopsRVAdapter extends RecyclerView.Adapter<ReadCloudTopsRVAdapter.MViewHolder> {

    /**
     * Live list that backs every item row. getItems hands it out and setItems replaces it, and
     * neither notifies the RecyclerView, so the caller must call a notify method after changing
     * the list.
     */
    private List<TopsListResult.TopsItem> items;

    private LayoutInflater mLayoutInflater;

    public boolean isUseFooter() {
        return useFooter;
    }

    public void setUseFooter(boolean useFooter) {
        this.useFooter = useFooter;
    }

    /**
     * When true, one footer row is counted after the items, at position items.size(); for example,
     * 10 items give 11 rows, and the last one is the footer.
     */
    private boolean useFooter;
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_FOOTER = 1;

    private Context context;

    private OnFooterViewClickListener onFooterViewClickListener;

    public OnFooterViewClickListener getOnFooterViewClickListener() {
        return onFooterViewClickListener;
    }

    public void setOnFooterViewClickListener(OnFooterViewClickListener onFooterViewClickListener) {
        this.onFooterViewClickListener = onFooterViewClickListener;
    }

    /**
     * Set by near-end binding and by footer taps, and cleared only by finishLoad. While it is
     * true, no load request is sent and the footer shows its progress bar.
     */
    private boolean isLoading;

    /**
     * The footer is not rebound here, so its text and progress bar change only after the caller
     * notifies the adapter.
     */
    public void finishLoad() {
        isLoading = false;
    }


    public ReadCloudTopsRVAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        this.context = context;
    }

    public List<TopsListResult.TopsItem> getItems() {
        return items;
    }

    public void setItems(List<TopsListResult.TopsItem> items) {
        this.items = items;
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = null;
        if (viewType == TYPE_FOOTER) {
            view = mLayoutInflater.inflate(R.layout.item_footer, parent, false);
            return new FooterViewHolder(view);
        } else {
            view = mLayoutInflater.inflate(R.layout.item_read_cloud_rq, parent, false);
            return new MViewHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(MViewHolder holder, final int position) {
        // Positions at or past items.size() are the footer. Without a footer, every position maps
        // to an item.
        if (useFooter) {
            if (position >= items.size()) {
                onBindFootView(holder, position);
            } else {
                onBindNormalView(holder, position);
            }
        } else {
            onBindNormalView(holder, position);
        }
    }

    private void onBindFootView(MViewHolder holder, final int position) {
        FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        // When no listener is set, this is skipped, so the footer keeps the listener it had
        // before, or none, and a tap then does nothing.
        if (onFooterViewClickListener != null) {
            footerViewHolder.onFooterViewClickListener = onFooterViewClickListener;
        }
        // The footer reads and sets the adapter's isLoading through this reference when it is
        // tapped.
        footerViewHolder.adapter = this;
        if (isLoading) {
            footerViewHolder.progressBar.setVisibility(View.VISIBLE);
            footerViewHolder.titleView.setText("正在加载更多...");
        } else {
            footerViewHolder.progressBar.setVisibility(View.GONE);
            footerViewHolder.titleView.setText("点击加载更多");
        }
    }

    private void onBindNormalView(MViewHolder holder, final int position) {
        if (useFooter) {
            // Asks for more when fewer than four items remain from this position. With 20 items,
            // position 17 gives 3 and fires, while position 16 gives 4 and does not. An empty list
            // binds no item row, so only a footer tap can start loading.
            if (!isLoading && items.size() - position < 4) {
                isLoading = true;
                if (onFooterViewClickListener != null) {
                    onFooterViewClickListener.onFooterViewClick(this);
                }
            }
        }
        TopsListResult.TopsItem topsItem = items.get(position);
        holder.headView.setImageURI(topsItem.getAvatar());
        holder.titleView.setText(topsItem.getMemberName());
        holder.flowerCountView.setText(topsItem.getFlowers());
        holder.voiceCountView.setText(topsItem.getWorks());
        // Kept so that the row's click handler opens the item most recently bound to this holder.
        holder.topsItem = topsItem;
    }


    @Override
    public int getItemCount() {
        if (useFooter) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (useFooter) {
            if (position >= items.size()) {
                return TYPE_FOOTER;
            } else {
                return TYPE_NORMAL;
            }
        } else {
            return TYPE_NORMAL;
        }
    }

    public class MViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView headView;
        TextView titleView;
        TextView flowerCountView;
        TextView voiceCountView;
        TopsListResult.TopsItem topsItem;

        public MViewHolder(View itemView) {
            super(itemView);
            headView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_head);
            titleView = (TextView) itemView.findViewById(R.id.txt_user_name);
            flowerCountView = (TextView) itemView.findViewById(R.id.txt_flower_num);
            voiceCountView = (TextView) itemView.findViewById(R.id.txt_voice_num);
            // FooterViewHolder also runs this constructor. If the layout has no txt_user_name,
            // setup stops here, with no fonts, no rounding and no row click handler.
            if(titleView==null){
                return;
            }
            titleView.setTypeface(MethodUtil.getFontSTBlack());
            flowerCountView.setTypeface(MethodUtil.getFontSTBold());
            voiceCountView.setTypeface(MethodUtil.getFontSTBold());

            // setRoundAsCircle overrides the corner radius, so the avatar is drawn as a circle.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(1000f);
            roundingParams.setRoundAsCircle(true);
            headView.getHierarchy().setRoundingParams(roundingParams);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Pair<View, String>> viewList = new ArrayList<Pair<View, String>>();
                    // With viewList empty, the transition has no shared elements. The cast needs
                    // context to be an Activity; otherwise a ClassCastException is thrown on
                    // click.
                    ActivityOptionsCompat options = ActivityOptionsCompat
                            .makeSceneTransitionAnimation((Activity) context,
                                    viewList.toArray(new Pair[viewList.size()])
                            );
                    // The detail screen receives the member's id, name, avatar, flower count and
                    // work count under these extra keys.
                    Intent intent = new Intent(context, TopsDetailListActivity.class);
                    intent.putExtra("memberid", topsItem.getMemberId());
                    intent.putExtra("memberName", topsItem.getMemberName());
                    intent.putExtra("avatar", topsItem.getAvatar());
                    intent.putExtra("flowers", topsItem.getFlowers());
                    intent.putExtra("works", topsItem.getWorks());
                    context.startActivity(intent, options.toBundle());
                }
            });
        }
    }

    public class FooterViewHolder extends MViewHolder implements View.OnClickListener {
        ProgressBar progressBar;
        /**
         * Hides MViewHolder.titleView. onBindFootView sets the loading text or the tap-to-load
         * text through this field.
         */
        TextView titleView;

        OnFooterViewClickListener onFooterViewClickListener;

        ReadCloudTopsRVAdapter adapter;

        boolean isLoading;

        FooterViewHolder(View rootView) {
            super(rootView);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
            titleView = (TextView) rootView.findViewById(R.id.txt_title);
            // The footer's whole view is its tap target.
            rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter's own flag, which near-end loading also sets, holds further requests
            // until finishLoad.
            if (onFooterViewClickListener != null && !adapter.isLoading) {
                adapter.isLoading = true;
                onFooterViewClickListener.onFooterViewClick(adapter);
            }
        }
    }
}
