/*
 * Uploads a recorded short video and then its first-frame thumbnail, showing the progress on the
 * chat Message. processShortVideoUpload checks the upload manager, duplicate uploads, null
 * arguments and login. It then asks the server in an AsyncTask whether the file's md5 is already
 * stored or partly uploaded, and either reports success at once or queues a chunked
 * BigFileUploadTask at the right chunk. The listener maps callbacks onto the Message's secondary
 * status (2 uploading, 3 done, 4 failed) and tells the manager's file-status observer. After video
 * success it uploads the thumbnail, then sets status 3 and calls the caller's observer. Each
 * rejected check before queuing goes through onError.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendshortvideo;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.network.http.HttpFileUploadHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadManager;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadTask;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadTaskListener;

import java.io.File;
import java.util.HashMap;
import java.util.Observer;

/**
 * 发送和上传短视频功能方法类。
 *
 */
public class SendShortVideoHelper
{
    public final static String TAG = SendShortVideoHelper.class.getSimpleName();

    /**
     * 对本地已存在的短视频文件执行异步多线程上传。
     *
     * 本功能利用到了{@link BigFileUploadManager }来解决大文件的上传问题。
     *
     * @param context Context对象，不能为空.
     * @param fileName 短视频文件名，不可传null哦，否则上传直接出错！
     * @param filePath 短视频文件完全路径全名，不可传null哦，否则上传直接出错！
     * @param fileMd5 上传短视频文件的md5指纹码，不可传null哦，否则上传直接出错！
     * @param entityInChatListView 与该短视频文件关联的发送方的{@link Message}实体象，不可传null哦，否则上传UI状态无法更新哦！
     * @param observerForFileUploadProcessOK 用于上传或传送文件成功后执行回调的观察者对象（如果你不需要，传null哦）
     */
    public static void processShortVideoUpload(Context context, final String fileName, final String filePath, final String fileMd5, final Message entityInChatListView, final Observer observerForFileUploadProcessOK)
    {
        // 大文件上传监听器
        BigFileUploadTaskListener utl = new ShortVideoUploadTaskListenerForChat(context, entityInChatListView){
            // Runs once the video is on the server. delAll records whether the async thumbnail
            // task has taken over the final step. If the task never starts (no thumbnail file, no
            // user, or an exception), the finally block does that step, so status 3 and the
            // caller's observer happen once on either path.
            @Override
            protected void notificateFileUploaedSucessObserver()
            {
                // 首帧预览图处理逻辑（首帧上传任务未能启动时为true）
                boolean delAll = true;
                try
                {
                    String thumbFileNameNoSlash = ReceivedShortVideoHelper.constructShortVideoThumbName_toServer(fileMd5);
                    String thumbFileName_localSaved = ReceivedShortVideoHelper.constructShortVideoThumbName_localSaved(fileName);

                    // If the preview folder is unavailable, the null folder becomes the text
                    // "null" in this path, exists() is false and the thumbnail step is skipped.
                    final File thumbBitmapFile = new File(ReceivedShortVideoHelper.getReceivedShortVideoPreviewSavedDirHasSlash(context)+ thumbFileName_localSaved);

                    // 上传短视频首帧预览图的前提是：录制短视频时对应的首帧预览图文件必须存在
                    if(thumbBitmapFile.exists())
                    {
                        Log.i(TAG, "【短视频上传-上传首帧预览图】首帧预览图已存在，马上进入上传逻辑....（文件位置："+thumbBitmapFile.getAbsolutePath()+"）");

                        final RosterElementEntity1 localUser = MyApplication.getInstance2().getIMClientManager().getLocalUserInfo();
                        // 确保当前APP已登陆哦(localUser不为null的前提哦)
                        if(localUser != null)
                        {
                            // Cleared before execute so the finally block leaves status 3 and the
                            // caller's callback to onPostExecuteImpl.
                            delAll = false;
                            new DataLoadingAsyncTask<Object, Integer, Boolean>(MyApplication.getInstance2(), false){
                                @Override
                                protected Boolean doInBackground(Object... params)
                                {
                                    Boolean ok = false;

                                    // 准备好要传给服务器的附近参数
                                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                                    // The file_name field repeats the md5-based name that is also
                                    // passed to uploadFile as the upload's file name.
                                    paramsMap.put("user_uid", localUser.getUserId());
                                    paramsMap.put("file_name", thumbFileNameNoSlash);

                                    // 通过Http上传首帧预览图文件
                                    ok = HttpFileUploadHelper.uploadFile(thumbBitmapFile.getAbsolutePath()
                                            , thumbFileNameNoSlash
                                            , MyApplication.SHORTVIDEO_THUMB_UPLOADER_CONTROLLER_URL_ROOT
                                            , paramsMap
                                            , context);

                                    return ok;
                                }

                                @Override
                                protected void onPostExecuteImpl(Object returnValue)
                                {
                                    // A null result leaves the secondary status unchanged and
                                    // sends no status notification. observerForFileUploadProcessOK
                                    // is still called. When the task does not start, the finally
                                    // block calls it instead.
                                    if(returnValue != null)
                                    {
                                        boolean ok = ((Boolean)returnValue).booleanValue();

                                        if(ok)
                                        {
                                            Log.i(TAG, "【短视频上传-上传首帧预览图】首帧文件上传成功【OK】（"+thumbBitmapFile.getAbsolutePath()+"）");
                                        }
                                        else
                                        {
                                            Log.w(TAG, "【短视频上传-上传首帧预览图】首帧文件上传失败【NO】（"+thumbBitmapFile.getAbsolutePath()+"）");
                                        }

                                        // 无论首帧是否上传成功，发送状态都更新为成功（3）
                                        entityInChatListView.setSendStatusSecondary(3);
                                        // 更新消息的发送状态界面显示
                                        notificateStatusChangedObserver(fileName, fileMd5, filePath);

                                    }

                                    // 通知发送方界面该文件已上传完成
                                    if(observerForFileUploadProcessOK != null)
                                        observerForFileUploadProcessOK.update(null, null);
                                }
                            }.execute();
                        }
                        else
                        {
                            Log.w(TAG, "【短视频上传-上传首帧预览图】localUser==null，本次上传没有继续【NO】!");
                        }
                    }
                    else
                    {
                        Log.w(TAG, "【短视频上传-上传首帧预览图】首帧预览图文件不存，本次上传没有继续【NO】!");
                    }
                }
                catch (Exception e)
                {
                    Log.w(TAG, "【短视频上传-处理首帧预览图】上传首帧逻辑时出错了【NO】，原因："+e.getMessage(), e);
                }
                finally
                {
                    if(delAll)
                    {
                        // 视频文件本身已上传成功，发送状态仍更新为成功（3）
                        entityInChatListView.setSendStatusSecondary(3);// 更新消息的发送状态界面显示
                        notificateStatusChangedObserver(fileName, fileMd5, filePath);
                        // 通知发送方界面该文件已上传完成
                        if(observerForFileUploadProcessOK != null)
                            observerForFileUploadProcessOK.update(null, null);
                    }
                }
            }
        };

        // Without the application-level manager nothing can be queued, so the final else branch
        // reports an error and shows a toast.
        BigFileUploadManager um = MyApplication.getInstance(context).getBigFileUploadManager();
        if(um != null)
        {
            // 如果要上传的文件正在上传中，进度结果是无需通知观察者到UI的，同时本次上传文件也不需要继续（因为貌似该文件在其它地方正在上传）
            // PS：这里判断的前提是你对该功能的调用都是统一入口调用的，否则会出现异常的哦
            //     当然，你也可以根据自已的实现逻辑决定变通的处理机制
            if(um.isUploading(fileMd5))
            {
                Log.w(TAG, "【短视频上传】要上传大文件："+filePath+"， 已存在相同的上传任务，本次任务没有继续！");

                // onError gets -1 for the code and chunk values, which it only logs; the chunk
                // shows as -2 after its minus-one offset.
                utl.onError(fileName, fileMd5, filePath, -1,-1,-1);
            }
            // 参数检查
            else if(filePath == null || fileName == null || fileMd5 == null)
            {
                Log.w(TAG, "【短视频上传】相关参数不能为空，本次上传取消（filePath="+filePath+", fileName="+fileName+", fileMd5="+fileMd5+"）!");

                utl.onError(fileName, fileMd5, filePath, -1,-1,-1);
            }
            else
            {
                // 已登陆的当前用户
                final RosterElementEntity1 localUser = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
                // 上传短视频时，localUser不应该为空
                if(localUser != null)
                {
                    // 执行异步查询逻辑
                    new AsyncTask<String, Integer, DataFromServer>(){
                        @Override
                        protected DataFromServer doInBackground(String... params)
                        {
                            // 执行了耗时操作
                            return HttpRestHelper.queryBigFileInfoFromServer(fileMd5, localUser.getUserId(), 1);
                        }

                        @Override
                        protected void onPostExecute(DataFromServer dScoreFromSvr)
                        {
                            if(dScoreFromSvr != null && dScoreFromSvr.isSuccess())
                            {
                                // ok, 查询到是否有该文件的结果了，执行下一步的处理
                                if(dScoreFromSvr.getReturnValue() != null)
                                {
                                    // The reply is parsed in two levels: the outer JSON, then its
                                    // "data" string, which holds retCode and chunkCount.
                                    JSONObject returnRetJson = HttpRestHelper.parseBigFileInfoFromServer(dScoreFromSvr.getReturnValue().toString());
                                    JSONObject returnDataJson = HttpRestHelper.parseBigFileInfoFromServer(returnRetJson.getString("data"));
                                    String retCode = returnDataJson.getString("retCode");
                                    String chunkCountInServer = returnDataJson.getString("chunkCount");

                                    Log.w(TAG, "【短视频上传】从服务端查询该文件的断点续传信息成功返回，数据结果：retCode=" + retCode + ", chunkCountInServer=" + chunkCountInServer + "（videoFilePath="+filePath+", videoFileName="+fileName+", videoFileMd5="+fileMd5+"）");

                                    // 服务器上存在相同的文件，就无需重复上传了
                                    if("1".equals(retCode))
                                    {
                                        Log.i(TAG, "【短视频上传】大文件："+filePath+"已经存在于服务器，本次不需要重复上传文件了！【END】");

                                        utl.onUploadSuccess(fileName, fileMd5, filePath, -1,-1);
                                    }
                                    // 否则根据服务端的结果决定从第几块开始上传（“2”表示断点续传）
                                    else
                                    {
                                        // Any retCode other than "1" or "2" uploads from chunk 1.
                                        int currentChunkNum = 1;
                                        if("2".equals(retCode))
                                        {
                                            // 要上传的下一个“块”的索引号
                                            currentChunkNum = CommonUtils.getIntValue(chunkCountInServer, 1);
                                            Log.i(TAG, "【短视频上传】大文件："+filePath+"的第"+chunkCountInServer+"块已经上传，本次将从第"+currentChunkNum+"块续传。。。");
                                        }
                                        else
                                            Log.d(TAG, "【短视频上传】大文件："+filePath+"从未上传过，本次将从第1块开始从头上传。。。。。。");

                                        // um was already checked non-null before the query, so
                                        // this else branch is only a second guard.
                                        if(um != null)
                                        {
                                            Log.i(TAG, "【短视频上传】要上传的大文件路径是："+filePath+"， 上传马上开始.......");
                                            // 相关参数
                                            BigFileUploadTask.Builder builder = new BigFileUploadTask.Builder();
                                            builder.setFileName(fileName);
                                            // This id must be the md5 so that a later
                                            // isUploading(fileMd5) check finds the running task.
                                            builder.setId(fileMd5);// 检测时非常重要，所以此处不能为null
                                            builder.setUrl(MyApplication.SHORTVIDEO_UPLOADER_CONTROLLER_URL_ROOT);
                                            builder.setFilePath(filePath);
                                            // NOTE 此处保存的是要传送的下块的序号
                                            builder.setChunck(currentChunkNum);
                                            builder.setFileMd5(fileMd5);
                                            // IM聊天中要用到的自定义东西
                                            builder.setListener(utl);

                                            // 开始上传
                                            um.addUploadTask(builder.build());
                                        }
                                        else
                                        {
                                            Log.w(TAG, "【短视频上传】UploadManager不能是null，本次上传取消!");
                                            // 通过回调通知进度
                                            utl.onError(fileName, fileMd5, filePath, -1,-1,-1);
                                        }
                                    }
                                }
                                else
                                {
                                    Log.w(TAG, "【短视频上传】从服务端查询该文件的断点续传信息成功返回了，但返回结果为空，，本次任务没有继续！（videoFilePath="+filePath+", videoFileName="+fileName+", videoFileMd5="+fileMd5+"）");

                                    utl.onError(fileName, fileMd5, filePath, -1,-1,-1);
                                }
                            }
                            else
                            {
                                Log.w(TAG, "【短视频上传】从服务端查询该文件的信息失败了，原因是："+(dScoreFromSvr != null ? dScoreFromSvr.getReturnValue() : null)+"，本次任务没有继续！（videoFilePath="+filePath+", videoFileName="+fileName+", videoFileMd5="+fileMd5+"）");

                                utl.onError(fileName, fileMd5, filePath, -1,-1,-1);
                            }
                        }
                    }.execute();
                }
                else
                {
                    Log.w(TAG, "【短视频上传】上传短视频时，localUser不应为null，本次上传取消!");

                    utl.onError(fileName, fileMd5, filePath, -1,-1,-1);
                }
            }
        }
        else
        {
            // This branch runs on the caller's thread. Toast.makeText needs a thread with a
            // Looper, so callers are expected to be on the main thread.
            utl.onError(fileName, fileMd5, filePath, -1,-1,-1);

            // 提示用户上传失败
            Toast.makeText(context, "短视频上传失败，请重启APP后再试！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 大文件上传状监听器所需要的抽象父类（该抽象父类中扩展出来的方法由子类自已去实现即可）。
     *
     * 本子类用于IM客户端在聊天时发送短视频文件。
     *
     */
    private static abstract class ShortVideoUploadTaskListenerForChat implements BigFileUploadTaskListener
    {
        /**
         * Kept only to reach the application's upload manager when sending status notifications.
         */
        protected Context context = null;
        /** 与该短视频文件关联的发送方的{@link Message}实体象 */
        protected Message entityInChatListView = null;

        public ShortVideoUploadTaskListenerForChat(Context context, Message entityInChatListView)
        {
            this.context = context;
            this.entityInChatListView = entityInChatListView;
        }

        /**
         * Every progress callback marks the message as uploading (2) and stores the percentage for
         * the chat bubble.
         */
        @Override
        public void onUploading(String fileName, String fileMd5, String filePath, int progress, int currentChunck, int chunkSize)
        {
            // currentChunck - 1 is logged as the number of chunks already done.
            Log.d(TAG, "【短视频上传-onUploading-["+(currentChunck-1)+"/"+chunkSize+"]-%"+progress+"】"+fileName+",上传进度："+progress);

            // 更新发送状态
            entityInChatListView.setSendStatusSecondary(2);
            // 更新发送进度
            entityInChatListView.setSendStatusSecondaryProgress(progress);
            // 更新消息的发送状态界面显示
            notificateStatusChangedObserver(fileName, fileMd5, filePath);
        }

        @Override
        public void onUploadSuccess(String fileName, String fileMd5, String filePath, int currentChunkNum, int chunkSize)
        {
            Log.i(TAG, "【短视频上传-onUploadSuccess】"+fileName+", chunk/chunks="+ (currentChunkNum-1) +"/"+chunkSize);

            // 进度跟新为100%
            entityInChatListView.setSendStatusSecondaryProgress(100);

            // 更新消息的发送状态界面显示
            notificateStatusChangedObserver(fileName, fileMd5, filePath);

            // 通知子类文件上传成功
            notificateFileUploaedSucessObserver();
        }

        @Override
        public void onError(String fileName, String fileMd5, String filePath, int errorCode, int currentChunkNum, int chunkSize)
        {
            Log.w(TAG, "【短视频上传-onError】errorCode="+errorCode+",file="+fileName+", chunk/chunks="+ (currentChunkNum-1) +"/"+chunkSize);

            // 更新发送状态
            entityInChatListView.setSendStatusSecondary(4);// 本次发送的短视频文件上传失败
            // 把该消息的发送状态改成“发送失败”状态
            entityInChatListView.setSendStatus(2);
            // 把消息id更新为“0”，即恢复了消息的默认id初始值
            entityInChatListView.setMessageId("0");
            // 更新消息的发送状态界面显示
            notificateStatusChangedObserver(fileName, fileMd5, filePath);
        }

        @Override
        public void onPause(String fileName, String fileMd5, String filePath, int currentChunkNum, int chunkSize)
        {
            Log.i(TAG, "【短视频上传-onPause】"+fileName+", chunk/chunks="+ (currentChunkNum-1) +"/"+chunkSize);
        }

        /** 若想自行根据文件上传结果中对本次文件传送结果作进一步的特殊逻辑的处理，请在本方法中写入 */
        protected abstract void notificateFileUploaedSucessObserver();

        /**
         * 更新消息的发送状态界面显示。
         *
         * @param fileName
         * @param fileMd5
         * @param filePath
         */
        protected void notificateStatusChangedObserver(String fileName, String fileMd5, String filePath)
        {
            BigFileUploadManager bigFileUploadManager = MyApplication.getInstance(context).getBigFileUploadManager();
            Observer fileStatusChangedObserver = (bigFileUploadManager != null ? bigFileUploadManager.getFileStatusChangedObserver() : null);
            if(fileStatusChangedObserver != null)
                fileStatusChangedObserver.update(null, new Object[]{fileName, fileMd5 ,filePath});
        }
    }
}
