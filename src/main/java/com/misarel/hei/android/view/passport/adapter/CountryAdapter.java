/*
 * Shows countries in a RecyclerView, one row per entry with its "+code" and name, and reports the
 * country of a tapped row to a single listener. The row layout and view ids are resolved by
 * resource name through RRUtils before use.
 */
package com.misarel.hei.android.view.passport.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.misarel.hei.android.constants.HeCountryInfo;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.VH> {

    /**
     * 用于集中接收事件
     */
    public interface OnItemClickListener {

        void onItemClick(HeCountryInfo item);
    }

    /**
     * The caller's list is kept as given, not copied.
     */
    private List<HeCountryInfo> items;
    private OnItemClickListener listener;

    public CountryAdapter(List<HeCountryInfo> items, OnItemClickListener l) {
        this.items = items;
        listener = l;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout is looked up by its resource entry name in the parent's context rather
        // than used directly as a compiled id.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(RRUtils.layout(parent.getContext(), R.layout.item_rv_country), parent, false);
        return new VH(itemView);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Skips binding when the list is null, empty or shorter than position, leaving the row's
        // old content.
        if (items == null || items.size() == 0 || position >= items.size()) return;

        final HeCountryInfo item = items.get(position);
        holder.codeView.setText(String.format("+%s",item.getCountryCode()));
        holder.nameView.setText(item.getCountryName());
        // The listener is attached on every bind so a recycled row reports the country it now
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    static class VH extends RecyclerView.ViewHolder {

        TextView codeView;

        TextView nameView;

        public VH(View itemView) {
            super(itemView);
            codeView = itemView.findViewById(RRUtils.id(itemView.getContext(), R.id.tv_country_code));
            nameView = itemView.findViewById(RRUtils.id(itemView.getContext(), R.id.tv_country_name));
        }
    }
}
