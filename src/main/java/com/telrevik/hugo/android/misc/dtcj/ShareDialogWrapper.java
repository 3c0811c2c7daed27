/*
 * Shows a share sheet built from R.layout.article_share_dialog and sends one article link to
 * whichever option the user taps. showDialog builds the MaterialDialog. The private constructor
 * stores the share fields and attaches the single listener l to each option view. l switches on
 * the tapped view's id to copy the link, open it in a browser, pass it to Umeng.share, or send it
 * through the Alipay share API. The wrapper's dialog field is shared state: every branch except
 * the browser one closes the sheet through it.
 */
package com.telrevik.hugo.android.misc.dtcj;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.share.sdk.openapi.APMediaMessage;
import com.alipay.share.sdk.openapi.APWebPageObject;
import com.alipay.share.sdk.openapi.IAPApi;
import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.social.Umeng;

public class ShareDialogWrapper {
    private Activity activity;
    private String title;
    private String content;
    private String url;
    private String thumbnail;
    private String shareWindowTitle;
    /**
     * Used only by the R.id.alpay branch, which checks it for installation and API support before
     * sending.
     */
    private IAPApi api;

    public static MaterialDialog showDialog(
            Activity activity,
            String title,
            String content,
            String targetUrl,
            String imageUrl,
            String shareTitle,
            IAPApi api
    ) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(R.layout.article_share_dialog, false)
                .build();
        ShareDialogWrapper shareDialogWrapper = new ShareDialogWrapper(activity, title,
                content, targetUrl, imageUrl, shareTitle, api, dialog.getCustomView());
        // Set before show() so the listener's dialog.dismiss() calls find it once the user can
        // tap; the wrapper stays reachable through the listeners on the dialog's views.
        shareDialogWrapper.dialog = dialog;

        dialog.show();
        return dialog;
    }

    private ShareDialogWrapper(Activity activity,
                               String title,
                               String content,
                               String targetUrl,
                               String imageUrl,
                               String shareTitle,
                               IAPApi api,
                               View v) {
        this.activity = activity;
        this.title = title;
        this.content = content;
        this.url = targetUrl;
        this.thumbnail = imageUrl;
        this.shareWindowTitle = shareTitle;
        this.api = api;
        // Field initializers run before the constructor body, so l is already set here even though
        // it is declared lower in the class.
        initView(v);
    }

    private void initView(View v) {
        // Each lookup is cast to the view type the layout must give that id; all seven views share
        // the listener l, which tells them apart by id.
        LinearLayout textCopyLink = (LinearLayout) v.findViewById(R.id.copyLink);
        TextView textOpenInBrowser = (TextView) v.findViewById(R.id.openInBrowser);
        LinearLayout shareWeChat = (LinearLayout) v.findViewById(R.id.wechat);
        LinearLayout shareWeChatCircle = (LinearLayout) v.findViewById(R.id.wechatCircle);
        LinearLayout shareSina = (LinearLayout) v.findViewById(R.id.weibo);
        LinearLayout shareAlipay = (LinearLayout) v.findViewById(R.id.alpay);
        LinearLayout sharePick = (LinearLayout) v.findViewById(R.id.moreShare);

        textCopyLink.setOnClickListener(l);
        textOpenInBrowser.setOnClickListener(l);
        shareWeChat.setOnClickListener(l);
        shareWeChatCircle.setOnClickListener(l);
        shareSina.setOnClickListener(l);
        shareAlipay.setOnClickListener(l);
        sharePick.setOnClickListener(l);
    }

    public MaterialDialog dialog;

    View.OnClickListener l = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids not listed fall through the switch and nothing happens.
            switch (v.getId()) {
                case R.id.copyLink:
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The raw url goes on the clipboard as plain text labelled "articleUrl"; a
                    // toast confirms it, then the sheet closes.
                    ClipData clip = ClipData.newPlainText("articleUrl", url);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(activity, "文章链接已复制到粘贴板", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    break;
                case R.id.openInBrowser:
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                    // This is the only branch that leaves the dialog open; the transition applies
                    // to the activity started just above.
                    activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    break;
                case R.id.moreShare:
                    // The second argument differs per option (100 here, 2, 1 and 0 below), while
                    // the rest are the stored share fields.
                    Umeng.share(activity, 100, title, content,
                            url, thumbnail, shareWindowTitle);
                    dialog.dismiss();
                    break;
                case R.id.weibo:
                    // Passes title as both title and content, unlike the other Umeng.share calls.
                    Umeng.share(activity, 2, title, title,
                            url, thumbnail, shareWindowTitle);
                    dialog.dismiss();
                    break;
                case R.id.alpay:
                    // The checks run in order: not installed, then API unsupported. Each shows a
                    // toast instead of sending, and the dialog is dismissed in all three outcomes.
                    if (api.isZFBAppInstalled() == false) {
                        Toast.makeText(activity, "未安装支付宝钱包！", Toast.LENGTH_SHORT).show();
                    } else if (api.isZFBSupportAPI() == false) {
                        Toast.makeText(activity, "您的支付宝版本过低！", Toast.LENGTH_SHORT).show();
                    } else {
                        APWebPageObject webPage = new APWebPageObject();
                        webPage.webpageUrl = url;
                        APMediaMessage msg = new APMediaMessage();
                        msg.mediaObject = webPage;
                        msg.title = title;
                        msg.description = content;
                        // Only an exact empty string, such as the one shareDataReport passes, gets
                        // the bundled weixin_default drawable decoded as a bitmap; any other
                        // value, null included, is set as thumbUrl.
                        if ("".equals(thumbnail)) {
                            msg.setThumbImage(BitmapFactory.decodeResource(
                                    activity.getResources(), R.drawable.weixin_default));
                        } else {
                            msg.thumbUrl = thumbnail;
                        }
                        SendMessageToZFB.Req req = new SendMessageToZFB.Req();
                        req.message = msg;
                        // Appending the current milliseconds gives each request its own
                        // transaction tag, e.g. "webpage" followed by the time.
                        req.transaction = "webpage" + System.currentTimeMillis();
                        api.sendReq(req);
                    }
                    dialog.dismiss();
                    break;
                case R.id.wechatCircle:
                    Umeng.share(activity, 1, title, content,
                            url, thumbnail, shareWindowTitle);
                    dialog.dismiss();
                    break;
                case R.id.wechat:
                    Umeng.share(activity, 0, title, content,
                            url, thumbnail, shareWindowTitle);
                    dialog.dismiss();
                    break;
            }
        }
    };
}
