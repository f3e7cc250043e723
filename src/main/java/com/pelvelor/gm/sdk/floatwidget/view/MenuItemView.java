/*
 * Shows one menu row: an icon, a title and a red dot inside a clickable inner layout. setItem
 * fills the row from menu data and loads the icon from a url. setSwitchItem fills it from local
 * string and drawable resources and hides the dot. Both attach the listener to the inner layout
 * and return this for chaining.
 */
package com.pelvelor.gm.sdk.floatwidget.view;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvelor.gm.sdk.view.common.MarqueeTextView;
import com.pelvelor.gm.x.HttpClient;
import com.pelvelor.gm.x.image.ImageOptions;
import com.pelvelor.gm.x.utils.ResNames;
import com.pelvelor.gm.x.utils.base.ResourceUtils;

public class MenuItemView extends FrameLayout {
    /**
     * Inner layout that gets the click listener, so taps are handled there and not on this view.
     */
    private RelativeLayout root;
    private ImageView icon;
    private MarqueeTextView titleView;
    private View redDot;
    private Activity activity;

    public MenuItemView(Activity activity) {
        this(activity, null);
    }

    /**
     * Inflates the row layout into this view and finds its four parts. setItem and setSwitchItem
     * use these parts, so rows must be made through this constructor or the one-argument one.
     */
    public MenuItemView(Activity activity, AttributeSet attrs) {
        this(activity, attrs, 0);
        this.activity = activity;
        View root = FrameLayout.inflate(activity, ResourceUtils.getLayoutId(ResNames.getInstance().layoutName("l_0"), activity), this);
        this.root = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_0"), activity));
        this.icon = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_1"), activity));
        this.titleView = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_2"), activity));
        redDot = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_3"), activity));
    }

    /**
     * Only calls super and inflates nothing, so the part fields stay null on this path.
     */
    public MenuItemView(Activity activity, AttributeSet attrs, int defStyleAttr) {
        super(activity, attrs, defStyleAttr);
    }

    public MenuItemView setItem(String title, String iconUrl, boolean hasRedDot, OnClickListener clickListener) {
        titleView.setText(title);
        root.setOnClickListener(clickListener);
        // GONE is used rather than INVISIBLE, so a hidden dot takes no layout space.
        if (hasRedDot) {
            redDot.setVisibility(VISIBLE);
        } else {
            redDot.setVisibility(GONE);
        }
        loadIcon(iconUrl);
        return this;
    }

    /**
     * The icon_clear drawable is the placeholder while HttpClient loads the url into icon.
     */
    private void loadIcon(String url) {
        ImageOptions options = new ImageOptions.Builder()
                .placeholder(ResourceUtils.getDrawableId(ResNames.getInstance().drawableName("icon_clear"), activity))
                .build();
        HttpClient.getInstance().loadImage(icon, url, options);
    }

    public MenuItemView setSwitchItem(OnClickListener l) {
        titleView.setText(activity.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_0"), activity)));
        root.setOnClickListener(l);
        redDot.setVisibility(GONE);
        // The switch row uses a local drawable and not loadIcon, so it needs no network.
        icon.setImageResource(ResourceUtils.getDrawableId(ResNames.getInstance().drawableName("icon_switch"), activity));
        return this;
    }
}
