package com.jallara.atlantaapp.Views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jallara.atlantaapp.R;

import java.util.ArrayList;

/**
 * Shows ReportGS rows (voucher number, date, party, amounts, type) and filters them by each row's
 * search text.
 */
public class ReportAdapter extends BaseAdapter implements Filterable {


    private Activity context;

    ArrayList<ReportGS>ReportGSs;
    /**
     * Holds the full list from the first filter run on, so a shorter query widens the results
     * again.
     */
    ArrayList<ReportGS> original;
    Context c;

    public ReportAdapter(Activity context,ArrayList<ReportGS>ReportGSs) {

        this.context = context;
        this.ReportGSs=ReportGSs;

    }

    @Override
    public int getCount() {
        return ReportGSs.size();
    }

    @Override
    public Object getItem(int i) {
        return ReportGSs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewholder;
        // Only a new row is inflated and tagged with a ViewHolder. A recycled row reuses the
        // holder it already has.
        if(view==null){

            //binding the ViewHolder class
            LayoutInflater layoutinflater= context.getLayoutInflater();
            view=layoutinflater.inflate(R.layout.report_adapter,null,true);
            viewholder=new ViewHolder(view);
            view.setTag(viewholder);
        }
        else {

            viewholder=(ViewHolder)view.getTag();
        }

        //getting current position data from common adapter using getItem method.
        ReportGS ReportGs=(ReportGS)getItem(i);
        //set the data in view from GetterSetter to TextViews
        viewholder.VoucherNumber.setText(ReportGs.getVoucherNO());
        viewholder.VoucherDate.setText(ReportGs.getDate());
        viewholder.PartyName.setText(ReportGs.getPartyName());
        viewholder.GrantAmount.setText(ReportGs.getGrantAmount());
        viewholder.Paid.setText(ReportGs.getPaid());
        viewholder.Balance.setText(ReportGs.getBalance());
        viewholder.Type.setText(ReportGs.getType());


        return view;
    }



    //return Filter Interface in getFilter Method. Also Notify the adapter after filtering.
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                //initialize the filterResults
                FilterResults results = new FilterResults();
                ArrayList<ReportGS>tempList = new ArrayList<ReportGS>();

                //if original list is null than assign the current list to original
                if(original==null){
                    // This keeps the adapter's current list object. It is not a copy.
                    original = ReportGSs;

                }

                //If constraint(CharSequence that is received) is not null we do our job for filtering
                if(constraint!=null){
                    if(original!=null &&original.size()>0){
                        for(final ReportGS gs:original){
                            // Case-insensitive substring match. Each row's search string must be
                            // non-null.
                            if(gs.getSearch().toLowerCase().contains(constraint.toString().toLowerCase())){
                                tempList.add(gs);
                            }


                        }

                    }
                    // Matches keep their order from original.
                    results.values=tempList;
                }else {
                    // A null constraint clears the filter, so every row of original shows again.
                    results.values=original;
                }
                return results;
            }


            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                //now we have to inform the adapter about the new list filtered
                ReportGSs = (ArrayList<ReportGS>) results.values;
                // Redraws the list with the filtered rows.
                notifyDataSetChanged();
            }

        };
        return filter;


    }

    class ViewHolder{

        TextView VoucherDate,VoucherNumber,PartyName,GrantAmount,Paid,Balance,Type;
        ViewHolder(View v) {

            VoucherDate=v.findViewById(R.id.VoucherDate);
            VoucherNumber=v.findViewById(R.id.VoucherNumber);
            PartyName=v.findViewById(R.id.PartyName);
            GrantAmount=v.findViewById(R.id.GrantAmount);
            Paid=v.findViewById(R.id.Paid);
            Balance=v.findViewById(R.id.Balance);
            Type=v.findViewById(R.id.Type);
        }
    }
}
