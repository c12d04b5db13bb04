/*
 * Wraps OkHttpUtils for form POST, JSON POST, GET, multipart upload and file download. Each
 * constructor ends in the five-argument one, which stores the validator, common headers and common
 * parameters and installs an OkHttpClient with the given millisecond timeouts and a logging
 * interceptor. Every string request passes a received response through mValidInterface.valid: a
 * valid result goes to HttpResult.success, any other to httpSuccessButError with the validator's
 * code and message, and transport failures go to error. Downloads skip the validator and report
 * the saved File and progress through their own callbacks.
 */
package com.aldatra.mobilesdk.commonlib;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * Http工具类.
 *
 * 封装GET/POST/UPLOAD方法。
 */
public class HttpTool{

    /**
     * Added as headers to form POST, JSON POST and GET requests, not to upload or download; null
     * means none.
     */
    private Map<String, String> commonHeader;
    /**
     * Merged into the caller's param map for form POST and GET only; JSON POST, upload and
     * download ignore it.
     */
    private Map<String, String> commonParam;
    /**
     * Called on every received string response; its verdict decides between success and
     * httpSuccessButError.
     */
    private HttpValidInterface mValidInterface;

    /** Http结果验证回调接口 */
    public interface HttpValidInterface{
        /**
         * Http请求成功, 结果数据验证方法.
         *
         * @param result 结果数据
         * @return 验证结果对象
         */
        HttpValidResult valid(String result);
    }

    /** Http请求结果回调接口 */
    public interface HttpResult{
        /**
         * Http请求成功.
         *
         * @param id 请求id
         * @param result 结果数据
         */
        void success(int id, String result);

        /**
         * Http请求成功但数据错误.
         *
         * @param id 请求id
         * @param result 结果数据
         * @param errorCode 错误编号
         * @param error 错误信息
         */
        void httpSuccessButError(int id, String result, String errorCode, String error);

        /**
         * Http请求失败.
         *
         * @param id 请求id
         * @param e 异常信息
         */
        void error(int id, Exception e);
    }

    /** 文件下载结果回调接口 */
    public interface HttpDownloadFileResult{
        /**
         * 文件下载完毕.
         *
         * @param id 请求id
         * @param file 下载的文件
         */
        void success(int id, File file);

        /**
         * 文件下载失败.
         *
         * @param id 请求id
         * @param e 异常信息
         */
        void error(int id, Exception e);
    }

    /** 文件下载进度回调接口 */
    public interface HttpDownloadFileProgressResult{
        /**
         * 文件下载进度变化
         *
         * @param progress 进度
         * @param total 总大小
         * @param id 请求id
         */
        void inProgress(float progress, long total, int id);
    }

    /** Http请求验证参数. */
    public static class HttpValidResult{

        /**
         * isValid starts false, so a validator that never calls setValid(true) sends every
         * response to httpSuccessButError.
         */
        private boolean isValid;
        private String error;
        private String errorCode;

        /**
         * 获取是否有效.
         */
        public boolean isValid(){
            return isValid;
        }

        /**
         * 设置是否有效.
         */
        public void setValid(boolean valid){
            isValid = valid;
        }

        /**
         * 获取错误信息.
         */
        public String getError(){
            // Null reads back as an empty string, here and in getErrorCode, so httpSuccessButError
            // never receives null for its code or message.
            return error == null ? "" : error;
        }

        /**
         * 设置错误信息.
         */
        public void setError(String error){
            this.error = error == null ? "" : error;
        }

        /**
         * 获取错误编号.
         */
        public String getErrorCode(){
            return errorCode == null ? "" : errorCode;
        }

        /**
         * 设置错误编号.
         */
        public void setErrorCode(String errorCode){
            this.errorCode = errorCode == null ? "" : errorCode;
        }

    }

    /** 文件上传参数类. */
    public static class UploadBean{

        private String fileKey;
        private String fileName;
        private File file;

        /**
         * 构造方法.
         *
         * @param fileKey 文件参数名称
         * @param fileName 文件名称
         * @param file 文件
         */
        public UploadBean(String fileKey, String fileName, File file){
            this.fileKey = fileKey;
            this.fileName = fileName;
            this.file = file;
        }

        /**
         * 获取文件参数名称.
         */
        public String getFileKey(){
            // A null key or name reads back as an empty string for addFile; the file itself is
            // returned as stored.
            return fileKey == null ? "" : fileKey;
        }

        /**
         * 获取文件名称.
         */
        public String getFileName(){
            return fileName == null ? "" : fileName;
        }

        /**
         * 获取文件.
         */
        public File getFile(){
            return file;
        }

    }

    /**
     * 构造方法
     *
     * @param mValidInterface 结果数据验证接口
     */
    public HttpTool(HttpValidInterface mValidInterface){
        // Uses 6000 ms, six seconds, for both the connect and read timeouts, with no common
        // headers or parameters.
        this(mValidInterface, 6000, 6000, null, null);
    }

    /**
     * 构造方法
     *
     * @param mValidInterface 结果数据验证接口
     * @param connTimeout 连接超时
     * @param readTimeout 读取超时
     */
    public HttpTool(HttpValidInterface mValidInterface, long connTimeout, long readTimeout){
        this(mValidInterface, connTimeout, readTimeout, null, null);
    }

    /**
     * 构造方法
     *
     * @param mValidInterface 结果数据验证接口
     * @param commonHeader 公共请求头数据
     */
    public HttpTool(HttpValidInterface mValidInterface, long connTimeout, long readTimeout, Map<String, String> commonHeader){
        this(mValidInterface, connTimeout, readTimeout, commonHeader, null);
    }

    /**
     * 构造方法
     *
     * @param mValidInterface 结果数据验证接口
     * @param commonHeader 公共请求头数据
     * @param commonParam 公共参数(GET/POST)
     */
    public HttpTool(HttpValidInterface mValidInterface, long connTimeout, long readTimeout, Map<String, String> commonHeader, Map<String, String> commonParam){
        this.mValidInterface = mValidInterface;
        this.commonHeader = commonHeader;
        this.commonParam = commonParam;

        // Timeouts are read as milliseconds, and every call passes through a LoggerInterceptor
        // tagged HttpTool.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(connTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .addInterceptor(new LoggerInterceptor("HttpTool"))
                .build();
        // The client is handed to the static OkHttpUtils, through whose builders every method here
        // sends its request.
        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * Post请求.
     *
     * @param url 请求地址
     * @param param 请求参数
     * @param result 回调接口
     */
    public void post(String url, Map<String, String> param, final HttpResult result){
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(url);
        if(commonHeader != null){
            postFormBuilder.headers(commonHeader);
        }
        if(commonParam != null){
            // putAll writes into the caller's map, so a common parameter with the same key
            // replaces the caller's value, and the map keeps the added entries after the call.
            param.putAll(commonParam);
        }
        postFormBuilder.params(param)
                .build()
                .execute(new StringCallback(){
                    @Override
                    public void onError(Call call, Exception e, int id){
                        result.error(id, e);
                    }

                    @Override
                    public void onResponse(String response, int id){
                        // A response that arrives but is judged invalid reaches
                        // httpSuccessButError with its full text and the validator's code and
                        // message.
                        HttpValidResult validResult = mValidInterface.valid(response);
                        if(validResult.isValid()){
                            result.success(id, response);
                        }else{
                            result.httpSuccessButError(id, response, validResult.getErrorCode(), validResult.getError());
                        }
                    }
                });
    }

    /**
     * 上传字符串请求
     *
     * @param url 请求地址
     * @param content 发送内容
     * @param result 回调接口
     */
    public void post(String url, String content, final HttpResult result){
        // Sends content as the raw body with a JSON UTF-8 media type; commonParam is not merged,
        // since the body is a single string.
        PostStringBuilder postStringBuilder = OkHttpUtils.postString().url(url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(content);
        if(commonHeader != null){
            postStringBuilder.headers(commonHeader);
        }
        postStringBuilder.build()
                .execute(new StringCallback(){
                    @Override
                    public void onError(Call call, Exception e, int id){
                        result.error(id, e);
                    }

                    @Override
                    public void onResponse(String response, int id){
                        HttpValidResult validResult = mValidInterface.valid(response);
                        if(validResult.isValid()){
                            result.success(id, response);
                        }else{
                            result.httpSuccessButError(id, response, validResult.getErrorCode(), validResult.getError());
                        }
                    }
                });
    }

    /**
     * Get请求.
     *
     * @param url 请求地址
     * @param param 请求参数
     * @param result 回调接口
     */
    public void get(String url, Map<String, String> param, final HttpResult result){
        GetBuilder getBuilder = OkHttpUtils.get().url(url)
                .params(param);
        if(commonHeader != null){
            getBuilder.headers(commonHeader);
        }
        if(commonParam != null){
            param.putAll(commonParam);
        }
        // Same three-way routing as the form POST: transport error, validated success, or
        // httpSuccessButError.
        getBuilder.build().execute(new StringCallback(){
            @Override
            public void onError(Call call, Exception e, int id){
                result.error(id, e);
            }

            @Override
            public void onResponse(String response, int id){
                HttpValidResult validResult = mValidInterface.valid(response);
                if(validResult.isValid()){
                    result.success(id, response);
                }else{
                    result.httpSuccessButError(id, response, validResult.getErrorCode(), validResult.getError());
                }
            }
        });
    }

    /**
     * 上传请求.
     *
     * @param url 请求地址
     * @param param 请求参数
     * @param uploadBeanList 上传文件参数列表
     * @param result 回调接口
     */
    public void upload(String url, Map<String, String> param, List<UploadBean> uploadBeanList, final HttpResult result){
        // Multipart POST built from param plus one part per UploadBean; no common headers or
        // parameters are added.
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(url)
                .params(param);
        // A null list sends the form fields alone; each bean adds a part under getFileKey, with
        // getFileName as its filename.
        if(uploadBeanList != null){
            for(UploadBean uploadBean : uploadBeanList){
                postFormBuilder.addFile(uploadBean.getFileKey(), uploadBean.getFileName(), uploadBean.getFile());
            }
        }
        postFormBuilder.build().execute(new StringCallback(){
            @Override
            public void onError(Call call, Exception e, int id){
                result.error(id, e);
            }

            @Override
            public void onResponse(String response, int id){
                HttpValidResult validResult = mValidInterface.valid(response);
                if(validResult.isValid()){
                    result.success(id, response);
                }else{
                    result.httpSuccessButError(id, response, validResult.getErrorCode(), validResult.getError());
                }
            }
        });
    }

    /**
     * 文件下载.
     *
     * @param url 请求地址
     * @param destDir 文件存放目录
     * @param fileName 文件名称
     * @param httpDownloadFileResult 文件下载回调接口
     * @param httpDownloadFileProgressResult 文件下载进度回调接口
     */
    public void download(final String url, final String destDir, String fileName, final HttpDownloadFileResult httpDownloadFileResult, final HttpDownloadFileProgressResult httpDownloadFileProgressResult){
        // Plain GET with no headers or parameters; FileCallBack saves the body under destDir as
        // fileName and passes that File to onResponse.
        OkHttpUtils.get().url(url).build()
                .execute(new FileCallBack(destDir, fileName){
                    @Override
                    public void onError(Call call, Exception e, int id){
                        // Download failures skip the validator and go straight to
                        // httpDownloadFileResult.error.
                        httpDownloadFileResult.error(id, e);
                    }

                    @Override
                    public void onResponse(File file, int id){
                        httpDownloadFileResult.success(id, file);
                    }

                    @Override
                    public void inProgress(float progress, long total, int id){
                        // super.inProgress runs first, then progress, total and id are forwarded;
                        // httpDownloadFileProgressResult is called unconditionally, so it must be
                        // non-null.
                        super.inProgress(progress, total, id);
                        httpDownloadFileProgressResult.inProgress(progress, total, id);
                    }
                });
    }

}
