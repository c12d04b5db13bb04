/*
 * Lists StationModel entries by their linenm in j_station_left_item rows and shades a row gray
 * when its model reports isSelected. Clicking a row hands the listener the row's position and that
 * model's line info list, whose element type matches what StationRightAdapter.setData takes. The
 * adapter never changes isSelected itself, so the shading moves only after the models are updated
 * and the rows are bound again.
 */
package com.aldatra.hebsdk.sq.pages.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class StationLeftAdapter extends RecyclerView.Adapter<StationLeftAdapter.Holder> {

    private Context context;
    private List<StationModel> dataList = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public StationLeftAdapter(Context context, ItemClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Keeps the caller's list by reference; addData appends into that same list.
     */
    public void setData(List<StationModel> list){
        this.dataList = list;
        notifyDataSetChanged();
    }

    public void addData(List<StationModel> list){
        this.dataList.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.j_station_left_item,viewGroup,false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        StationModel item = dataList.get(position);

        if (item != null){
            holder.j_text_view.setText(item.getLinenm());
            // Both branches set a color, so a recycled row that was gray turns white again when it
            // is bound to an unselected model.
            holder.j_text_view.setBackgroundColor(item.isSelected() ? context.getResources().getColor(R.color.j_gray) : Color.WHITE);
            if (itemClickListener != null){
                holder.j_text_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition is read at click time, so it reflects the row's
                        // current place even after items move. RecyclerView returns NO_POSITION
                        // (-1) while the row's position is not yet known.
                        itemClickListener.onItemClick(holder.getAdapterPosition(),item.getLineinfo());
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


    public static abstract class ItemClickListener {
        public abstract void onItemClick(int position, List<StationModel.LineinfoBean> lineInfo);
    }
}
