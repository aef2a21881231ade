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
 * Shows MainGS rows (name, amount, qty, ID, item ID, unit) and filters them by each row's search
 * text.
 */
public class MainAdapter extends BaseAdapter implements Filterable {


    private Activity context;

    ArrayList<MainGS>MainGSs;
    /**
     * Holds the full list from the first filter run on. Later queries match against it, not
     * against the narrowed list.
     */
    ArrayList<MainGS> original;
    Context c;

    public MainAdapter(Activity context,ArrayList<MainGS>MainGSs) {

        this.context = context;
        this.MainGSs=MainGSs;

    }

    @Override
    public int getCount() {
        return MainGSs.size();
    }

    @Override
    public Object getItem(int i) {
        return MainGSs.get(i);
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
            view=layoutinflater.inflate(R.layout.main_adapter,null,true);
            viewholder=new ViewHolder(view);
            view.setTag(viewholder);
        }
        else {

            viewholder=(ViewHolder)view.getTag();
        }

        //getting current position data from common adapter using getItem method.
        MainGS mainGs=(MainGS)getItem(i);
        //set the data in view from GetterSetter to TextViews
        viewholder.Name.setText(mainGs.getName());
        viewholder.Amount.setText(mainGs.getAmount());
        viewholder.Qty.setText(mainGs.getQty());
        viewholder.ID.setText(mainGs.getID());
        viewholder.ItemID.setText(mainGs.getItemID());
        viewholder.Unit.setText(mainGs.getUnit());
        // Unit text is set above even when null. Here a null unit also hides the view.
        if(mainGs.getUnit()!=null){
            viewholder.Unit.setVisibility(View.VISIBLE);
        }else {
            viewholder.Unit.setVisibility(View.GONE);
        }
        // Only "true" shows the ID and any other value hides it. A null value leaves the
        // visibility as the recycled row had it.
        if(mainGs.getVoucherVisibility()!=null) {

            if (mainGs.getVoucherVisibility().equals("true")) {
                viewholder.ID.setVisibility(View.VISIBLE);
            } else {
                viewholder.ID.setVisibility(View.GONE);
            }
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
                ArrayList<MainGS>tempList = new ArrayList<MainGS>();

                //if original list is null than assign the current list to original
                if(original==null){
                    // This keeps the adapter's current list object. It is not a copy.
                    original = MainGSs;

                }

                //If constraint(CharSequence that is received) is not null we do our job for filtering
                if(constraint!=null){
                    if(original!=null &&original.size()>0){
                        for(final MainGS gs:original){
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
                MainGSs = (ArrayList<MainGS>) results.values;
                // Redraws the list with the filtered rows.
                notifyDataSetChanged();
            }

        };
        return filter;


    }

    class ViewHolder{

        TextView Name,Amount,Qty,ID,ItemID,Unit;
        ViewHolder(View v) {

            Name=v.findViewById(R.id.Name);
            Amount=v.findViewById(R.id.Amount);
            Qty=v.findViewById(R.id.Qty);
            ID=v.findViewById(R.id.ID);
            ItemID=v.findViewById(R.id.ItemID);
            Unit=v.findViewById(R.id.Unit);
        }
    }
}
