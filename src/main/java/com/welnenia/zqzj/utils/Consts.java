/*
 * Holds constants shared across the app. These are asset-type codes carried as strings, a list
 * type, int codes for in-app events, field names read from server replies, and a long run of
 * string tags whose value is their own name. The six asset-type codes and downLoadUrl are not
 * final, so any code can reassign them at runtime. Every other constant is fixed.
 */
package com.welnenia.zqzj.utils;

public class Consts {

	/**
	 * These codes are plain static fields, so a reassignment anywhere changes the value for every
	 * later reader.
	 */
	public static String GUQUANJIJIN = "1";//股权基金
	public static String FANGCHAN = "21";//房产
	public static String CHELIANG = "22";//车辆
	public static String JIEDAIZHAIQUAN = "3";//借贷债权
	public static String DUIWAITOUZHI = "4";//对外投资
	public static String WEILAISHOUYI = "0";//未来收益
	
	/**
	 * This is a final string, unlike the asset codes above it. Its value "2" is also the leading
	 * digit of the two-digit codes 21 and 22.
	 */
	public final static String type_zichan_zhuanqu = "2";//资产转让列表类型
	
	/**
	 * These three ints are told apart only by value, so each must stay distinct from the other
	 * two.
	 */
	public final static int finishActivity = 1;//退出页面
	public final static int userStatueUpdate = 2;//更新用户状态
	public final static int cityUpdate = 3;//更新城市

	//======server retrun======
	public final static String data = "data";
	/**
	 * These hold field names as they appear in server replies. Changing a value here changes which
	 * field is read.
	 */
	public final static String userId = "userId";
	public final static String phone = "phone";
	public final static String userToken = "userToken";


	/**
	 * This is not final, unlike the tags around it, so its value can be replaced at runtime.
	 */
	public static String downLoadUrl = "downLoadUrl";
	/**
	 * row is an int while row_other is a string, so the two cannot be swapped without a
	 * conversion.
	 */
	public static final int row = 20;
	public static final String IP = "http://203.0.113.1:9006";
	public static final String row_other = "10";

	public static final String upLoadImg = "upLoadImg";

	public static final String startLoading = "startLoading";

	/**
	 * Each tag's value equals its field name. Renaming a field in code leaves the string
	 * unchanged, but editing a value changes it for every user of that tag.
	 */
	public static final String getVifity = "getVifity";
	public static final String verify = "verify";
	public static final String register = "register";
	public static final String findPwd = "findPwd";
	public static final String registNext = "registNext";
	public static final String login = "login";
	public static final String loginOut = "loginOut";
	public static final String my_info = "my_info";
	public static final String edit_myinfo = "edit_myinfo";
	public static final String zhuan_rang = "zhuan_rang";
	public static final String zhuanrang_zhuanqu = "zhuanrang_zhuanqu";
	public static final String my_shourang = "my_shourang";
	public static final String my_zhuanrang = "my_zhuanrang";

	public static final String shourang_add = "shourang_add";
	public static final String my_zhuanrang_detail = "my_zhuanrang_detail";

	public static final String version = "version";
	public static final String update = "update";
	public static final String sendSms = "sendSms";
	public final static String zhuanRangZhuanQu_detail = "zhuanRangZhuanQu_detail";

	public static final String ziChanZhuanQu = "ziChanZhuanQu";
	public static final String ziChanZhuanQu_detail = "ziChanZhuanQu_detail";
	public static final String duifu_dengji = "duifu_dengji";
	public static final String zichan_zhaiquan_dengji = "zichan_zhaiquan_dengji";
	public static final String my_zichan_duihuan = "my_zichan_duihuan";
	public static final String my_zichan_duihuan_detail = "my_zichan_duihuan_detail";
	
	public static final String zichan_duihuan = "zichan_duihuan";
	public static final String zichan_start_duihuan = "zichan_start_duihuan";
	public static final String user_duihuan_detial = "user_duihuan_detial";
	public static final String duihuanToZhuanRang = "duihuanToZhuanRang";

	public static final String agreeUrl = "http://m.agreement-site.example/register/agreement";

}
