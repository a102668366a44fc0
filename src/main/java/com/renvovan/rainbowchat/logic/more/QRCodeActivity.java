/*
 * Scans a QR code, either live through a camera ScannerView or from an image picked in the
 * gallery, then routes the decoded text. Text containing "inviteGroup" is split on underscores and
 * opens GroupJoinQRcodeActivity with a group id and user id. Text longer than 18 characters opens
 * CodeScanningLoginActivity as a login uuid, and anything shorter starts a QueryFriendInfo lookup
 * with a vibration. The ScannerView follows the activity's resume and pause, and the screen
 * finishes after one handled camera scan or after a picked image is processed.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bertsir.zbar.utils.QRUtils;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.ScannerView;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.launch.CodeScanningLoginActivity;
import com.renvovan.rainbowchat.logic.sns_group.GroupJoinQRcodeActivity;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.utils.QrBarToolUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class QRCodeActivity extends DataLoadableActivity  implements OnScannerCompletionListener {
    private ScannerView mScannerView;
    private String photo_path ;
    private Bitmap scanBitmap ;
    /**
     * Set false after the first handled camera result, so any further completion callbacks that
     * arrive before finish() takes effect do nothing.
     */
    public boolean qrcode = true;
    @Override
    protected DataFromServer queryData(String... params) {
        return null;
    }

    @Override
    protected void refreshToView(Object data) {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        setContentView(R.layout.activity_qrcode);
        // Any exception while binding views is only logged, and the screen stays open.
        try {
            mScannerView = (ScannerView) findViewById(R.id.scanner_view);
            mScannerView.setDrawText(getString(R.string.qrcodecontent), true);
            RelativeLayout rl_finish = (RelativeLayout) findViewById(R.id.rl_finish);
            TextView tv_picture = (TextView) findViewById(R.id.tv_picture);
            tv_picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent innerIntent = new Intent();
                    // Below API 19 the generic GET_CONTENT picker is used, and from 19 on
                    // ACTION_PICK. Both are limited to images and wrapped in a chooser, and
                    // onActivityResult checks for request code 0.
                    if (Build.VERSION.SDK_INT < 19) {
                        innerIntent.setAction(Intent.ACTION_GET_CONTENT);
                    } else {
                        innerIntent.setAction(Intent.ACTION_PICK);
                    }
                    innerIntent.setType("image/*");
                    Intent wrapperIntent = Intent.createChooser(innerIntent, "选择二维码图片");
                    startActivityForResult(wrapperIntent, 0);
                }
            });

            rl_finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            mScannerView.setOnScannerCompletionListener(this);
        }catch (Exception e){
            Log.e("QRCodeActivity",e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        try {
            // The scanner view is forwarded resume and pause, so its preview follows the
            // activity's lifecycle.
            mScannerView.onResume();
        }catch (Exception e){
            Log.e("QRCodeActivity",e.getMessage());
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            mScannerView.onPause();
        }catch (Exception e){
            Log.e("QRCodeActivity",e.getMessage());
        }
        super.onPause();
    }

    @Override
    public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
        try {
            if (qrcode) {
                if(rawResult.getText().toString() != null) {
                    //群组邀请
                    if(rawResult.getText().toString().contains("inviteGroup")) {
                        // Expects at least three underscore-separated parts: index 1 goes out as
                        // "gid" and index 2 as "myUserId". For example, "inviteGroup_42_7" splits
                        // into inviteGroup, 42 and 7.
                        String[] split = rawResult.getText().toString().split("_");
                        startActivity(new Intent(QRCodeActivity.this, GroupJoinQRcodeActivity.class).putExtra("gid",split[1]).putExtra("myUserId",split[2]));
                    }
                    //login
                    else if (rawResult.getText().toString().length()>18){
                        // Text longer than 18 characters without the group marker is treated as a
                        // login uuid. For example, a 19-character code goes here, while an
                        // 18-character code falls through to the friend lookup.
                        startActivity(new Intent(QRCodeActivity.this, CodeScanningLoginActivity.class).putExtra("uuid",rawResult.getText()));
                    }else {
                        // QueryFriendInfo runs with the scanned text and the two 1 arguments as
                        // given; the phone then vibrates and the preview restarts.
                        new QueryFriendInfo(QRCodeActivity.this).execute(rawResult.getText(), 1, 1);
                        vibrate();
                        mScannerView.restartPreviewAfterDelay(0);
                    }
                }
                // Reached after every branch while qrcode was true, so one scan closes the screen.
                qrcode = false;
                finish();
            }
        }catch (Exception e){
            Log.e("QRCodeActivity",e.getMessage());
        }
    }
    /**
     * Vibrates for 200 milliseconds to confirm a friend-code scan.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //获取图片路径
        if (resultCode == RESULT_OK ){
            // Request code 0 belongs to the image chooser started from tv_picture.
            if ( requestCode == 0) {
                String[] proj = {MediaStore.Images.Media.DATA};
                // Resolves the file path behind the picked content URI through the MediaStore DATA
                // column. A missing column or an empty cursor leaves no path, so nothing is
                // decoded.
                Cursor cursor = getContentResolver().query(data.getData(), proj, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(proj[0]);
                    photo_path = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                    if (photo_path != null){
                        // The new thread immediately posts its work back to the UI thread, so
                        // decoding, startActivity and the scanner view calls all run on the main
                        // thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inJustDecodeBounds = true;//设置只获取宽高，不加载资源
                                        scanBitmap = BitmapFactory.decodeFile(photo_path, options);
                                        options.inJustDecodeBounds = false; //获取新的大小
                                        // The sample size is the original height divided by 200,
                                        // with a minimum of 1. For example, a 1000-pixel-high
                                        // image gives 5, while a 150-pixel-high one gives 0, which
                                        // is raised to 1.
                                        int sampleSize = (int) (options.outHeight / (float) 200);
                                        if (sampleSize <= 0)
                                            sampleSize = 1;
                                        options.inSampleSize = sampleSize;
                                        scanBitmap = BitmapFactory.decodeFile(photo_path, options);

                                        // The downsampled bitmap is tried first. If it yields no
                                        // result, the original file is decoded again through
                                        // QRUtils.
                                        Result result = QrBarToolUtils.decodeFromPhoto(scanBitmap);
                                        if (result==null){
                                            try {
                                                // Any exception from this fallback decoder or from
                                                // the routing below ends in the format-error toast.
                                                String s = QRUtils.getInstance().decodeQRcode(photo_path);
                                                if (s != null) {
                                                    //群组邀请
                                                    if(s.contains("inviteGroup")) {
                                                        String[] split = s.split("_");
                                                        startActivity(new Intent(QRCodeActivity.this, GroupJoinQRcodeActivity.class).putExtra("gid",split[1]).putExtra("myUserId",split[2]));
                                                    }
                                                    //login
                                                    else if (s.length()>18){
                                                        startActivity(new Intent(QRCodeActivity.this, CodeScanningLoginActivity.class).putExtra("uuid",s));
                                                    }else {
                                                        new QueryFriendInfo(QRCodeActivity.this).execute(s, 1, 1);
                                                        vibrate();
                                                        mScannerView.restartPreviewAfterDelay(0);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Toast.makeText(QRCodeActivity.this.getApplicationContext(), "图片格式有误", Toast.LENGTH_SHORT).show();
                                                e.printStackTrace();
                                            }
                                        }else {
                                            // Only the primary decoder's text passes through
                                            // recode before the same routing used for camera
                                            // scans.
                                            String recode = recode(result.toString());
                                            if (recode != null) {
                                                //群组邀请
                                                if(recode.contains("inviteGroup")) {
                                                    String[] split = recode.split("_");
                                                    // In this branch, a group link with fewer than three
                                                    // parts shows the format-error toast instead of
                                                    // opening the join screen.
                                                    if (split.length > 2) {
                                                        startActivity(new Intent(QRCodeActivity.this, GroupJoinQRcodeActivity.class).putExtra("gid",split[1]).putExtra("myUserId",split[2]));
                                                    } else {
                                                        Toast.makeText(QRCodeActivity.this.getApplicationContext(), "图片格式有误", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                                //login
                                                else if (recode.length()>18){
                                                    startActivity(new Intent(QRCodeActivity.this, CodeScanningLoginActivity.class).putExtra("uuid",recode));
                                                }else {
                                                    new QueryFriendInfo(QRCodeActivity.this).execute(recode, 1, 1);
                                                    vibrate();
                                                    mScannerView.restartPreviewAfterDelay(0);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                }
                // The cursor is closed and the activity finished right after the decoding thread
                // starts, whether or not a path was found.
                if (cursor != null)
                    cursor.close();
                finish();
            }
        }
    }
    /**
     * If every character of the text fits ISO-8859-1, each character is turned back into its
     * single byte, and those bytes are read again as GB2312. Text containing any other character
     * is returned unchanged.
     */
    private String recode(String str) {
        String formart = "";
        try {
            boolean ISO = Charset.forName("ISO-8859-1").newEncoder().canEncode(str);
            if (ISO) {
                formart = new String(str.getBytes("ISO-8859-1"), "GB2312");
                Log.i("1234      ISO8859-1", formart);
            } else {
                formart = str;
                Log.i("1234      stringExtra", formart);
            }
        } catch (UnsupportedEncodingException e) {
            // 编码不受支持时返回空串
        }
        return formart;
    }
}
