/*
 * Holds one transfer's detail built from a response. The constructor reads data.transfer for the
 * main fields, then data.countList and data.fileList. It turns the status code into a label plus
 * an isCanDuifu flag, and the type code into a repayment label. Any exception is caught and
 * printed, and the fields already set are kept.
 */
package com.welnenia.zqzj.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyZhuanRangDetailBean {

    public String name;
    public String amount;
    public String transferAmount;
    public String rate;
    public String term;
    public String status;
    public String statusName;
    public Long timeCount;
    public String id;
    public String transferRate;
    public String countList;
    public String type;
    public String typeName = "";
    public String remark;
    /**
     * Filled only for status 1005; it stays empty otherwise.
     */
    public String reason = "";

    /**
     * Set true only for status 1000 or 1002.
     */
    public boolean isCanDuifu = false;

    /**
     * Created eagerly, so it is non-null even when parsing stops before the file loop.
     */
    public List<MyZhuanRangFileItemBean> fileItemBeans = new ArrayList<MyZhuanRangFileItemBean>();

    public MyZhuanRangDetailBean(JSONObject jsb) {
        if (jsb != null) {
            JSONObject dataJsb = jsb.optJSONObject("data");
            // A missing data object, as in a failure reply, or a null jsb leaves every field at
            // its default.
            JSONObject transferJsb = dataJsb == null ? null : dataJsb.optJSONObject("transfer");
            try {
                if (transferJsb != null) {
                    name = transferJsb.optString("name");
                    amount = transferJsb.optString("amount");
                    transferAmount = transferJsb.optString("transferAmount");
                    rate = transferJsb.optString("rate");
                    term = transferJsb.optString("term");
                    status = transferJsb.optString("status");
                    // Each known code sets statusName; codes outside 1000 to 1006 leave it null.
                    if (status.equals("1000")){
                        statusName = "待审核 ";
                        isCanDuifu = true;
                    } else if (status.equals("1001")){
                        statusName = "审核中";
                    }else if (status.equals("1002")){
                        statusName = "待转让";
                        isCanDuifu = true;
                    }else if (status.equals("1003")){
                        statusName = "转让处理中";
                    }else if (status.equals("1004")){
                        statusName = "已转让";
                    }else if (status.equals("1005")){
                        statusName = "驳回";
                        reason = transferJsb.optString("reason");
                    }else if (status.equals("1006")){
                        statusName = "转让失败";
                    }

                    id = transferJsb.optString("id");
                    transferRate = transferJsb.optString("transferRate");
                    type =  transferJsb.optString("type");
                    remark = transferJsb.optString("remark");
                    // countList comes from the data object, not from the transfer object.
                    countList = dataJsb.optString("countList");
                    // A missing type gives an empty string, which leaves typeName empty.
                    if (type.equals("1")){
                        typeName = "到期还本付息";
                    }else if (type.equals("2")){
                        typeName = "按天付息，到期还本";
                    }

                    //文件列表
                    JSONArray fileJsonArray = dataJsb.optJSONArray("fileList");
                    // A missing fileList throws on length and is caught below, so the transfer
                    // fields set above stay and the file list is empty. An element that isn't an
                    // object stops the loop, and earlier files are kept.
                    for (int j = 0;j < fileJsonArray.length();j++){
                        JSONObject jb = fileJsonArray.optJSONObject(j);
                        MyZhuanRangFileItemBean fileItemBean = new MyZhuanRangFileItemBean();
                        fileItemBean.fileName = jb.optString("showName");
                        fileItemBean.url = jb.optString("url");
                        fileItemBeans.add(fileItemBean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses timeStr with the fixed pattern into epoch milliseconds; on a ParseException it prints
     * the error and returns 0.
     */
    private Long getTimeLong(String timeStr){
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        long time = 0L;
        try {
            Date date=simpleDateFormat.parse(timeStr);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public class MyZhuanRangFileItemBean implements Serializable{
        private static final long serialVersionUID = 1L;

        public String fileName;
        public String url;
    }
}
