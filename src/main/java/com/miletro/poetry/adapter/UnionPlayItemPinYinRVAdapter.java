/*
 * Binds a list of pinyin entries into a RecyclerView, with one row per entry showing its pinyin
 * text and its word, both in the bold font. There is a single row type. The list starts empty
 * until setItems hands in the caller's list.
 */
package com.miletro.poetry.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miletro.poetry.R;
import com.miletro.poetry.entity.PoemItem;
import com.miletro.poetry.utils.MethodUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 适配器
 */
public class UnionPlayItemPinYinRVAdapter extends RecyclerView.Adapter<UnionPlayItemPinYinRVAdapter.MViewHolder> {
    private LayoutInflater mLayoutInflater;
    private List<PoemItem.PinYin> items;

    private Context context;


    public UnionPlayItemPinYinRVAdapter(Context context) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();

        this.context = context;
    }

    public List<PoemItem.PinYin> getItems() {
        return items;
    }

    /**
     * Replaces the list by reference and does not notify the RecyclerView, so the caller must
     * refresh it after setting items.
     */
    public void setItems(List<PoemItem.PinYin> items) {
        this.items = items;
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mLayoutInflater.inflate(R.layout.item_pinyin_item, parent, false);

        return new MViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, int position) {
        onBindNormalView(holder, position);
    }

    private void onBindNormalView(MViewHolder holder, int position) {
        PoemItem.PinYin pinYin = this.items.get(position);
        holder.pinyinView.setText(pinYin.getPinyin());
        holder.wordView.setText(pinYin.getWord());

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Every row uses the same layout, so a constant type lets RecyclerView reuse any holder
        // for any position.
        return 0;
    }

    public class MViewHolder extends RecyclerView.ViewHolder {
        TextView pinyinView;
        TextView wordView;

        public MViewHolder(View view) {
            super(view);
            this.pinyinView = (TextView) view.findViewById(R.id.txt_pinyin);
            this.wordView = (TextView) view.findViewById(R.id.txt_word);

            // Typefaces are set once when a holder is created; binding changes only the text.
            pinyinView.setTypeface(MethodUtil.getFontSTBold());
            wordView.setTypeface(MethodUtil.getFontSTBold());
        }
    }

}
