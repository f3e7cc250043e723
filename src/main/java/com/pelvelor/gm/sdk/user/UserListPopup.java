/*
 * Shows a drop-down list of saved accounts under an anchor view and reports the user's pick
 * through ItemListener. A tap or long press picks the account and closes the popup. The delete
 * icon on a row removes that account from UserStore and from the list, and the popup is torn down
 * when the list empties. The list passed in is kept by reference, so removals here also change the
 * caller's list.
 */
package com.pelvelor.gm.sdk.user;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvelor.gm.x.utils.ResNames;
import com.pelvelor.gm.x.utils.base.ResourceUtils;

import java.util.LinkedList;

/**
 * 账号选择的popupwindow
 *
 */

public class UserListPopup {
    private Context context;
    private PopupWindow popupWindow;
    private ListView listView;
    private int popupWidth;
    private UserListAdapter adapter;

    private LinkedList<UserAccount> items;
    private ItemListener listener;

    /**
     * items is stored before setup because the adapter and the click handlers read it directly.
     */
    public UserListPopup(Context context, int popupWidth, LinkedList<UserAccount> items, ItemListener listener) {
        this.context = context;
        this.items = items;
        setup(popupWidth, listener);
    }

    private void setup(int popupWidth, ItemListener listener) {
        this.popupWidth = popupWidth;
        this.listener = listener;
        listView = new ListView(context);
        listView.setVerticalScrollBarEnabled(false);
        listView.setCacheColorHint(Color.WHITE);
        listView.setFocusable(false);
        listView.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
        listView.setDividerHeight(1);
        listView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        listView.setBackgroundResource(ResourceUtils.getDrawableId(ResNames.getInstance().drawableName("d_2"), context));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (UserListPopup.this.listener != null) {
                    UserListPopup.this.listener.onItemChosen(items.get(position));
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // A long press acts exactly like a tap and returns true, so the long press is consumed and
        // no click follows it.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (UserListPopup.this.listener != null) {
                    UserListPopup.this.listener.onItemChosen(items.get(position));
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                return true;
            }
        });
        // The width comes from the caller and the height wraps the rows. Focusable plus outside
        // touch lets a tap outside the list close the popup.
        popupWindow = new PopupWindow(listView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        adapter = new UserListAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Every dismissal reaches the listener's onDismiss, whether it comes from a pick, an
        // outside tap, show or destroy.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (UserListPopup.this.listener != null) {
                    UserListPopup.this.listener.onDismiss();
                }
            }
        });
    }

    public void show(View anchor) {
        if (popupWindow != null) {
            // Acts as a toggle: the popup opens only when the list has items and is not already
            // open, and otherwise show closes it.
            if (items != null && items.size() != 0 && !popupWindow.isShowing()) {
                popupWindow.showAsDropDown(anchor);
            } else {
                popupWindow.dismiss();
            }
        }
    }

    public void destroy() {
        // dismiss runs before listener is cleared, so onDismiss still fires during destroy; after
        // this, show does nothing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
        context = null;
        listView = null;
        adapter = null;
        listener = null;
        items = null;
    }

    private class UserListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions and shift after a removal.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row is inflated once, its views are cached in a ViewHolder tag, and the row is
            // then reused while scrolling.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(ResNames.getInstance().layoutName("l_19"), UserListPopup.this.context), null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_102"), context));
                holder.iconView = (ImageView) convertView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_103"), context));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleView.setText(items.get(position).getUserName());
            // The handler is rebound on every getView, so after notifyDataSetChanged redraws the
            // list, its captured position matches the current row.
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the same element from the store and then from the local list; once
                    // the list is empty the whole popup is destroyed.
                    UserStore.removeUser(items.get(position));
                    items.remove(position);
                    notifyDataSetChanged();
                    if (items.isEmpty()) {
                        destroy();
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private TextView titleView;
            private ImageView iconView;
        }
    }

    public interface ItemListener {
        void onItemChosen(UserAccount account);

        void onDismiss();
    }
}
