/*
 * Shows a list of TradeRecord trips with one row per record, built from j_record_normal_item.
 * onBindViewHolder picks the ride type from txnscene, then fills the start station, payment time,
 * amount label and both amounts for every record. setData and addData feed the list the same way
 * as in ExceptionRecordAdapter, and rows have no click handling.
 */
package com.aldatra.hebsdk.sq.pages.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatra.hebsdk.sq.R;
import com.aldatra.hebsdk.sq.model.TradeRecord;
import com.aldatra.mobilesdk.commonlib.StringTool;

import java.util.ArrayList;
import java.util.List;

public class NormalRecordAdapter extends RecyclerView.Adapter<NormalRecordAdapter.Holder> {
    private Context context;
    private List<TradeRecord> dataList = new ArrayList<>();

    public NormalRecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the caller's list by reference; addData later appends into it, and both call
     * notifyDataSetChanged to rebind all rows.
     */
    public void setData(List<TradeRecord> list){
        this.dataList =  list;
        notifyDataSetChanged();
    }

    public void addData(List<TradeRecord> list){
        this.dataList.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.j_record_normal_item, viewGroup, false);
        return new Holder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TradeRecord record = dataList.get(position);
        if (record != null){
            // txnscene "0" hides j_end_lay and shows only the entry time with the j_bus icon and
            // j_take_bus text. txnscene "1" shows the end station, the j_subway icon and both
            // entry and exit times. Only "0" and "1" set these views.
            if (record.getTxnscene().equals("0")){
                holder.j_end_lay.setVisibility(View.GONE);
                holder.j_take_type_image.setImageResource(R.drawable.j_bus);
                holder.j_take_type_text.setText(R.string.j_take_bus);
                holder.j_start_time_text.setText(StringTool.formatTimeStr(record.getIninfo().getTime(),"yyyyMMddHHmmss","MM月dd日 HH:mm:ss"));
            }else if (record.getTxnscene().equals("1")){
                holder.j_end_lay.setVisibility(View.VISIBLE);
                holder.j_end_station_text.setText(record.getOtinfo().getStationnm());
                holder.j_take_type_image.setImageResource(R.drawable.j_subway);
                holder.j_take_type_text.setText(R.string.j_take_subway);

                // The two dates are compared in month-day form only, so the clock times do not
                // affect whether they match.
                String startDate = StringTool.formatTimeStr(record.getIninfo().getTime(),"yyyyMMddHHmmss","MM月dd日");
                String endDate = StringTool.formatTimeStr(record.getOtinfo().getTime(),"yyyyMMddHHmmss","MM月dd日");
                String startTime = "";
                // Example: an entry at 08:15:00 and an exit at 09:02:10 on the same day give the
                // entry date followed by "08:15:00 / 09:02:10". If the exit falls on another day,
                // its own date is printed before its time as well.
                if (startDate.equals(endDate)){
                    // 出行日期相同，只展示一个
                    startTime = StringTool.formatTimeStr(record.getIninfo().getTime(),"yyyyMMddHHmmss","MM月dd日 HH:mm:ss")+
                            " / "+
                            StringTool.formatTimeStr(record.getOtinfo().getTime(),"yyyyMMddHHmmss","HH:mm:ss");
                }else {
                    startTime = StringTool.formatTimeStr(record.getIninfo().getTime(),"yyyyMMddHHmmss","MM月dd日 HH:mm:ss")+
                            " / "+
                            StringTool.formatTimeStr(record.getOtinfo().getTime(),"yyyyMMddHHmmss","MM月dd日 HH:mm:ss");
                }
                holder.j_start_time_text.setText(startTime);

            }

            // These lines run for every record whatever its txnscene. The start station uses the
            // in-side info, and the payment time comes from msglstuptime in the same
            // yyyyMMddHHmmss input form.
            holder.j_start_station_text.setText(record.getIninfo().getStationnm());
            holder.j_pay_time_text.setText(StringTool.formatTimeStr(record.getMsglstuptime(),"yyyyMMddHHmmss","MM月dd日 HH:mm:ss"));

            // mattype "4" labels the first amount with j_fine_amt, and any other value uses
            // j_take_amt, so the label is set again on every bind.
            if (record.getMattype().equals("4")){
                holder.j_take_amt_tip_text.setText(R.string.j_fine_amt);
            }else {
                holder.j_take_amt_tip_text.setText(R.string.j_take_amt);
            }

            // Each amount string is parsed as int before StringTool.changeF2Y. A non-numeric or
            // out-of-int-range value is caught and logged, and that text view is emptied, so a
            // recycled row shows no earlier record's amount. Each amount has its own try, so a bad
            // first amount does not stop the second.
            try {
                // orgamt feeds j_take_amt_text and txnamt feeds j_pay_amt_text, each prefixed with
                // the ￥ sign.
                holder.j_take_amt_text.setText("￥"+StringTool.changeF2Y(Integer.parseInt(record.getOrgamt())));
            } catch (Exception e) {
                holder.j_take_amt_text.setText("");
                e.printStackTrace();
            }

            try {
                holder.j_pay_amt_text.setText("￥"+StringTool.changeF2Y(Integer.parseInt(record.getTxnamt())));
            } catch (Exception e) {
                holder.j_pay_amt_text.setText("");
                e.printStackTrace();
            }

        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up each row view once when the row is inflated, so binding only sets values on the
     * stored references.
     */
    class Holder extends RecyclerView.ViewHolder{
        private TextView j_start_station_text;
        private LinearLayout j_end_lay;
        private TextView j_end_station_text;
        private TextView j_start_time_text;
        private TextView j_pay_time_text;
        private ImageView j_take_type_image;
        private TextView j_take_type_text;
        private TextView j_take_amt_tip_text;
        private TextView j_take_amt_text;
        private TextView j_pay_amt_text;

        Holder(@NonNull View itemView) {
            super(itemView);
            j_start_station_text = itemView.findViewById(R.id.j_start_station_text);
            j_end_lay = itemView.findViewById(R.id.j_end_lay);
            j_end_station_text = itemView.findViewById(R.id.j_end_station_text);
            j_start_time_text = itemView.findViewById(R.id.j_start_time_text);
            j_pay_time_text = itemView.findViewById(R.id.j_pay_time_text);
            j_take_type_image = itemView.findViewById(R.id.j_take_type_image);
            j_take_type_text = itemView.findViewById(R.id.j_take_type_text);
            j_take_amt_tip_text = itemView.findViewById(R.id.j_take_amt_tip_text);
            j_take_amt_text = itemView.findViewById(R.id.j_take_amt_text);
            j_pay_amt_text = itemView.findViewById(R.id.j_pay_amt_text);
        }
    }
}
