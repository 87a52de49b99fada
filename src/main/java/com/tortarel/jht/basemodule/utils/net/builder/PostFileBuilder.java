/*
 * Builds a multipart form body: every parameter becomes a text part in insertion order, then each
 * added file becomes a file part under its key.
 */
package com.tortarel.jht.basemodule.utils.net.builder;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * multipart/form-data 上传：参数在前，文件在后
 */
public class PostFileBuilder extends OkHttpRequestBuilder<PostFileBuilder> {
    private final List<FileInput> files = new ArrayList<>();

    public PostFileBuilder files(List<FileInput> files) {
        // Files are appended, so repeated calls add to the list.
        this.files.addAll(files);
        return this;
    }

    @Override
    public RequestBody buildRequestBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (FileInput input : files) {
            String contentType = URLConnection.guessContentTypeFromName(input.filename);
            // The type is guessed from the file name only; a name with no extension falls back to
            // application/octet-stream.
            MediaType mediaType = MediaType.parse(contentType == null ? "application/octet-stream" : contentType);
            builder.addFormDataPart(input.key, input.filename, RequestBody.create(mediaType, input.file));
        }
        return builder.build();
    }

    /**
     * 一个上传文件：表单字段名、文件名、文件
     */
    public static class FileInput {
        /**
         * Form field name of this part.
         */
        public String key;
        public String filename;
        public File file;

        public FileInput(String key, String filename, File file) {
            this.key = key;
            this.filename = filename;
            this.file = file;
        }
    }
}
