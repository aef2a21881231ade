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
 * Shows ReportsGS rows in up to eight text views and filters them by each row's search text.
 */
public class ReportsAdapter extends BaseAdapter implements Filterable {


    private Activity context;

    ArrayList<ReportsGS>ReportsGSs;
    /**
     * Holds the full list from the first filter run on. Later queries match against it, not
     * against the last result.
     */
    ArrayList<ReportsGS> original;
    Context c;

    public ReportsAdapter(Activity context,ArrayList<ReportsGS>ReportsGSs) {

        this.context = context;
        this.ReportsGSs=ReportsGSs;

    }

    @Override
    public int getCount() {
        return ReportsGSs.size();
    }

    @Override
    public Object getItem(int i) {
        return ReportsGSs.get(i);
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
            view=layoutinflater.inflate(R.layout.reports_adapter,null,true);
            viewholder=new ViewHolder(view);
            view.setTag(viewholder);
        }
        else {

            viewholder=(ViewHolder)view.getTag();
        }

        //getting current position data from common adapter using getItem method.
        ReportsGS ReportsGs=(ReportsGS)getItem(i);
        //set the data in view from GetterSetter to TextViews
        viewholder.One   .setText(ReportsGs.getOne());
        viewholder.Two   .setText(ReportsGs.getTwo());
        viewholder.Three .setText(ReportsGs.getThree());
        viewholder.Four  .setText(ReportsGs.getFour());
        viewholder.Five  .setText(ReportsGs.getFive());
        viewholder.Six   .setText(ReportsGs.getSix());
        viewholder.Seven .setText(ReportsGs.getSeven());

        // Six and Seven are already set above. These blocks set visibility, and a null value hides
        // the view.
        if(ReportsGs.getSix()!=null){
            viewholder.Six.setVisibility(View.VISIBLE);
            viewholder.Six.setText(ReportsGs.getSix());
        }else {
            viewholder.Six.setVisibility(View.GONE);
        }
        if(ReportsGs.getSeven()!=null){
            viewholder.Seven.setVisibility(View.VISIBLE);
            viewholder.Seven.setText(ReportsGs.getSeven());
        }else {
            viewholder.Seven.setVisibility(View.GONE);
        }
        // Eight is set only here, so a null value hides it and leaves its old text in place.
        if(ReportsGs.getEight()!=null){
            viewholder.Eight.setVisibility(View.VISIBLE);
            viewholder.Eight .setText(ReportsGs.getEight());
        }else {
            viewholder.Eight.setVisibility(View.GONE);
        }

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
                ArrayList<ReportsGS>tempList = new ArrayList<ReportsGS>();

                //if original list is null than assign the current list to original
                if(original==null){
                    // This keeps the adapter's current list object. It is not a copy.
                    original = ReportsGSs;

                }

                //If constraint(CharSequence that is received) is not null we do our job for filtering
                if(constraint!=null){
                    if(original!=null &&original.size()>0){
                        for(final ReportsGS gs:original){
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
                ReportsGSs = (ArrayList<ReportsGS>) results.values;
                // Redraws the list with the filtered rows.
                notifyDataSetChanged();
            }

        };
        return filter;


    }

    class ViewHolder{

        /**
         * Eight needs a view with that id in the row layout, as do the other seven.
         */
        TextView One,Two,Three,Four,Five,Six,Seven,Eight;
        ViewHolder(View v) {

            One   = v.findViewById(R.id.One);
            Two   = v.findViewById(R.id.Two);
            Three = v.findViewById(R.id.Three);
            Four  = v.findViewById(R.id.Four);
            Five  = v.findViewById(R.id.Five);
            Six   = v.findViewById(R.id.Six);
            Seven = v.findViewById(R.id.Seven);
            Eight = v.findViewById(R.id.Eight);
        }
    }
}
