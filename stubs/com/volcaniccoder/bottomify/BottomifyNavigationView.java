// Stand-in for the Bottomify library (com.volcaniccoder.bottomify): a bottom bar whose items come
// from the menu resource named by app:menu in its layout. Each item shows its icon and title; the
// active one is drawn in the accent colour. Every tap reports the item, a tap on the active one too.
package com.volcaniccoder.bottomify;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BottomifyNavigationView extends LinearLayout {

    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";
    private static final int PASSIVE_COLOR = 0xFF9E9E9E;

    /** The item a listener is told about: its place in the menu, counted from 0. */
    public static class NavigationItem {
        private final int position;

        private NavigationItem(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }

    private final List<ImageView> icons = new ArrayList<>();
    private final List<TextView> titles = new ArrayList<>();
    private final int activeColor;
    private int activeIndex = -1;
    private OnNavigationItemChangeListener listener;

    public BottomifyNavigationView(Context context) {
        this(context, null);
    }

    public BottomifyNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            activeColor = value.data;
        } else {
            activeColor = 0xFF2196F3;
        }
        // Only app:menu is read from the layout here. Bottomify also takes colours, text size,
        // padding and animation settings from its layout attributes; this stub uses the theme
        // accent and a fixed grey instead, and does not animate a tap.
        int menuRes = attrs == null ? 0 : attrs.getAttributeResourceValue(APP_NS, "menu", 0);
        if (menuRes != 0) {
            Menu menu = new PopupMenu(context, this).getMenu();
            new MenuInflater(context).inflate(menuRes, menu);
            for (int i = 0; i < menu.size(); i++) {
                addItem(menu.getItem(i), i);
            }
        }
    }

    private void addItem(MenuItem menuItem, int position) {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER);
        item.setPadding(0, (int) (6 * density), 0, (int) (6 * density));
        item.setClickable(true);
        item.setContentDescription(menuItem.getTitle());

        ImageView icon = new ImageView(getContext());
        Drawable drawable = menuItem.getIcon();
        if (drawable != null) {
            icon.setImageDrawable(drawable.mutate());
        } else {
            icon.setVisibility(GONE);
        }
        int iconSize = (int) (24 * density);
        item.addView(icon, new LayoutParams(iconSize, iconSize));

        TextView title = new TextView(getContext());
        title.setText(menuItem.getTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        item.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        item.setOnClickListener(v -> onItemTapped(position));
        addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        icons.add(icon);
        titles.add(title);
        paintItem(position);
    }

    private void onItemTapped(int position) {
        setActiveNavigationIndex(position);
        if (listener != null) {
            listener.onNavigationItemChanged(new NavigationItem(position));
        }
    }

    public void setOnNavigationItemChangedListener(OnNavigationItemChangeListener listener) {
        this.listener = listener;
    }

    /** Marks the item at index as active, without telling the listener. */
    public void setActiveNavigationIndex(int index) {
        int previous = activeIndex;
        activeIndex = index >= 0 && index < icons.size() ? index : -1;
        if (previous >= 0) {
            paintItem(previous);
        }
        if (activeIndex >= 0) {
            paintItem(activeIndex);
        }
    }

    /** Leaves no item marked active. */
    public void clearSelection() {
        setActiveNavigationIndex(-1);
    }

    private void paintItem(int position) {
        int color = position == activeIndex ? activeColor : PASSIVE_COLOR;
        icons.get(position).setColorFilter(color);
        titles.get(position).setTextColor(color);
    }
}
