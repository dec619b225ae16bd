/*
 * Lists test results in a RecyclerView, each row showing a circular avatar, a name and three
 * correct rates labelled easy, middle and difficult. With useFooter set, one extra footer row
 * follows the items and drives paging. Binding an item within three of the end, or tapping the
 * footer, sets isLoading and calls the OnFooterViewClickListener. The next request can only follow
 * after finishLoad.
 */
package com.miletro.poetry.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.miletro.poetry.R;
import com.miletro.poetry.entity.TestResult;
import com.miletro.poetry.listener.OnFooterViewClickListener;
import com.miletro.poetry.utils.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class TestingResultRVAdapter extends RecyclerView.Adapter<TestingResultRVAdapter.MViewHolder> {

    /**
     * Backing list for the rows. setItems and outside edits through getItems do not notify the
     * RecyclerView themselves.
     */
    private List<TestResult.ResultItem> items;

    private LayoutInflater mLayoutInflater;

    public boolean isUseFooter() {
        return useFooter;
    }

    public void setUseFooter(boolean useFooter) {
        this.useFooter = useFooter;
    }

    /**
     * Adds one row after the items for the footer; for example, 8 results give 9 rows, with the
     * footer at position 8.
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
     * Set when a load is requested and cleared only by finishLoad. Both near-end binding and
     * footer taps check it first, so at most one request is outstanding.
     */
    private boolean isLoading;

    /**
     * Call this after a page arrives, then notify the adapter so the footer switches from its
     * loading text back to its tap prompt.
     */
    public void finishLoad() {
        isLoading = false;
    }


    public TestingResultRVAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        this.context = context;
    }

    public List<TestResult.ResultItem> getItems() {
        return items;
    }

    public void setItems(List<TestResult.ResultItem> items) {
        this.items = items;
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = null;
        if (viewType == TYPE_FOOTER) {
            view = mLayoutInflater.inflate(R.layout.item_footer, parent, false);
            return new FooterViewHolder(view);
        } else {
            view = mLayoutInflater.inflate(R.layout.item_testing_result_list, parent, false);
            return new MViewHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(MViewHolder holder, final int position) {
        // Routes positions from items.size() onward to the footer binder. When useFooter is false,
        // every position is an item.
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
        // With no listener set, the footer keeps whatever listener it had, and a tap does nothing
        // if that is none.
        if (onFooterViewClickListener != null) {
            footerViewHolder.onFooterViewClickListener = onFooterViewClickListener;
        }
        // The footer uses this reference to read and set the adapter's isLoading on tap.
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
            // Triggers when fewer than four items remain from this position. With 30 results,
            // binding position 27 gives 3 and requests more, while position 26 gives 4 and does
            // not. An empty list binds no items, so loading then starts only from the footer.
            if (!isLoading && items.size() - position < 4) {
                isLoading = true;
                if (onFooterViewClickListener != null) {
                    onFooterViewClickListener.onFooterViewClick(this);
                }
            }
        }
        // Each rate goes to its own view in order: rate 1 to easy, rate 2 to middle, rate 3 to
        // difficult.
        TestResult.ResultItem testResult = items.get(position);
        holder.nameView.setText(testResult.getName());
        holder.easyPercentView.setText(testResult.getCorrectRate1());
        holder.middlePercentView.setText(testResult.getCorrectRate2());
        holder.difficultPercentView.setText(testResult.getCorrectRate3());
        // The avatar is loaded from the item's avatar string as an image URI.
        holder.headView.setImageURI(testResult.getAvatar());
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
        TextView nameView;
        TextView easyPercentView;
        TextView middlePercentView;
        TextView difficultPercentView;

        public MViewHolder(View itemView) {
            super(itemView);
            // The footer layout also comes through here via FooterViewHolder, so these lookups can
            // return null.
            headView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_head);
            nameView = (TextView) itemView.findViewById(R.id.txt_name);
            easyPercentView = (TextView) itemView.findViewById(R.id.txt_easy_percent);
            middlePercentView = (TextView) itemView.findViewById(R.id.txt_middle_percent);
            difficultPercentView = (TextView) itemView.findViewById(R.id.txt_difficult_percent);
            // FooterViewHolder runs this constructor on item_footer, which has no row views.
            if (nameView == null) {
                return;
            }
            nameView.setTypeface(MethodUtil.getFontSTBlack());
            easyPercentView.setTypeface(MethodUtil.getFontSTBlack());
            middlePercentView.setTypeface(MethodUtil.getFontSTBlack());
            difficultPercentView.setTypeface(MethodUtil.getFontSTBlack());

            // The corner radius is overridden by setRoundAsCircle, so avatars render as circles.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(1000f);
            roundingParams.setRoundAsCircle(true);
            headView.getHierarchy().setRoundingParams(roundingParams);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Footer row whose own click handler requests the next page. Being a MViewHolder lets it share
     * the adapter's holder type.
     */
    public class FooterViewHolder extends MViewHolder implements View.OnClickListener {
        ProgressBar progressBar;
        /**
         * Hides MViewHolder.titleView. onBindFootView writes the loading or tap-to-load text
         * through this field.
         */
        TextView titleView;

        OnFooterViewClickListener onFooterViewClickListener;

        TestingResultRVAdapter adapter;

        boolean isLoading;

        FooterViewHolder(View rootView) {
            super(rootView);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
            titleView = (TextView) rootView.findViewById(R.id.txt_title);
            // The whole footer is clickable and forwards taps to onClick below.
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
