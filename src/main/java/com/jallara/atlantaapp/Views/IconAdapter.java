/*
 * Supplies menu rows to an adapter view. Each row pairs the text at one index of menuText with the
 * drawable resource ID at the same index of menuIcon, inflated from the menuiconadapter layout.
 */
package com.jallara.atlantaapp.Views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallara.atlantaapp.AdminPage;
import com.jallara.atlantaapp.R;

public class IconAdapter extends BaseAdapter {

    private String[] menuText;
    private int[] menuIcon;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Both arrays are kept as given and read at the same position, so menuIcon needs at least as
     * many entries as menuText, whose length sets the row count.
     */
    public IconAdapter(AdminPage homeActivity,String[] menuText,int[] menuIcon) {
        super();
        this.context = homeActivity;
        this.menuText=menuText;
        this.menuIcon=menuIcon;
    }

    @Override
    public int getCount() {
        return menuText.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched from the context on the first getView call and reused
        // afterwards.
        if (inflater == null)
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.menuiconadapter, null);
        ImageView _icon= convertView.findViewById(R.id.menuicon);
        TextView _text= convertView.findViewById(R.id.menuText);

        _icon.setImageResource(menuIcon[position]);
        _text.setText(menuText[position]);

        return  convertView;
    }
}
