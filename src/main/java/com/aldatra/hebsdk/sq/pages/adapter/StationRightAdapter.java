/*
 * Lists StationModel.LineinfoBean entries by name in j_station_right_item rows, one text view per
 * row. The host fills it through setData or addData, and clicking a row passes that row's bean to
 * the listener given at construction.
 */
package com.aldatra.hebsdk.sq.pages.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatra.hebsdk.sq.R;
import com.aldatra.hebsdk.sq.model.StationModel;

import java.util.ArrayList;
import java.util.List;

public class StationRightAdapter extends RecyclerView.Adapter<StationRightAdapter.Holder> {

    private Context context;
    private List<StationModel.LineinfoBean> dataList = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public StationRightAdapter(Context context, ItemClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;

    }

    /**
     * Keeps the caller's list by reference, so addData appends into it; both calls rebind all rows
     * through notifyDataSetChanged.
     */
    public void setData(List<StationModel.LineinfoBean> list){
        this.dataList = list;
        notifyDataSetChanged();
    }

    public void addData(List<StationModel.LineinfoBean> list){
        this.dataList.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.j_station_right_item,viewGroup,false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        StationModel.LineinfoBean item = dataList.get(position);

        if (item != null){
            holder.j_text_view.setText(item.getName());

            // The listener is fixed at construction, and when it is null no row gets a click
            // handler. When it is set, each bind replaces the row's handler, so the bean reported
            // is always the one bound last to that row.
            if (itemClickListener != null){
                holder.j_text_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(item);
                    }
                });
            }

        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class Holder extends RecyclerView.ViewHolder{
        private TextView j_text_view;

        Holder(@NonNull View itemView) {
            super(itemView);
            j_text_view = itemView.findViewById(R.id.j_text_view);
        }
    }

    /**
     * Callers subclass this and implement onItemClick to receive the tapped bean.
     */
    public static abstract class ItemClickListener {
        public abstract void onItemClick(StationModel.LineinfoBean station);

    }
}
