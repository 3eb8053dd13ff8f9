package com.dalladex.passportphotomaker.gridclasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tiles photos on a sheet: one cell per bitmap, each shown at its own pixel size with no padding,
 * so that the columns the caller computed from the bitmap size fit the sheet (a wider column
 * centres the photo without scaling it). The cell is the layout's root ImageView or, failing
 * that, the first ImageView inside it.
 */
class PhotoGridAdapter extends BaseAdapter {

    private final Context context;
    private final int layoutRes;
    private final List<Bitmap> images;

    PhotoGridAdapter(Context context, int layoutRes, ArrayList images) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.images = new ArrayList<>();
        for (Object o : images) {
            this.images.add((Bitmap) o);
        }
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            cell = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        }
        Bitmap bitmap = images.get(position);
        cell.setPadding(0, 0, 0, 0);
        cell.setLayoutParams(new AbsListView.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
        ImageView imageView = findImageView(cell);
        if (imageView != null) {
            if (imageView != cell) {
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                lp.width = bitmap.getWidth();
                lp.height = bitmap.getHeight();
                imageView.setLayoutParams(lp);
            }
            imageView.setPadding(0, 0, 0, 0);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageBitmap(bitmap);
        }
        return cell;
    }

    private static ImageView findImageView(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView found = findImageView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
