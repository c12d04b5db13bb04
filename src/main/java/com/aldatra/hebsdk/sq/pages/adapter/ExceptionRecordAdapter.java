/*
 * Shows a list of TradeRecord entries with one row per record, each with a point marker, a station
 * name, an attach label, a formatted time and a button. The host creates it with a listener and
 * fills it through setData or addData. RecyclerView then calls onCreateViewHolder to inflate
 * j_record_exception_item and onBindViewHolder to fill each row from the record at that position.
 * Pressing a row's j_supp_btn passes that row's record back to the listener.
 */
package com.aldatra.hebsdk.sq.pages.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatra.hebsdk.sq.R;
import com.aldatra.hebsdk.sq.model.TradeRecord;
import com.aldatra.mobilesdk.commonlib.StringTool;

import java.util.ArrayList;
import java.util.List;

public class ExceptionRecordAdapter extends RecyclerView.Adapter<ExceptionRecordAdapter.Holder> {
    private Context context;
    private ItemClickListener itemClickListener;
    private List<TradeRecord> dataList = new ArrayList<>();

    public ExceptionRecordAdapter(Context context, ItemClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so a later addData appends into that same
     * list; notifyDataSetChanged makes RecyclerView rebind every visible row.
     */
    public void setData(List<TradeRecord> list){
        this.dataList = list;
        notifyDataSetChanged();
    }

    /**
     * Before any setData call, this appends to the adapter's own empty ArrayList created with the
     * field.
     */
    public void addData(List<TradeRecord> list){
        this.dataList.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.j_record_exception_item, viewGroup, false);
        return new Holder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TradeRecord item = dataList.get(position);
        if (item != null){

            // matflag "2" fills the row from the in-side info (getIninfo) with the j_point_start
            // marker and j_attach_out text, and matflag "1" uses the out-side info (getOtinfo)
            // with j_point_end and j_attach_in. Only these two values write these four views. The
            // time arrives as yyyyMMddHHmmss and is shown as month, day and clock time.
            if (item.getMatflag().equals("2")){
                holder.j_point_view.setBackgroundResource(R.drawable.j_point_start);
                holder.j_point_text.setText(item.getIninfo().getStationnm());
                holder.j_attach_text.setText(R.string.j_attach_out);
                holder.j_start_time_text.setText(StringTool.formatTimeStr(item.getIninfo()
                        .getTime(),"yyyyMMddHHmmss","MM月dd日 HH:mm:ss"));
            }else if (item.getMatflag().equals("1")){
                holder.j_point_view.setBackgroundResource(R.drawable.j_point_end);
                holder.j_point_text.setText(item.getOtinfo().getStationnm());
                holder.j_attach_text.setText(R.string.j_attach_in);
                holder.j_start_time_text.setText(StringTool.formatTimeStr(item.getOtinfo()
                        .getTime(),"yyyyMMddHHmmss","MM月dd日 HH:mm:ss"));
            }

            // 跳转补登记
            if (itemClickListener != null) {
                // A new listener is set on every bind and replaces the one from any earlier
                // record, so a recycled row reports the record bound to it last.
                holder.j_supp_btn.setOnClickListener(new View.OnClickListener() {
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
        private LinearLayout j_supp_btn;
        private View j_point_view;
        private TextView j_point_text;
        private TextView j_attach_text;
        private TextView j_start_time_text;

        Holder(@NonNull View itemView) {
            super(itemView);
            j_supp_btn = itemView.findViewById(R.id.j_supp_btn);
            j_point_view = itemView.findViewById(R.id.j_point_view);
            j_point_text = itemView.findViewById(R.id.j_point_text);
            j_attach_text = itemView.findViewById(R.id.j_attach_text);
            j_start_time_text = itemView.findViewById(R.id.j_start_time_text);
        }
    }

    public static abstract class ItemClickListener {
         public abstract void onItemClick(TradeRecord record);
    }
}
