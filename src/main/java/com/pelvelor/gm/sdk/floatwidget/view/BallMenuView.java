/*
 * Builds a menu view from the menu JSON in SessionStore. buildMenu parses that JSON array and
 * passes each object to addItem, which turns it into a MenuItemView and appends it to container in
 * array order. Each object's key chooses what a tap does: open a follow dialog, open a web dialog
 * with a signed or auth url, fire a view intent, or confirm and open a store page. The web dialog
 * and the follow dialog are kept in fields so that a new tap can dismiss the old dialog first.
 * buildMenu needs container, which only the one- and two-argument constructors set.
 */
package com.pelvelor.gm.sdk.floatwidget.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelvelor.gm.net.params.RequestUrlUtils;
import com.pelvelor.gm.sdk.fw.service.FollowDialog;
import com.pelvelor.gm.sdk.dialog.MessageDialog;
import com.pelvelor.gm.sdk.dialog.WebViewDialog;
import com.pelvelor.gm.sdk.SessionStore;
import com.pelvelor.gm.sdk.user.UserManager;
import com.pelvelor.gm.sdk.dialog.ConfirmDialog;
import com.pelvelor.gm.sdk.view.common.Dialogs;
import com.pelvelor.gm.event.EventBus;
import com.pelvelor.gm.x.utils.ResNames;
import com.pelvelor.gm.x.utils.base.ResourceUtils;
import events.SwitchAccountEvent;
import anim.DialogAnimation;
import style.DialogStyle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BallMenuView extends FrameLayout {
    /**
     * Parent of every menu row; it is looked up only in the two-argument constructor, and both
     * buildMenu and addItem add rows to it.
     */
    private LinearLayout container;
    private Activity activity;
    /**
     * Last dialog opened by showDialog, kept so the next call can dismiss it and only one web
     * dialog from this view is open at a time.
     */
    private WebViewDialog webDialog;
    /**
     * Last follow dialog, kept for the same reason as webDialog.
     */
    private FollowDialog followDialog;
    public BallMenuView(Activity activity) {
        this(activity, null);
    }

    /**
     * this(...) must be the first statement in Java, so the super setup runs before the layout is
     * inflated and container is found.
     */
    public BallMenuView(final Activity activity, AttributeSet attrs) {
        this(activity, attrs, 0);
        // Because this view is passed as the root, the layout is attached to it and the returned
        // view is this view, so the lookup below searches the inflated tree.
        View root = FrameLayout.inflate(activity, ResourceUtils.getLayoutId(ResNames.getInstance().layoutName("l_16"), activity), this);
        this.activity = activity;
        container = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_93"), activity));
    }

    /**
     * Reads the JSON twice, once for the empty check and once to parse; null or empty JSON skips
     * straight to the switch row. If the whole string fails to parse, no configured rows are
     * added. If one element is not an object, rows added before it stay and the loop stops there.
     * The switch row is added in every case, and this is returned for chaining.
     */
    public BallMenuView buildMenu() {
        if (!TextUtils.isEmpty(SessionStore.getBallMenuJson())) {
            try {
                JSONArray menuArray = new JSONArray(SessionStore.getBallMenuJson());
                for(int i = 0; i < menuArray.length(); i++){
                    addItem(menuArray.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Fixed last entry: asks for confirmation before switching the account
        MenuItemView switchItem = new MenuItemView(activity);
        switchItem.setSwitchItem(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text comes from the str_7 string resource. It is colored over its full
                // length, 0 to hint.length(), and wrapped in a builder for the rich dialog.
                String hint = activity.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_7"), activity));
                SpannableStringBuilder builder = new SpannableStringBuilder();
                SpannableString grayHint = new SpannableString(hint);
                grayHint.setSpan(new ForegroundColorSpan(Color.parseColor("#9B9B9B")), 0, hint.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                MessageDialog.openRichDialog(activity, builder.append(grayHint), new MessageDialog.ButtonListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming clears the logged-in flag and then posts SwitchAccountEvent;
                        // cancelling changes nothing.
                        UserManager.setLoggedIn(false);
                        EventBus.getInstance().post(new SwitchAccountEvent());
                    }

                    @Override
                    public void onCancel() {}
                });
            }
        });
        container.addView(switchItem);
        return this;
    }

    /**
     * Only calls super and inflates nothing, so container and activity stay unset when a view is
     * made this way.
     */
    public BallMenuView(Activity activity, AttributeSet attrs, int defStyleAttr) {
        super(activity, attrs, defStyleAttr);
    }

    /**
     * key, title and drawable are required. If any is missing, the JSONException is caught below
     * and this entry is skipped without breaking the others. Every switch branch assigns menuItem,
     * so the addView call never receives null.
     */
    private void addItem(final JSONObject item) {
        try {
            final String key = item.getString("key");
            final String title = item.getString("title");
            final String drawable = item.getString("drawable");
            MenuItemView menuItem = null;
            switch(key){
                case "kf":
                    menuItem = new MenuItemView(activity);
                    // The contact fields are read at tap time, not at build time. A kf entry
                    // missing any of them still shows its row, and a tap only logs the
                    // JSONException.
                    menuItem.setItem(title, drawable, false, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String header = item.getString("header");
                                String gzaccount = item.getString("gzaccount");
                                String gz = item.getString("gz");
                                String info = item.getString("info");
                                String tel = item.getString("tel");
                                String qq = item.getString("qq");
                                // Closes any follow dialog still open before a new one replaces
                                // it, so repeated taps do not stack dialogs.
                                if (followDialog != null && followDialog.isShowing()) {
                                    followDialog.dismiss();
                                }
                                followDialog = null;
                                followDialog = new FollowDialog(activity, title, info, tel, gz, gzaccount, header, qq);
                                followDialog.showAnimation(new DialogAnimation())
                                        .style(new DialogStyle())
                                        .setAutoDismiss(true)
                                        .show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case "hongbao":
                case "jijin":
                    menuItem = new MenuItemView(activity);
                    // The red dot shows only when red reads as true. A missing red key makes
                    // optBoolean return false, so getBoolean is never called on it.
                    menuItem.setItem(title, drawable, item.optBoolean("red") ? item.getBoolean("red") : false, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // With no url the tap does nothing; the has check avoids a
                                // JSONException.
                                if (item.has("url")) {
                                    String url = item.getString("url");
                                    // These keys pass the url through buildSignedUrl. The default
                                    // branch uses buildAuthUrl instead.
                                    showDialog(title, RequestUrlUtils.buildSignedUrl(url, true));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case "lianshu":
                    menuItem = new MenuItemView(activity);
                    menuItem.setItem(title, drawable, false, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = null;
                            try {
                                if (item.has("url")) {
                                    url = item.getString("url");
                                    String pageId = url.replace("https://www.facebook.com/", "");
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + pageId)));
                                }
                            } catch (Exception e) {
                                // When no app handles the fb scheme, startActivity throws
                                // ActivityNotFoundException. That exception lands here and reopens
                                // the plain url with ACTION_VIEW.
                                e.printStackTrace();
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                        }
                    });
                    break;
                case "forum":
                    menuItem = new MenuItemView(activity);
                    menuItem.setItem(title, drawable, false, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (item.has("url")) {
                                    String url = item.getString("url");
                                    // Whatever app handles ACTION_VIEW opens the url; if none
                                    // exists, the failure is only logged.
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case "gpdownload":
                    menuItem = new MenuItemView(activity);
                    menuItem.setItem(title, drawable, false, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // pkgName takes priority over pkgUrl; with neither present, a tap does
                            // nothing.
                            if (item.has("pkgName")) {
                                try {
                                    // optString keeps a missing fanPageName from throwing, while
                                    // getString makes pkgName required.
                                    final String fanPageName = item.optString("fanPageName");
                                    final String pkgName = item.getString("pkgName");
                                    Dialogs.show(activity, buildHighlightedText(activity, fanPageName), new ConfirmDialog.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            try {
                                                // Tries the store app through the market scheme
                                                // first. If no app handles it, the https details
                                                // page for the same package opens instead.
                                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
                                            } catch (ActivityNotFoundException anfe) {
                                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName)));
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (item.has("pkgUrl")) {
                                try {
                                    String pkgUrl = item.getString("pkgUrl");
                                    // Unlike the other web entries, this url is shown unchanged,
                                    // without buildAuthUrl or buildSignedUrl.
                                    showDialog(title, pkgUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    break;
                default:
                    // Any other key opens its url in the web dialog
                    menuItem = new MenuItemView(activity);
                    menuItem.setItem(title, drawable, false, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (item.has("url")) {
                                    String url = item.getString("url");
                                    showDialog(title, RequestUrlUtils.buildAuthUrl(url, true));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
            }
            container.addView(menuItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the earlier web dialog if it is still showing and drops it. It then builds a new
     * dialog for this title and url and shows it with the same animation and style as the follow
     * dialog.
     */
    private void showDialog(String title, String targetUrl) {
        if (webDialog != null) {
            if (webDialog.isShowing()) {
                webDialog.dismiss();
            }
            webDialog = null;
        }
        webDialog= new WebViewDialog(activity, title, targetUrl);
        webDialog.showAnimation(new DialogAnimation())
                .style(new DialogStyle())
                .setAutoDismiss(true)
                .show();
    }

    /**
     * Formats the str_6 template with the first keyword, the second keyword and fanPageName as its
     * arguments, in that order. It then underlines every place each of the three appears. If a
     * keyword also appears in the template's fixed text, that copy is underlined too.
     */
    private SpannableString buildHighlightedText(Context context, String fanPageName) {
        String string = String.format(context.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_6"), context)), SessionStore.getDownloadInfo().getFirstKeyword(), SessionStore.getDownloadInfo().getSecondKeyword(), fanPageName);
        SpannableString spnString = new SpannableString(string);
        spnString = underlineMatches(spnString,SessionStore.getDownloadInfo().getFirstKeyword());
        spnString = underlineMatches(spnString,SessionStore.getDownloadInfo().getSecondKeyword());
        spnString = underlineMatches(spnString,fanPageName);
        return spnString;
    }

    /**
     * Pattern.quote makes the text match literally, so a name containing . or * is not read as a
     * regex. Each non-overlapping match gets its own span added to ss in place, and the same
     * object is returned.
     */
    public SpannableString underlineMatches(SpannableString ss,String prefix) {
                Pattern pattern = Pattern.compile(Pattern.quote(prefix));
                Matcher matcher = pattern.matcher(ss);
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    // The override of updateDrawState sets both the text color and the underline,
                    // so one span does both.
                    ss.setSpan(new UnderlineSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(Color.parseColor("#203F91"));
                            ds.setUnderlineText(true);
                        }
                    }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

           return ss;
    }
}
