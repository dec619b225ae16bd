/*
 * Lists questions in a RecyclerView, each row showing a star icon for its difficulty level, a
 * title and a correct rate. Optionally, one footer row after the items drives paging. Binding an
 * item near the end, or tapping that footer, sets the shared isLoading flag and calls the
 * OnFooterViewClickListener once. Further requests wait until the caller invokes finishLoad and
 * then notifies the adapter.
 */
package com.miletro.poetry.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miletro.poetry.R;
import com.miletro.poetry.entity.CorrectPercentResult;
import com.miletro.poetry.listener.OnFooterViewClickListener;
import com.miletro.poetry.utils.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class TestingCorrectPercentRVAdapter extends RecyclerView.Adapter<TestingCorrectPercentRVAdapter.MViewHolder> {

    /**
     * Live list behind the rows. setItems swaps the reference without notifying, so the caller
     * must notify after any change.
     */
    private List<CorrectPercentResult.CorrectPercentItem> items;

    private LayoutInflater mLayoutInflater;

    public boolean isUseFooter() {
        return useFooter;
    }

    public void setUseFooter(boolean useFooter) {
        this.useFooter = useFooter;
    }

    /**
     * When true, getItemCount adds one row, and every position at or past items.size() gets
     * TYPE_FOOTER and a FooterViewHolder.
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
     * Shared by near-end binding and footer taps. Only finishLoad resets it.
     */
    private boolean isLoading;

    /**
     * Only clears the flag. The footer still shows its loading state until it is rebound.
     */
    public void finishLoad() {
        isLoading = false;
    }


    public TestingCorrectPercentRVAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        this.context = context;
    }

    public List<CorrectPercentResult.CorrectPercentItem> getItems() {
        return items;
    }

    public void setItems(List<CorrectPercentResult.CorrectPercentItem> items) {
        this.items = items;
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = null;
        if (viewType == TYPE_FOOTER) {
            view = mLayoutInflater.inflate(R.layout.item_footer, parent, false);
            return new FooterViewHolder(view);
        } else {
            view = mLayoutInflater.inflate(R.layout.item_testing_correct_percent_list, parent, false);
            return new MViewHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(MViewHolder holder, final int position) {
        // The footer sits at position items.size(); for example, with 5 items it is position 5.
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
        // Without a listener, the footer keeps its earlier one, or none, so a tap may do nothing.
        if (onFooterViewClickListener != null) {
            footerViewHolder.onFooterViewClickListener = onFooterViewClickListener;
        }
        // Lets the footer's click handler check and set this adapter's isLoading.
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
            // Fires when fewer than four items lie at or after this position. With 12 items,
            // binding position 9 gives 3 and sends one request, and later bindings are held back
            // by isLoading. An empty list never reaches here, so only a footer tap can load.
            if (!isLoading && items.size() - position < 4) {
                isLoading = true;
                if (onFooterViewClickListener != null) {
                    onFooterViewClickListener.onFooterViewClick(this);
                }
            }
        }
        CorrectPercentResult.CorrectPercentItem testResult = items.get(position);
        // The difficulty level is a string parsed as an int. A non-numeric value throws
        // NumberFormatException while the row is being bound.
        switch(Integer.parseInt(testResult.getDifficultyLevel())){
            case 1:
                holder.tagImageView.setImageResource(R.mipmap.icn_star_1_small);
                break;
            case 2:
                holder.tagImageView.setImageResource(R.mipmap.icn_star_2_small);
                break;
            case 3:
                holder.tagImageView.setImageResource(R.mipmap.icn_star_3_small);
                break;
            default:
                // Levels other than 1, 2 or 3 fall back to the one-star icon.
                holder.tagImageView.setImageResource(R.mipmap.icn_star_1_small);
                break;
        }
        holder.titleView.setText(testResult.getTitle());
        // Shows the correct rate as given by the item, with no formatting applied here.
        holder.percentView.setText(testResult.getCorrectRate());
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
        TextView titleView;
        TextView percentView;
        ImageView tagImageView;

        public MViewHolder(View itemView) {
            super(itemView);
            // img_easy_tag is looked up for every layout, the footer included.
            tagImageView = (ImageView) itemView.findViewById(R.id.img_easy_tag);
            // The footer layout also goes through this constructor, because FooterViewHolder
            // extends this class; it has a txt_title but no txt_percent, so the row setup stops.
            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            percentView = (TextView) itemView.findViewById(R.id.txt_percent);
            if (percentView == null) {
                return;
            }
            // Fonts and the row click handler are set only for item rows, since footers return
            // early above.
            titleView.setTypeface(MethodUtil.getFontSTRegular());
            percentView.setTypeface(MethodUtil.getFontSTBold());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    public class FooterViewHolder extends MViewHolder implements View.OnClickListener {
        ProgressBar progressBar;
        /**
         * Hides MViewHolder.titleView. Both fields point at the footer's txt_title, and
         * onBindFootView writes through this one.
         */
        TextView titleView;

        OnFooterViewClickListener onFooterViewClickListener;

        TestingCorrectPercentRVAdapter adapter;

        boolean isLoading;

        FooterViewHolder(View rootView) {
            super(rootView);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
            titleView = (TextView) rootView.findViewById(R.id.txt_title);
            // The whole footer view takes taps and hands them to onClick below.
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
