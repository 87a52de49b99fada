/*
 * Builds WeChat OpenSDK share requests and sends them through one IWXAPI handle created in the
 * constructor. Callers get a ShareContent from one of the getters and pass it to shareByWebchat,
 * which checks that WeChat is installed and picks a private builder by getShareWay. Each builder
 * wraps its data in an SDK media object and a WXMediaMessage, then a SendMessageToWX.Req tagged
 * with a timestamped transaction, and calls sendReq. Pictures and files skip ShareContent and use
 * sharePicture and shareFile directly. Thumbnails are shrunk through getBitmap and bitmap2Bytes,
 * and bitmap2Bytes recycles every bitmap it encodes.
 */
package com.tortarel.jht.midappfeaturesmodule.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil;
import com.tortarel.jht.basemodule.constant.ApiUrlConstant;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.midappfeaturesmodule.model.response.share.IShareUrlModel;
import com.tortarel.jht.smallmodule.BaseApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Holds one registered IWXAPI plus the context used for content resolvers, resources and Glide, so
 * one instance can serve many shares.
 */
public class WechatShareManager {

    //分享到对话
    public static final int WECHAT_SHARE_TYPE_TALK = 0;
    //分享到朋友圈
    public static final int WECHAT_SHARE_TYPE_FRENDS = 1;
    //文字
    public static final int WECHAT_SHARE_WAY_TEXT = 1;
    //图片
    public static final int WECHAT_SHARE_WAY_PICTURE = 2;
    //网页
    public static final int WECHAT_SHARE_WAY_WEBPAGE = 3;
    //视频
    public static final int WECHAT_SHARE_WAY_VIDEO = 4;
    //小程序
    public static final int WECHAT_SHARE_WAY_APPLET = 5;
    //缩略图大小
    private static final int THUMB_SIZE = 150;
    private static WechatShareManager mInstance;
    //微信系统的API接口
    public IWXAPI mWXApi;
    /**
     * Used by sharePicture to read a content uri and by shareWebPage and shareApplet to decode
     * drawables and drive Glide, so it must outlive any pending Glide load.
     */
    private Context mContext;
    /**
     * Each getter overwrites its field with the content it last built; the send paths read only
     * the ShareContent passed to them, never these fields.
     */
    private ShareContent mShareContentText;
    private ShareContent mShareContentWebpag;
    private ShareContent mShareContentVideo;
    private ShareContent mShareContentPicture;
    //微信分享，默认限制不超过9M
    private int MAX_SIZE_IMAGE_BYTE = 9 * 1024 * 1024;

    /**
     * Registration happens here, so every share method can call mWXApi without a null check beyond
     * isWxAppEnable.
     */
    public WechatShareManager(Context context) {
        mContext = context;
        initWechatShare(context);
    }

    /**
     * In a fresh instance mWXApi is always null here, so a new API handle is made and registered
     * each time a manager is constructed.
     */
    private void initWechatShare(Context context) {
        if (mWXApi == null)
            mWXApi = WXAPIFactory
                .createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        // Registration runs even when the handle already existed, so calling this again just
        // re-registers the same id.
        mWXApi.registerApp("YOUR_WECHAT_APP_ID");
    }
    /**
     * 判断微信系统是否已经安装并且可以用
     *
     * @return
     */
    private boolean isWxAppEnable() {
        // Both the null check and the installed check must pass; a created but unregistered handle
        // still counts as enabled.
        return (null != mWXApi && mWXApi.isWXAppInstalled()) ? true : false;
    }

    /**
     * 通过微信进行分享
     *
     * @param shareType WECHAT_SHARE_TYPE_TALK or WECHAT_SHARE_TYPE_FRENDS
     */
    public void shareByWebchat(ShareContent shareContent, int shareType) {
        // Without WeChat installed, the method shows a toast and returns before reading
        // shareContent at all.
        if (!isWxAppEnable()) {
            ToastUtil.getInstance().showToast("未安装微信");
            return;
        }
        // shareContent must not be null, since its share way is read without a check.
        int shareWay = shareContent.getShareWay();
        switch (shareWay) {
            case WECHAT_SHARE_WAY_TEXT:
                shareText(shareContent, shareType);
                break;

            case WECHAT_SHARE_WAY_WEBPAGE:
                shareWebPage(shareContent, shareType);
                break;
            case WECHAT_SHARE_WAY_VIDEO:
                shareVideo(shareContent, shareType);
                break;
            case WECHAT_SHARE_WAY_APPLET:
                shareApplet(shareContent, shareType);
                break;
            // WECHAT_SHARE_WAY_PICTURE and any unknown value land here and send nothing; pictures
            // are shared through sharePicture instead.
            default:
                break;
        }
    }

    /**
     * 文字分享
     */
    public ShareContent getShareContentText(String description) {
        // A new instance is stored on every call, so the new description is always used. The
        // webpage and video getters below behave the same way.
        mShareContentText = new ShareContentText(description);
        return (ShareContentText) mShareContentText;
    }

    /**
     * 小程序分享
     *
     */
    public ShareContent getShareContentApplet(String title, String description, IShareUrlModel model, View view) {
        // Like the other getters, a new instance is created on every call, so each applet share
        // uses its own arguments.
        ShareContent mShareContentText = new ShareContentApplet(title, description, model, view);
        return mShareContentText;
    }
    /**
     * Same as the View overload, except the thumbnail comes from this bitmap, which is recycled
     * once it has been encoded for sending.
     */
    public ShareContent getShareContentApplet(String title, String description, IShareUrlModel model, Bitmap bitmap) {
        ShareContent mShareContentText = new ShareContentApplet(title, description, model, bitmap);
        return mShareContentText;
    }
    /**
     * 网页分享
     *
     * @param imageURL    不为空时用imageURL作缩略图，否则用图片资源
     * @return
     */
    public ShareContent getShareContentWebpag(String title, String description, String url, String imageURL) {
        // With a non-empty imageURL the thumbnail is loaded asynchronously by Glide; the resource
        // id stays 0.
        mShareContentWebpag = new ShareContentWebpage(title, description, url, imageURL);
        return (ShareContentWebpage) mShareContentWebpag;
    }

    /**
     * 网页分享
     *
     * @param imageResoutce
     * @return
     */
    public ShareContent getShareContentWebpag(String title, String description, String url, int imageResoutce) {
        // With this overload imageURL stays null, so shareWebPage decodes imageResoutce as the
        // thumbnail.
        mShareContentWebpag = new ShareContentWebpage(title, description, url, imageResoutce);
        return (ShareContentWebpage) mShareContentWebpag;
    }

    /**
     * 视频分享
     *
     * @return
     */
    public ShareContent getShareContentVideo(String videoURL) {
        // Only the URL is kept, so the sent video message has a null title and description.
        mShareContentVideo = new ShareContentVideo(videoURL);
        return (ShareContentVideo) mShareContentVideo;
    }

    /**
     * 文字分享
     *
     */
    private void shareText(ShareContent shareContent, int shareType) {
        // The same string serves as both the text object and the message description.
        String text = shareContent.getContent();
        //初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        //用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        //发送文本类型的消息时，也可以不填写msg.title
        msg.description = text;

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        //transaction字段用于唯一标识一个请求
        req.transaction = buildTransaction("textshare");
        req.message = msg;
        //取值为WXSceneSession / WXSceneTimeline
        req.scene = shareType;

        //调用api接口发送数据到微信
        mWXApi.sendReq(req);
    }

    /**
     * 分享本地图片
     *
     * 注意：可A 用uri和bitmap两个参数来传值，传一个就好，如果两个都存在那默认就用uri来分享
     * B 默认不会去分享大于9M的图片
     * @param uri       图片路径
     * @param shareType 分享到哪个目录
     */
    public void sharePicture(Uri uri, Bitmap bitmap, int shareType) {
        // The install check runs before the uri or bitmap is read, so nothing is decoded when
        // WeChat is absent.
        if (!isWxAppEnable()) {
            ToastUtil.getInstance().showToast("未安装微信");
            return;
        }
        if (uri == null && bitmap == null) {
            ToastUtil.getInstance().showToast("分享失败");
            return;
        }
        // A uri takes priority; if reading it throws IOException the exception is dropped and
        // bitmap keeps the caller's value, so a bitmap passed alongside a bad uri is still shared.
        if (uri != null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
            } catch (IOException e) {
            }
        }
        // Reached with null when only a uri was given and it could not be read.
        if (bitmap == null) {
            ToastUtil.getInstance().showToast("分享失败");
            return;
        }
        // This scales the image so its in-memory pixel size is at most 9 MB. It returns the same
        // instance when the image is already small enough, and that instance is not recycled
        // below.
        Bitmap mBitmap = getBitmap(bitmap, MAX_SIZE_IMAGE_BYTE);
        //初始化一个WXBitmapImageObject对象，填充Bitmap
        WXImageObject imageObj = new WXImageObject(mBitmap);
        //用WXBitmapImageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObj;
        // The thumbnail must be made before the scaled copy is recycled on the next line, because
        // createScaledBitmap reads its pixels; it is always 150 by 150, so non-square images are
        // stretched.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(mBitmap, THUMB_SIZE,
                THUMB_SIZE, true);
        // Only a scaled copy made by getBitmap is recycled here; the caller's bitmap is left
        // alone.
        if (mBitmap != bitmap && !mBitmap.isRecycled()) mBitmap.recycle();
        // bitmap2Bytes compares against the byte length, so 32768 caps the thumbnail at 32 KB, and
        // it recycles thumbBmp.
        msg.thumbData = bitmap2Bytes(thumbBmp, 32768);

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        //transaction字段用于唯一标识一个请求
        req.transaction = buildTransaction("imgshareappdata");
        req.message = msg;
        //取值为WXSceneSession / WXSceneTimeline
        req.scene = shareType;
        //调用api接口发送数据到微信
        mWXApi.sendReq(req);
    }
    /**
     * 网页分享
     */
    private void shareWebPage(final ShareContent shareContent, final int shareType) {
        Bitmap mBitmap = null;
        // Chooses the thumbnail source: a non-empty image URL is loaded over the network,
        // otherwise the picture resource id is decoded.
        if (!StringUtil.isEmpty(shareContent.getImageURL())) {
            // override(50) asks Glide for a 50 by 50 target, keeping the decoded thumbnail small.
            RequestOptions requestOptions = new RequestOptions().override(50);
            Glide.with(mContext)
                    .asBitmap()
                    .apply(requestOptions)
                    .load(shareContent.getImageURL())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The request is sent from Glide's callback, so shareWebPage returns
                            // before the share happens.
                            doShareWebPage(shareContent, shareType, resource);
                        }
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // A failed image load still shares the page, just without a thumbnail.
                            doShareWebPage(shareContent, shareType, null);
                        }
                    });
        } else {
            // A null result from decoding still lets the share go ahead, because doShareWebPage
            // skips the thumbnail on null.
            mBitmap = BitmapFactory.decodeResource(mContext.getResources(), shareContent.getPictureResource());
            doShareWebPage(shareContent, shareType, mBitmap);
        }

    }
    /**
     * 小程序分享
     */
    private void shareApplet(final ShareContent shareContent, final int shareType) {
        // Falls back to the default applet drawable when the content has neither a bitmap nor a
        // view.
        Bitmap mBitmap = getBitmap(shareContent);
        if (mBitmap == null) {
            mBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    com.tortarel.JustErp.lib.logic.R.drawable.ic_wx_applet_default);
        }
        doShareApplet((ShareContentApplet)shareContent, shareType, mBitmap);
    }

    /**
     * Order of preference: the content's own bitmap, then a snapshot of its view, then null; only
     * ShareContentApplet overrides these, so other content types always give null.
     */
    private Bitmap getBitmap(ShareContent shareContent) {
        if (shareContent == null) {
            return null;
        }
        // Returned as is, not copied, so doShareApplet later recycles the caller's bitmap.
        Bitmap bitmap = shareContent.getBitmap();
        if (bitmap != null) {
            return bitmap;
        }
        View view = shareContent.getView();
        if (view == null) {
            return null;
        }
        // Draws the view at its current size; it must already be laid out with nonzero width and
        // height, because Bitmap.createBitmap rejects zero dimensions.
        bitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void doShareApplet(ShareContentApplet shareContent, int shareType, Bitmap bitmap) {
        //初始化WXMiniProgramObject
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        // The model must not be null; its share URL feeds both the fallback web link and the mini
        // program path.
        IShareUrlModel model = shareContent.getModel();
        String shareUrl = model.getShareUrl();
        String webpageUrl;
        // The leading slash is dropped before the path is appended to the base URL, so "/pages/a"
        // becomes the base followed by "pages/a", while "pages/a" is appended unchanged.
        if (!TextUtil.isEmpty(shareUrl) && shareUrl.startsWith("/")) {
            webpageUrl = ApiUrlConstant.getWANG_GUAN_JHT_URL() + shareUrl.substring(1);
        } else {
            webpageUrl = ApiUrlConstant.getWANG_GUAN_JHT_URL() + shareUrl;
        }
        miniProgramObj.webpageUrl = webpageUrl;//兼容低版本的网页链接
        // Only "trial" in any letter case selects type 2; any other value, including null, falls
        // to 0.
        miniProgramObj.miniprogramType = "trial".equalsIgnoreCase(model.getMpEnvVersion()) ? 2 : 0;// 正式版:0；体验版:2；开发版:1
        // An empty org id falls back to the fixed original id given here.
        miniProgramObj.userName = TextUtil.isEmpty(model.getMpOrgId()) ? "gh_000000000000" : model.getMpOrgId();     // 小程序原始id
        // The path keeps its leading slash, unlike the web link built above.
        miniProgramObj.path = shareUrl;            //小程序页面路径
        //用WXMiniProgramObj对象初始化一个WXMediaMessage对象
        WXMediaMessage msgs = new WXMediaMessage(miniProgramObj);
        msgs.title = shareContent.getTitle();                    // 小程序消息title
        msgs.description = shareContent.getContent();               // 小程序消息desc
        //小程序消息封面图片，小于128k
        if (bitmap != null) {
            // 16 * 8192 is 131072 bytes, the 128 KB cover limit noted above; bitmap2Bytes already
            // recycles the bitmap, so the check below finds it recycled.
            msgs.thumbData = bitmap2Bytes(bitmap, 16 * 8192);
            if (!bitmap.isRecycled()) bitmap.recycle();
        }
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("miniProgram");
        req.message = msgs;
        // The scene is fixed at 0, the value of WECHAT_SHARE_TYPE_TALK, so shareType does not
        // change where applet messages go.
        req.scene = 0;
        //调用api接口发送数据到微信
        mWXApi.sendReq(req);
    }

    /**
     * Called synchronously for resource thumbnails and from Glide callbacks for URL thumbnails.
     */
    private void doShareWebPage(ShareContent shareContent, int shareType, Bitmap bitmap) {
        //初始化WXWebpageObject
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = shareContent.getURL();
        //用WXWebPageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = shareContent.getTitle();
        msg.description = shareContent.getContent();
        // setThumbImage takes the bitmap itself; unlike the applet path, no size limit is applied
        // and nothing is recycled here.
        if (bitmap != null) {
            msg.setThumbImage(bitmap);
        }

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        //transaction字段用于唯一标识一个请求
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = shareType;
        //调用api接口发送数据到微信
        mWXApi.sendReq(req);
    }

    /**
     * 视频分享
     *
     */
    private void shareVideo(ShareContent shareContent, int shareType) {
        //初始化WXVideoObject对象
        WXVideoObject video = new WXVideoObject();
        // Unlike the other paths, the video share has no install check of its own; it relies on
        // shareByWebchat having made it.
        video.videoUrl = shareContent.getURL();
        //用WXVideoObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(video);
        // These come from ShareContentVideo, which returns null for both.
        msg.title = shareContent.getTitle();
        msg.description = shareContent.getContent();

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        //transaction字段用于唯一标识一个请求
        req.transaction = buildTransaction("video");
        req.message = msg;
        req.scene = shareType;
        //调用api接口发送数据到微信
        mWXApi.sendReq(req);
    }

    /**
     * 文件分享
     *
     * @param uri     分享文件路径
     * @param shareType 分享到哪个目录
     */
    public void shareFile(Uri uri, int shareType, String title) {
        // Same install guard as sharePicture; the uri is used without a null check, so it must not
        // be null.
        if (!isWxAppEnable()) {
            ToastUtil.getInstance().showToast("未安装微信");
            return;
        }
        // Granting read access to the WeChat package through the application context lets that app
        // open a content uri it has no permission for otherwise.
        BaseApplication.getAppContext().grantUriPermission("com.tencent.mm", uri, Intent
                .FLAG_GRANT_READ_URI_PERMISSION);
        WXFileObject fileObject = new WXFileObject();
        // The uri string is stored as the file path, so a content uri is passed along in its
        // string form, not as a resolved file path.
        fileObject.filePath = uri.toString();
        WXMediaMessage msg = new WXMediaMessage(fileObject);
        msg.title = title;
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        //transaction字段用于唯一标识一个请求
        req.transaction = buildTransaction("file");
        req.message = msg;
        req.scene = shareType;
        //调用api接口发送数据到微信
        mWXApi.sendReq(req);
    }

    /**
     * Appends the current millisecond count, e.g. "webpage" followed by those digits; a null type
     * yields just the digits.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Scales only when the bitmap's in-memory byte count exceeds _size, not its encoded file size.
     */
    public static Bitmap getBitmap(Bitmap originalImg, int _size) {

        if (originalImg != null && originalImg.getByteCount() > _size) {
            // Dividing both sides by the square root shrinks the byte count by about the full
            // ratio: a 4000x3000 ARGB_8888 image holds 48,000,000 bytes, and against 9,437,184 the
            // ratio is 5.086, so margin is 2.255.
            double margin = Math.sqrt(1.0 * originalImg.getByteCount() / _size);
            // Truncation keeps the result at or under the limit: 4000x3000 becomes 1773x1330,
            // which is 9,432,360 bytes.
            originalImg = Bitmap.createScaledBitmap(originalImg, (int) (originalImg.getWidth() / margin), (int) (originalImg.getHeight() / margin), true);//不大会失真
        }
        return originalImg;
    }

    /**
     * maxkb is compared against the byte length, so it is a byte count. A null bitmap gives an
     * empty array, and any other bitmap is recycled before returning, so callers must not use it
     * afterwards.
     */
    public static byte[] bitmap2Bytes(Bitmap bm, int maxkb) {
        ByteArrayOutputStream baos
                = new ByteArrayOutputStream();
        byte[] result = baos.toByteArray();
        // Both branches close the stream.
        if (bm == null) {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }
        // The first attempt is lossless PNG; JPEG is only tried if that exceeds the limit.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        int options = 100;
        // Qualities tried are 100, 90, down to 20, at most nine JPEG passes; the loop stops when
        // options reaches 10, so the result can still be above maxkb.
        while (baos.toByteArray().length > maxkb && options != 10) {
            baos.reset();// 清空baos
            bm.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        // Recycling here means every bitmap passed in, including thumbnails and applet covers, is
        // unusable once this returns.
        if (!bm.isRecycled()) bm.recycle();
        result = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * These are inner classes, not static ones, so instances need an enclosing manager and are
     * built through its getters; shareByWebchat dispatches on getShareWay.
     */
    public abstract class ShareContent {

        protected abstract String getContent();

        protected abstract String getTitle();

        protected abstract String getURL();

        protected abstract String getImageURL();

        protected abstract int getPictureResource();

        protected abstract int getShareWay();

        /**
         * Only ShareContentApplet overrides this and getView; shareApplet uses them to build a
         * cover image.
         */
        protected Bitmap getBitmap() {
            return null;
        }

        protected View getView() {
            return null;
        }
    }

    /**
     * Carries only text; the other getters return null or -1, and only getContent is read by
     * shareText.
     */
    public class ShareContentText extends ShareContent {
        private String content;

        public ShareContentText(String content) {
            this.content = content;
        }

        @Override
        protected String getContent() {
            return content;
        }

        @Override
        protected String getTitle() {
            return null;
        }

        @Override
        protected String getURL() {
            return null;
        }

        @Override
        protected String getImageURL() {
            return null;
        }

        @Override
        protected int getPictureResource() {
            // Never read, since text shares do not load a picture.
            return -1;
        }

        @Override
        protected int getShareWay() {
            return WECHAT_SHARE_WAY_TEXT;
        }
    }


    /**
     * Fields are final and either the view or the bitmap is null, depending on which constructor
     * ran.
     */
    public class ShareContentApplet extends ShareContent {
        private final String title;
        private final String content;
        private final View view;
        private final IShareUrlModel model;
        private final Bitmap bitmap;

        /**
         * The view is kept and drawn at share time, so it must still be laid out when
         * shareByWebchat runs.
         */
        public ShareContentApplet(String title, String content, IShareUrlModel model, View view) {
            this.title = title;
            this.content = content;
            this.view = view;
            this.model = model;
            this.bitmap = null;
        }

        public IShareUrlModel getModel() {
            return model;
        }

        /**
         * The bitmap is recycled after it is encoded as the cover, so it is good for only one
         * share.
         */
        public ShareContentApplet(String title, String content, IShareUrlModel model, Bitmap bitmap) {
            this.title = title;
            this.content = content;
            this.view = null;
            this.model = model;
            this.bitmap = bitmap;
        }

        @Override
        public Bitmap getBitmap() {
            return bitmap;
        }

        @Override
        protected View getView() {
            return view;
        }

        @Override
        protected String getContent() {
            return content;
        }

        @Override
        protected String getTitle() {
            return title;
        }

        /**
         * The empty URL is never read, since doShareApplet builds its link from the model.
         */
        @Override
        protected String getURL() {
            return "";
        }

        @Override
        protected String getImageURL() {
            return null;
        }

        @Override
        protected int getPictureResource() {
            return 0;
        }

        @Override
        protected int getShareWay() {
            return WECHAT_SHARE_WAY_APPLET;
        }
    }

    /**
     * One of imageUrl or pictureResource stays at its default depending on the constructor, and
     * shareWebPage chooses between them by whether imageUrl is empty.
     */
    public class ShareContentWebpage extends ShareContent {
        private String content;
        private String title;
        private String url;
        private String imageUrl;
        private int pictureResource;

        /**
         * imageUrl stays null here, which sends shareWebPage down the resource-decoding path.
         */
        public ShareContentWebpage(String title, String content, String url, int resource) {
            this.title = title;
            this.content = content;
            this.url = url;
            pictureResource = resource;
        }

        /**
         * pictureResource stays 0 here, but it is read only when imageUrl is empty.
         */
        public ShareContentWebpage(String title, String content, String url, String imageUrl) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.imageUrl = imageUrl;
        }

        @Override
        protected String getContent() {
            return content;
        }

        @Override
        protected String getTitle() {
            return title;
        }

        @Override
        protected String getURL() {
            return url;
        }

        @Override
        protected String getImageURL() {
            return imageUrl;
        }

        @Override
        protected int getPictureResource() {
            return pictureResource;
        }

        @Override
        protected int getShareWay() {
            return WECHAT_SHARE_WAY_WEBPAGE;
        }
    }

    /**
     * Only the URL is set; the null title and description go into the message unchanged.
     */
    public class ShareContentVideo extends ShareContent {
        private String url;

        public ShareContentVideo(String url) {
            this.url = url;
        }

        @Override
        protected String getContent() {
            return null;
        }

        @Override
        protected String getTitle() {
            return null;
        }

        @Override
        protected String getURL() {
            return url;
        }

        @Override
        protected String getImageURL() {
            return null;
        }

        @Override
        protected int getPictureResource() {
            return -1;
        }

        @Override
        protected int getShareWay() {
            return WECHAT_SHARE_WAY_VIDEO;
        }
    }
}
