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
 * Shows TwoWordGS rows (first, second, group) and filters them by each row's search text.
 */
public class TwoWordAdapter extends BaseAdapter implements Filterable {


    private Activity context;

    ArrayList<TwoWordGS>TwoWordGSs;
    /**
     * Holds the full list from the first filter run on, so a shorter query widens the results
     * again.
     */
    ArrayList<TwoWordGS> original;
    Context c;

    public TwoWordAdapter(Activity context,ArrayList<TwoWordGS>TwoWordGSs) {

        this.context = context;
        this.TwoWordGSs=TwoWordGSs;

    }

    @Override
    public int getCount() {
        return TwoWordGSs.size();
    }

    @Override
    public Object getItem(int i) {
        return TwoWordGSs.get(i);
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
            view=layoutinflater.inflate(R.layout.two_word_adapter,null,true);
            viewholder=new ViewHolder(view);
            view.setTag(viewholder);
        }
        else {

            viewholder=(ViewHolder)view.getTag();
        }

        //getting current position data from common adapter using getItem method.
        TwoWordGS TwoWordGs=(TwoWordGS)getItem(i);
        //set the data in view from GetterSetter to TextViews
        viewholder.First.setText(TwoWordGs.getFirst());
        viewholder.Second .setText(TwoWordGs.getSecond());
        viewholder.Group.setText(TwoWordGs.getGroup());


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
                ArrayList<TwoWordGS>tempList = new ArrayList<TwoWordGS>();

                //if original list is null than assign the current list to original
                if(original==null){
                    // This keeps the adapter's current list object. It is not a copy.
                    original = TwoWordGSs;

                }

                //If constraint(CharSequence that is received) is not null we do our job for filtering
                if(constraint!=null){
                    if(original!=null &&original.size()>0){
                        for(final TwoWordGS gs:original){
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
                TwoWordGSs = (ArrayList<TwoWordGS>) results.values;
                // Redraws the list with the filtered rows.
                notifyDataSetChanged();
            }

        };
        return filter;


    }

    class ViewHolder{

        TextView First,Second,Group;
        ViewHolder(View v) {

            First   = v.findViewById(R.id.First);
            Second   = v.findViewById(R.id.Second);
            Group = v.findViewById(R.id.Group);
        }
    }
}
