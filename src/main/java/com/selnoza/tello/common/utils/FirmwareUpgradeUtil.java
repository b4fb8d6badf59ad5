/*
 * Checks the server for newer drone firmware and keeps track of the firmware copy already
 * downloaded. requestFirmwareInfo asks /getfile/getallfile for a version list and takes its last
 * entry. requestFirmwareConfigUrl then asks /getfile/configpath for that version's config URL, and
 * downloadFirmwareConfig saves the XML file. handleConfigFile parses the file into a FirmwareInfo,
 * and checkFirmwareVersion compares it with the saved local info. It posts EventCenter code 259
 * with the server size when a download is needed, or 275 when the local file is current; code 275
 * is also posted on failures in the first step and in parsing. Local info is kept as JSON in
 * SpUtils under "localFirmwareInformation".
 */
package com.selnoza.tello.common.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.selnoza.tello.R;
import com.selnoza.tello.common.base.MyApplication;
import com.selnoza.tello.common.net.ApiClient;
import com.selnoza.tello.common.parser.FirmwareParser;
import com.selnoza.tello.common.widgets.AlertPopup;
import com.selnoza.tello.community.bean.DJIFirmwareUrl;
import com.selnoza.tello.community.bean.EventCenter;
import com.selnoza.tello.gcs.ui.activity.firmware.FirmwareUpgradeActivity;
import com.selnoza.tello.gcs.ui.bean.FirmwareInfo;
import com.selnoza.tello.gcs.ui.bean.FirmwareVersionBean;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class FirmwareUpgradeUtil {

    /**
     * Also used as the request tag, so cancelFirmwareRequests() can cancel these calls as a group.
     */
    private final static String TAG = "FirmwareUpgradeLOG FirmwareUpgradeUtil ";

    /**
     * 获取本地固件文件对应的信息
     * @return 固件信息文件
     */
    public static FirmwareInfo getLocalFirmwareInfo() {
        FirmwareInfo fileInfo = null;
        // An empty string is returned when nothing has been saved yet.
        String firmwareInfoStr = (String) SpUtils.get(MyApplication.getContext(), "localFirmwareInformation", "");

        if(!TextUtils.isEmpty(firmwareInfoStr)){
            try{
                // If the JSON cannot be parsed, null is returned as if nothing had been saved.
                fileInfo = JSON.parseObject(firmwareInfoStr,FirmwareInfo.class);
            }catch(Exception e){
                LogUtils.log(TAG,e.getMessage());
                fileInfo = null;
            }
        }else{
            LogUtils.info(TAG + "getLocalFirmwareFile 本地没有已下载固件信息 ");
        }
        return fileInfo;
    }

    public static void setLocalFirmwareInfo(FirmwareInfo fileInfo) {
        LogUtils.info(TAG + "setLocalFirmwareFile 固件信息本地存储 ");
        // A null argument leaves the stored value unchanged; nothing is cleared.
        if(fileInfo == null){
            LogUtils.info(TAG + "setLocalFirmwareFile firmwareFile == null ");
        }else {
            String firmwareFileStr = JSON.toJSONString(fileInfo);
            SpUtils.put(UiUtils.getAppContext(), "localFirmwareInformation", firmwareFileStr);
        }
    }

    public static int compareVersions(String localVersion,String serverVersion){
        int compareRst = 0;
        if(TextUtils.isEmpty(localVersion) || TextUtils.isEmpty(serverVersion)){
            compareRst = -1;
            return compareRst;
        }

        try {
            // The dot is escaped because split() takes a regular expression.
            String[] localVersionArray = localVersion.split("\\.");
            String[] serverVersionArray = serverVersion.split("\\.");

            if(Integer.parseInt(localVersionArray[0]) > Integer.parseInt(serverVersionArray[0])){
                compareRst = 0;
            }else if(Integer.parseInt(localVersionArray[0]) < Integer.parseInt(serverVersionArray[0])){
                compareRst = 1;
            }else {
                if(Integer.parseInt(localVersionArray[1]) > Integer.parseInt(serverVersionArray[1])){
                    compareRst = 0;
                }else if(Integer.parseInt(localVersionArray[1]) < Integer.parseInt(serverVersionArray[1])){
                    compareRst = 1;;
                }else{
                    if(Integer.parseInt(localVersionArray[2]) > Integer.parseInt(serverVersionArray[2])){
                        compareRst = 0;
                    }else if(Integer.parseInt(localVersionArray[2]) < Integer.parseInt(serverVersionArray[2])){
                        compareRst = 1;
                    }else{
                        if(Integer.parseInt(localVersionArray[3]) > Integer.parseInt(serverVersionArray[3])){
                            compareRst = 0;
                        }else if(Integer.parseInt(localVersionArray[3]) < Integer.parseInt(serverVersionArray[3])){
                            compareRst = 1;
                        }else{
                            compareRst = 2;
                        }
                    }
                }
            }



        }catch (Exception e){
            LogUtils.debug(TAG + " getMaxVersionIndex ",e.toString());
            compareRst = -1;
        }
        return compareRst;
    }

    /**
     * Valid means the saved file name exists as a regular file in ApiClient.firmwareUrl and
     * matches the saved MD5, not the server's.
     */
    public static boolean isLocalFirmwareValid(){
        boolean rst = false;
        FirmwareInfo localSavedInfo = FirmwareUpgradeUtil.getLocalFirmwareInfo();
        if(localSavedInfo != null){
            File localFirmwareFile = new File(ApiClient.firmwareUrl, localSavedInfo.name);
            if(localFirmwareFile.exists() && localFirmwareFile.isFile() &&
                    Md5Utils.checkMd5(localFirmwareFile, localSavedInfo.md5)){
                rst = true;
            }
        }
        return rst;
    }


    public static void requestFirmwareInfo(){
        String product_id = "wm004";
        HashMap<String,String> requestPara = new HashMap<String,String>();
        requestPara.put("product_id",product_id);

        if(AppUtils.isChineseLocale()){
            requestPara.put("language","zh_cn");
        }else{
            requestPara.put("language","en");
        }

        requestPara.put("token","");

        // The signature is the lowercase HashUtils.hash of the fixed key prefix followed by the
        // product id; the configpath request also appends the product version.
        final String common = "YOUR_SIGNATURE_KEY"+product_id;
        String signature = HashUtils.hash(common).toLowerCase();
        requestPara.put("signature",signature);

        ApiClient.postRequest(TAG,
                "/getfile/getallfile", requestPara, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtils.debug(FirmwareUpgradeUtil.TAG +"requestFirmwareInfoTips onFailure ", e.toString());
                        //网络请求失败 提示
                        me.lxw.dtl.b.c.a(new Runnable() {
                            @Override
                            public void run() {
                                // Event 275 reports that the check ended without a new firmware
                                // prompt.
                                EventBus.getDefault().post(new EventCenter<String>(275));
                            }
                        },2000L);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(!response.isSuccessful()){
                            LogUtils.debug(FirmwareUpgradeUtil.TAG, "requestFirmwareInfoTips Unexpected code " + response);
                            response.close();
                            //网络请求失败 提示
                            me.lxw.dtl.b.c.a(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new EventCenter<String>(275));
                                }
                            },2000L);
                        }else{
                            // Reading the body as a string consumes it and closes it.
                            String responseStr = response.body().string();
                            LogUtils.debug(FirmwareUpgradeUtil.TAG +"requestFirmwareInfoTips onSuccess responseStr ",responseStr);
                            JSONArray results_2  = JSON.parseArray(responseStr);
                            // A null or empty list ends the check with event 275.
                            if(results_2 == null || results_2.isEmpty()){
                                EventBus.getDefault().post(new EventCenter<String>(275));
                                return;
                            }
                            // Only the last array entry is checked, for example index 2 of three
                            // entries.
                            FirmwareVersionBean fvB = results_2.getObject(results_2.size()-1,FirmwareVersionBean.class);
                            LogUtils.debug(FirmwareUpgradeUtil.TAG + "requestFirmwareInfoTips onSuccess fvB ",fvB.toString());
                            requestFirmwareConfigUrl(fvB);
                        }
                    }
                });
    }

    /**
     * Failures and unsuccessful responses in this step are only logged; no event is posted.
     */
    public static void requestFirmwareConfigUrl(final FirmwareVersionBean fvBean){
        HashMap<String,String> requestPara = new HashMap<String,String>();
        requestPara.put("product_id","wm004");
        requestPara.put("product_version",fvBean.product_version);
        requestPara.put("token","");

        final String common = "YOUR_SIGNATURE_KEY"+"wm004"+fvBean.product_version;
        String signature = HashUtils.hash(common).toLowerCase();
        requestPara.put("signature",signature);

        ApiClient.postRequest(TAG,
                "/getfile/configpath", requestPara, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtils.debug(TAG + "requestFWConfigUrlTips onFailure ", e.toString());

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(!response.isSuccessful()) {
                            LogUtils.debug(TAG, "requestFWConfigUrlTips Unexpected code " + response);
                            response.close();
                        }else{
                            String responseStr = response.body().string();
                            LogUtils.debug(TAG+"requestFWConfigUrlTips onSuccess responseStr ",responseStr);
                            DJIFirmwareUrl djiFirmwareUrl =  JSON.parseObject(responseStr, DJIFirmwareUrl.class);
                            if(djiFirmwareUrl != null && !TextUtils.isEmpty(djiFirmwareUrl.url)){
                                LogUtils.debug(TAG+"requestFWConfigUrlTips onSuccess ",djiFirmwareUrl.url);
                                // For example, product_version "1.0" is saved as
                                // "wm004_1.0_firmware_config.xml" in ApiClient.fwConfigUrl.
                                FirmwareUpgradeUtil.downloadFirmwareConfig(djiFirmwareUrl.url,ApiClient.fwConfigUrl,"wm004_"+fvBean.product_version+"_firmware_config.xml");
                            }
                        }
                    }
                });
    }

    /**
     * savePath must end with a separator, because handleConfigFile joins it to saveName without
     * adding one.
     */
    public static void downloadFirmwareConfig(String url,final String savePath,final String saveName){
        ApiClient.downloadFile(TAG,url,
                new FileCallBack(savePath,saveName) {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        LogUtils.debug(TAG+"downLoadFirmwareConfig inProgress ",progress + " || " + total);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Download errors are only logged.
                        LogUtils.debug(TAG+"downLoadFirmwareConfig onError ",e != null ? e.toString():"e");
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        handleConfigFile(savePath,saveName);
                    }
                });
    }

    /**
     * Any failure, including a parse result that is null, ends in event 275; the stream is closed
     * in every case.
     */
    private static void handleConfigFile(String fileSavePath,String fileName){
        File configFile = new File(fileSavePath + fileName);
        FileInputStream input = null;
        try{
            input = new FileInputStream(configFile);
            FirmwareParser parse_1 = new FirmwareParser();
            FirmwareInfo serverInfo = parse_1.parse(input);
            LogUtils.debug(TAG+"handleConfigFileTips serverInfo ", serverInfo.toString());
            FirmwareUpgradeUtil.checkFirmwareVersion(serverInfo);
        }catch(Exception e){
            LogUtils.debug(TAG+"handleConfigFileTips Exception ", e.toString());
            e.printStackTrace();
            EventBus.getDefault().post(new EventCenter(275));
        }finally{
            if(input != null){
                try{
                    input.close();
                }catch(IOException ignored){
                }
            }
        }
    }

    /**
     * Event 259 carries the server file size in bytes, which showNewFirmwareDialog turns into
     * megabytes.
     */
    public static void checkFirmwareVersion(FirmwareInfo serverInfo){
        FirmwareInfo localSavedInfo = FirmwareUpgradeUtil.getLocalFirmwareInfo();
        if(hasLocalRightFile(localSavedInfo,serverInfo)){
            LogUtils.debug(TAG,"checkFirmwareVersion 已下载最新版本");
            EventBus.getDefault().post(new EventCenter(275));
        }else{
            LogUtils.debug(TAG,"checkFirmwareVersion 未下载 提示去下载");
            EventBus.getDefault().post(new EventCenter(259, Long.valueOf(serverInfo.size)));
        }
    }

    // 本地是否存放着正确的固件文件
    public static boolean hasLocalRightFile(FirmwareInfo localSavedInfo,FirmwareInfo serverInfo){
        // Returns true only when both infos are present, the comparison result is not 1, the file
        // named in the local info exists, and that file matches the server's MD5. Results of -1, 0
        // and 2 all continue to the MD5 check, so an unparsable version is decided by the MD5
        // alone.
        boolean hasRight = false;
        if(localSavedInfo != null && serverInfo != null){
            LogUtils.log(TAG, " hasLocalRightFile 本地版本号 " + localSavedInfo.moduleVersion + "||服务端版本号 " + serverInfo.moduleVersion);

            int compareRst = compareVersions(localSavedInfo.moduleVersion,serverInfo.moduleVersion);
            LogUtils.log(TAG, " hasLocalRightFile 对比结果 " + compareRst);
            if(compareRst == 1){
                LogUtils.log(TAG, " hasLocalRightFile 版本校验失败");
            }else{
                // The file name comes from the local info, but it is checked against the server's
                // MD5 below.
                File localFirmwareFile = new File(ApiClient.firmwareUrl,localSavedInfo.name);
                if(localFirmwareFile.exists() && localFirmwareFile.isFile()){
                    if(Md5Utils.checkMd5(localFirmwareFile, serverInfo.md5)){
                        hasRight = true;
                        LogUtils.log(TAG, " hasLocalRightFile 本地固件信息校验通过");
                    }else{
                        LogUtils.log(TAG, " hasLocalRightFile MD5校验失败");
                    }
                }else{
                    LogUtils.log(TAG, " hasLocalRightFile 文件校验失败");
                }
            }
        }else{
            LogUtils.log(TAG, " hasLocalRightFile 本地信息校验失败 NULL");
        }
        return hasRight;
    }

    public static void showNewFirmwareDialog(Context context, View parent,long size){
        final AlertPopup localAlertPopup = new AlertPopup(context, parent);
        final Context mContext = context;
        String contentStr_1 = UiUtils.getStringRes(R.string.Main_NewServerFirmware1);
        String contentStr_2 = UiUtils.getStringRes(R.string.Main_NewServerFirmware2);
        // Bytes are converted to megabytes with one decimal, for example 15728640 gives "15.0".
        String strOfSize = UiUtils.formatOneDecimal((float)(size/1024.00/1024.00));
        String strOfNewFirmwareContent = contentStr_1+" "+strOfSize+contentStr_2;
        localAlertPopup.setContent(strOfNewFirmwareContent).hideTitle().setOkText(UiUtils.getStringRes(R.string.Download)).setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localAlertPopup.dismiss();
                // The OK button opens the upgrade screen; the cancel button instead posts event
                // 275.
                Intent local = new Intent(mContext, FirmwareUpgradeActivity.class);
                mContext.startActivity(local);
            }
        }).setCancelText(UiUtils.getStringRes(R.string.Cancel)).setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localAlertPopup.dismiss();
                EventBus.getDefault().post(new EventCenter(275));
            }
        }).show();
    }

    /**
     * Cancels every ApiClient request tagged with TAG, which covers the three calls above.
     */
    public static void cancelFirmwareRequests(){
        ApiClient.cancelRequests(TAG);
    }

}
