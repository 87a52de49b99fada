/*
 * Uploads local images to object storage. It first fetches the upload config (directory and URL
 * domain), then builds one upload per image, converting HEIC files to temporary JPEGs where
 * possible. The uploads are zipped into one result: the list of uploaded image models plus an
 * error message, delivered on the main thread. uploadPic wraps the same flow for a single image
 * and collapses the result to one model or an error text.
 */
package com.tortarel.jht.midappfeaturesmodule.utils;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.text.TextUtils;

import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.model.ShowImageModel;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.kotlin.file.FileEKt;
import com.tortarel.jht.midappfeaturesmodule.netservice.file.FileApi;
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.LocalMediaEKt;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import kotlin.Pair;
import kotlin.Triple;

/**
 * 上传图片到Oss
 */
public class QnUploadHelper {

    /**
     * Builds a LocalMedia with only its real path set.
     */
    public static LocalMedia getNewModel(String path) {
        LocalMedia newMedia = LocalMedia.create();
        newMedia.setRealPath(path);
        return newMedia;
    }

    public static Observable<Pair<List<ShowImageModel>, String>> uploadPics(final List<LocalMedia> imageUrlList) {

        // Every target key and upload is built only after the config arrives, since each key
        // starts with its directory and each URL with its domain.
        return FileApi.getUploadOssUrl().flatMap(uploadOssModel -> {
            List<Observable<Triple<Boolean, ShowImageModel, String>>> unions = new ArrayList<>();
            int index = 0;
            for (LocalMedia localMedia : imageUrlList) {
                String fileName = localMedia.getFileName();
                // A missing file name falls back to ".jpeg". A HEIC extension is rewritten to
                // ".jpeg" regardless of case, e.g. ".HEIC" loses its last five characters and
                // becomes ".jpeg".
                String extension = TextUtils.isEmpty(fileName) ? ".jpeg" : FileEKt.getExtensionFull(fileName); //兼容HEIC平台不支持问题 统一转.jpeg
                if (extension.toLowerCase().endsWith(".heic")) {
                    extension = extension.substring(0, extension.length() - ".heic".length()) + ".jpeg";
                }
                // The key joins the directory, "Android-", two user ids, a timestamp to the
                // millisecond, a zero-padded six-digit random number and the item index. For
                // example, random 42 and index 0 give "...-0000420.jpeg".
                String targetKey = uploadOssModel.getDir() + "Android-" + UserInfoManager.getUCoId() + "-" + UserInfoManager.getUId()
                        + "-" + DateUtil.getNowTime("yyyyMMddHHmmssSSS") + "-"
                        + String.format("%06d", Integer.valueOf(new Random().nextInt(1000000))) + index + extension;
                // The key uses a 0-based index, while the temp file prefix below sees the
                // incremented value.
                index++;
                String newPath = LocalMediaEKt.getNewPath(localMedia);
                File sourceFile = new File(newPath);
                File file = sourceFile;
                // The source path is tested case-insensitively for a "heic" ending. An IOException
                // from createTempFile fails the whole Observable, not just this item.
                if (newPath.toLowerCase().endsWith("heic")) {
                    File newFile = File.createTempFile("heic" + index, ".jpeg");
                    // If conversion fails, the empty temp file is deleted and the original HEIC
                    // file is uploaded instead.
                    file = convertHeicToJpeg(file, newFile) ? newFile : file;
                    if (file != newFile) {
                        newFile.delete();
                    }
                }
                File uploadFile = file;
                // Only a converted temp JPEG is deleted, in doFinally, once its upload completes,
                // fails or is disposed.
                boolean isTempFile = uploadFile != sourceFile;
                // Success maps to (true, model, null). onErrorResumeNext turns a failure into
                // (false, model, message), so one failed upload does not abort the zip.
                unions.add(FileApi.uploadPic(uploadFile, targetKey, uploadOssModel)
                        .doFinally(() -> {
                            if (isTempFile) {
                                uploadFile.delete();
                            }
                        })
                        .map(res -> new Triple<Boolean, ShowImageModel, String>(true, new ShowImageModel(newPath, uploadOssModel.getOssUrlDomain() + targetKey), null))
                        .onErrorResumeNext(e -> Observable.just(new Triple<Boolean, ShowImageModel, String>(false, new ShowImageModel(newPath, uploadOssModel.getOssUrlDomain() + targetKey), e.getMessage()))));
            }

            // zip emits once, after every upload has produced its triple. With an empty input list
            // it completes without emitting anything.
            return Observable.zip(unions, objects -> {
                List<ShowImageModel> resultList = new ArrayList<>();
                String errorMsg = "";
                for (Object object : objects) {
                    Triple<Boolean, ShowImageModel, String> triple = (Triple<Boolean, ShowImageModel, String>) object;
                    if (triple.getFirst()) {// 成功
                        resultList.add(triple.getSecond());
                    } else {// 失败
                        // Failures whose message is not "file exists" are left out of the list,
                        // but errorMsg keeps that message. The returned message is therefore the
                        // last failure's, and later successes do not reset it.
                        errorMsg = triple.getThird();
                        if (errorMsg != null) {
                            if (!"file exists".equals(errorMsg)) {
                                continue;
                            }
                            // 图片已存在也算成功
                            resultList.add(triple.getSecond());
                            // A "file exists" failure counts as uploaded, and its message is
                            // replaced with the Chinese text for "file already exists".
                            errorMsg = "文件已存在";
                        } else {
                            errorMsg = "上传失败";
                        }
                    }
                }
                // errorMsg stays "" only when no upload failed.
                return new Pair<>(resultList, errorMsg);
            }).observeOn(AndroidSchedulers.mainThread());
        });
    }

    /**
     * Returns false below API 28, because ImageDecoder is unavailable there. Otherwise it decodes
     * the whole file into a Bitmap, compresses it as JPEG at quality 90 in memory, then writes the
     * bytes to outputFile.
     */
    public static boolean convertHeicToJpeg(File heicFile, File outputFile){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        try {
            //将heic转bitmap，然后将bitmap转成JPEG
            Bitmap bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(heicFile));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            try (FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) {
                fileOutputStream.write(stream.toByteArray());
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Any uploaded model, including a "file exists" one, yields that model with "". Otherwise the
     * result is a null model with the error text, or a generic failure text when the message is
     * empty.
     */
    public static Observable<Pair<ShowImageModel, String>> uploadPic(final LocalMedia path) {
        List<LocalMedia> list = new ArrayList<>();
        list.add(path);
        return uploadPics(list).map(pair -> {
            List<ShowImageModel> models = pair.getFirst();
            if (models == null || models.isEmpty()) {
                String errorMsg = pair.getSecond();
                return new Pair<>(null, TextUtils.isEmpty(errorMsg) ? "上传失败" : errorMsg);
            } else {
                return new Pair<>(models.get(0), "");
            }
        });
    }

}
