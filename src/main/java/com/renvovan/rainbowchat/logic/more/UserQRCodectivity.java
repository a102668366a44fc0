/*
 * Shows a QR code for the logged-in user, or for a group when a "gid" extra is present, together
 * with a name and an avatar. For a user the QR holds the user id, and for a found group it holds
 * an invite string built from the group id and the user id. The avatar is used twice: Glide draws
 * it with rounded corners into the icon view, and AsyncBitmapLoader fetches a bitmap that becomes
 * the logo in the middle of the QR. The finished QR is kept in qrGradientImage so the download
 * button can save it. createQRGradientImage is a separate static encoder that calls ZXing directly
 * with fixed colours.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.x.XToolKits;
import com.selsatec.framework.dto.DataFromServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mylhyl.zxing.scanner.encode.QREncode;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.Hashtable;

/**
 * 显示当前用户或群组的二维码.
 */
public class UserQRCodectivity extends DataLoadableActivity {
    /**
     * Created in initViews. It is used only to get the avatar bitmap for the QR logo.
     */
    private AsyncBitmapLoader asyncLoader = null;
    private RosterElementEntity1 localUserInfo;
    private TextView tv_username;
    private TextView tv_userwetalk;
    /**
     * The most recently built QR bitmap, or null until a build succeeds. While it is null, the
     * download button does nothing.
     */
    private Bitmap qrGradientImage;
    private ImageView iv_ewmdown;
    private ImageView iv_userqrcode;
    private Context context;
    private ImageView iv_usericon;

    private Bitmap myBitmap;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        XToolKits.setStatusBarTranslucent(this, true);
        super.initViews(savedInstanceState);
        context = this;
        customeTitleBarResId = R.id.user_info_title_bar;
        setContentView(R.layout.activity_user_qrcodectivity);
        try {
            checkNeedPermissions();
            // 确保头像异步了加载器启动
            asyncLoader = new AsyncBitmapLoader(
                    AvatarHelper.getUserAvatarSavedDir(context,
                            1) + "/");
            localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
            tv_username = (TextView) findViewById(R.id.tv_username);
            tv_userwetalk = (TextView) findViewById(R.id.tv_userwetalk);
            TextView group_qrcodecontent = (TextView) findViewById(R.id.tv_qrcodecontent);
            iv_usericon = (ImageView) findViewById(R.id.iv_usericon);
            iv_userqrcode = (ImageView) findViewById(R.id.iv_userqrcode);
            iv_ewmdown = (ImageView) findViewById(R.id.iv_ewmdown);
            iv_ewmdown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (qrGradientImage != null) {
                        ToolKits.saveBitmap(context, qrGradientImage);
                    }
                }
            });
            // Starts from the user's values; a found group overrides the name, id, icon and QR
            // content below.
            String contentNickName = localUserInfo.getUserNickname();
            String contentAccount = localUserInfo.getUserAccount();
            String contentFriendID = localUserInfo.getId();
            String iconUrl = localUserInfo.getUserFaceUrl();
            String qrcodeContent = localUserInfo.getId();
            String gid = getIntent().getStringExtra("gid");
            // If the gid is given but the group is not found, the caption text still changes and
            // the account line is still hidden, while the name, icon and QR content stay the
            // user's.
            if (gid != null) {
                group_qrcodecontent.setText(getString(R.string.group_qrcodecontent));
                GroupInfo gi = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid);
                if (gi != null) {
                    contentNickName = gi.getGroupName();
                    contentFriendID = gi.getId();
                    iconUrl = gi.getPicture();
                    // For example, group id g1 and user id u1 give "inviteGroup_g1_u1", which
                    // carries both the group and the user inviting to it.
                    qrcodeContent = "inviteGroup_" + gi.getId() + "_" + localUserInfo.getId();
                }
                tv_userwetalk.setVisibility(View.GONE);
            }
            tv_username.setText(contentNickName);
            // The account text is set even in the group case, where the view was hidden above.
            tv_userwetalk.setText(contentAccount);
            String finalDownload;
            if (gid != null) {
                finalDownload = AvatarHelper.getGroupAvatarDownloadURLGlide(MyApplication.getInstances(), iconUrl);
            } else {
                finalDownload = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), contentFriendID, iconUrl);
            }
            // The avatar request carries an authorization header with AVATAR_TOKEN. A failed load
            // shows the gerenicon drawable, and the corners are rounded with radius 65.
            GlideUrl glideUrl = new GlideUrl(
                    finalDownload,
                    new LazyHeaders.Builder()
                            .addHeader("authorization", MyApplication.AVATAR_TOKEN)
                            .build());
            Glide.with(MyApplication.getInstances()).load(glideUrl).
                    error(R.drawable.gerenicon).
                    transform(new RoundedCorners(65)).into(iv_usericon);
            LinearLayout fininsh = findViewById(R.id.ll_finish);
            fininsh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            try {
                // A final copy is made because qrcodeContent may be reassigned above and so cannot
                // be captured by the anonymous callback.
                final String finalQrcodeContent = qrcodeContent;
                // The QR embeds the avatar as its logo once an avatar bitmap exists. With no avatar
                // the QR is built without a logo.
                Bitmap bmp = asyncLoader.loadBitmap(iv_usericon, finalDownload, iconUrl, new AsyncBitmapLoader.ImageCallBack() {
                    @Override
                            public void imageLoad(ImageView imageView, Bitmap bitmap) {
                                myBitmap = bitmap;
                                if (myBitmap != null) {
                                    // The QR is built at size 700 with zero margin, in the accent
                                    // colour on white, with the avatar as its logo.
                                    qrGradientImage = new QREncode.Builder(context)
                                            .setColor(getResources().getColor(R.color.colorAccent))
                                            .setQrBackground(Color.WHITE)
                                            .setMargin(0)
                                            .setParsedResultType(ParsedResultType.TEXT)
                                            .setContents(finalQrcodeContent)
                                            .setSize(700)
                                            .setLogoBitmap(myBitmap, 100)
                                            .setLogoBorder(5)
                                            .build()
                                            .encodeAsBitmap();
                                    if (qrGradientImage != null)
                                        iv_userqrcode.setImageBitmap(qrGradientImage);
                                }
                            }

                            @Override
                            public void imageLoadFaild(ImageView imageView) {
                                // When the avatar fails to load, the same QR is built without a
                                // logo, so the screen still shows a code.
                                qrGradientImage = new QREncode.Builder(context)
                                        .setColor(getResources().getColor(R.color.colorAccent))
                                        .setQrBackground(Color.WHITE)
                                        .setMargin(0)
                                        .setParsedResultType(ParsedResultType.TEXT)
                                        .setContents(finalQrcodeContent)
                                        .setSize(700)
                                        .build()
                                        .encodeAsBitmap();
                                if (qrGradientImage != null)
                                    iv_userqrcode.setImageBitmap(qrGradientImage);
                            }
                        }, 197, 197);
                        // A bitmap returned at once is used right away to build the logo QR. This
                        // path uses qrcodeContent, which holds the same value as
                        // finalQrcodeContent.
                        if (bmp != null) {
                            myBitmap = bmp;
                            if (myBitmap != null) {
                                qrGradientImage = new QREncode.Builder(context)
                                        .setColor(getResources().getColor(R.color.colorAccent))
                                        .setQrBackground(Color.WHITE)
                                        .setMargin(0)
                                        .setParsedResultType(ParsedResultType.TEXT)
                                        .setContents(qrcodeContent)
                                        .setSize(700)
                                        .setLogoBitmap(myBitmap, 100)
                                        .setLogoBorder(5)
                                        .build()
                                        .encodeAsBitmap();
                                if (qrGradientImage != null)
                                    iv_userqrcode.setImageBitmap(qrGradientImage);
                            }

                        }
                } catch (Exception e) {
                    // A failure here only logs the message; the QR view then stays empty unless a
                    // callback builds the code later.
                    Log.e("TAG",e.getMessage());
        }

        } catch (Exception e) {
            Log.e("TAG",e.getMessage());
        }
    }



    /**
     * 彩色的二维码
     */
    public static Bitmap createQRGradientImage(String url, int width, int height) {
        try {
            // Returns null for null or empty content, so no QR is produced.
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }
            // 二维码编码参数
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            // UTF-8 lets non-ASCII content be encoded, and a margin of 0 removes the quiet zone
            // around the code.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hst.put(EncodeHintType.MARGIN, 0);
            BitMatrix matrix = new QRCodeWriter().encode(url,
                    BarcodeFormat.QR_CODE, width, height, hst);
            // 下面这里按照二维码尺寸生成ARGB格式的数据
            int[] colors = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // Set modules get the opaque colour 0xfffba803, and all other pixels are
                        // opaque white.
                        colors[y * width + x] = 0xfffba803;
                    } else {
                        colors[y * width + x] = 0xffffffff;
                    }
                }
            }
            // 生成二维码图片格式，参数为ARGB格式的颜色数组
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            // The stride equals width, matching the row-by-row layout of colors.
            bitmap.setPixels(colors, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            // Any encoding error is logged, and the method falls through to return null.
            Log.e("TAG",e.getMessage());
        }
        return null;
    }

    /**
     * Nothing is fetched; the screen is filled from cached user and group data in initViews.
     */
    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    @Override
    protected void refreshToView(Object dataFromServer) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        // Only defers to the base class; this activity handles no result itself.
        super.onActivityResult(requestCode, resultCode, imageReturnIntent);
    }

    private void checkNeedPermissions() {


    }
}
