/*
 * Feeds the store grid from a list of Product, one cell per entry. Each cell shows the product's
 * underlined name, its price text and its image, sized by the store column dimensions. getItem
 * gives null and getItemId 0 for every position, so a click is matched to its product by position
 * in the list, as ProductClickListener does.
 */
package com.quanerex.scrabble.classicwords;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ProductAdapter extends BaseAdapter {

    private final ArrayList<Product> _products;
    private Context _context;


    public ProductAdapter(Context context, ArrayList<Product> products) {
        this._context = context;
        this._products = products;
    }

    @Override
    public int getCount() {
        return _products.size();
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
        final LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled cell is reused as it is. Only a missing one is inflated, and with no parent,
        // which is why its layout params are set below.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.grid_item, null);
        }

        Product product = _products.get(position);

        TextView tv = (TextView)convertView.findViewById(R.id.grid_item_name); // we must reinitialize it even if index = 0 since convertwView is recycled this maye be different product
        TextView tvPrice = (TextView)convertView.findViewById(R.id.grid_item_price);
        ImageView imageV = (ImageView)convertView.findViewById(R.id.grid_item_image);

        // The flag is OR'ed into the existing ones, so a recycled cell that is already underlined
        // stays unchanged.
        tv.setPaintFlags(tv.getPaintFlags() | (Paint.UNDERLINE_TEXT_FLAG)); // underline the name


        tv.setText(product._name);
        tvPrice.setText(product._price);
        imageV.setImageResource(product._imageResId);

        // Every cell gets the store column's width and height in pixels, which replaces whatever
        // params it had. AbsListView.LayoutParams is the type that children of a grid or list
        // take.
        convertView.setLayoutParams(new AbsListView.LayoutParams(_context.getResources().getDimensionPixelSize(R.dimen.store_column_width), _context.getResources().getDimensionPixelSize(R.dimen.store_column_height)));

        return convertView;
    }
}
