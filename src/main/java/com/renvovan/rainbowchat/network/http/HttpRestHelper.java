/*
 * Builds the app's HTTP requests and decodes their JSON replies into beans, using static methods
 * that share no state. Each submit or query method creates a DataFromClient, optionally fills its
 * data with JSON made by Gson or fastjson, and hands it to the default service of the
 * HttpServiceFactory4AJASONImpl singleton. It returns the DataFromServer that call gives back.
 * There are two send forms: a five-argument call that names a REST path, often with ids or query
 * text appended, and a one-argument call used only on packets that carry a processor id. The parse
 * methods are separate helpers that turn a JSON string into the matching bean or list, building a
 * fresh Gson or fastjson object on each call.
 */
package com.renvovan.rainbowchat.network.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsatec.epc.common.util.RestHashMap;
import com.selsatec.framework.dto.DataFromClient;
import com.selsatec.framework.dto.DataFromServer;
import com.selsatec.framework.dto.LogoutInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.CreatGroup;
import com.renvovan.rainbowchat.bean.FriendApply;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.LoginInfo3;
import com.renvovan.rainbowchat.bean.MessageListById;
import com.renvovan.rainbowchat.bean.OfflineMessage;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.bean.UserRegisterDTO2;
import com.renvovan.rainbowchat.bean.setMySetting;
import com.renvovan.rainbowchat.common.dto.AutoUpdateInfoFromServer;
import com.renvovan.rainbowchat.http.logic.dto.GiftProcessResult;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.utils.MD5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP协议请求辅助方法集合工具类。
 */
public class HttpRestHelper
{

	// ------------------------------------------------------------------------------------------------------------
	// 用户身份登录接口
	// ------------------------------------------------------------------------------------------------------------
	public static DataFromServer submitLoginToServer(LoginInfo3 loginInfo3)
	{
		//json封装数据
		DataFromClient dfc = DataFromClient.n()
				.setNewData(JSON.toJSONString(loginInfo3));
		// The body is serialised with fastjson's JSON.toJSONString, which reads LoginInfo3 through
		// its getters, whereas most methods here use Gson, which reads fields directly. A value
		// that has no getter is therefore left out of the login body. The request goes to
		// /openApi/login with the final flag true.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/openApi/login",true);
	}
	/**
	 * Decodes the login reply into a RosterElementEntity1 with Gson. parseGetFriendInfoFromServer
	 * decodes into the same type, so a field change in that class affects both replies.
	 */
	public static RosterElementEntity1 parseLoginFromServer(String s)
	{
		Gson gson=new Gson();
		//将其转为成目标对象
		RosterElementEntity1 rosterElement=gson.fromJson(s, RosterElementEntity1.class);

		return rosterElement;
	}

	/**
	 * Built like the login request: fastjson serialises the LogoutInfo through its getters and it
	 * is sent to /openApi/logout, but with the final flag false instead of true.
	 */
	public static DataFromServer submitLogoutToServer(LogoutInfo logoutInfo)
	{
		//json封装数据
		DataFromClient dfc = DataFromClient.n()
				.setNewData(JSON.toJSONString(logoutInfo));
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/openApi/logout",false);
	}
	/**
	 * The packet carries no data; the id is only the last path segment, so s = "p42" requests
	 * "/redPacket/grab/p42". Nothing is escaped, so s must already be safe to place in a URL path.
	 */
	public static DataFromServer submitgrabToServer(String s)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n();
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/redPacket/grab/"+s,false);
	}
	/**
	 * Sends an empty packet; the path "/swim-common/config" alone identifies the request.
	 */
	public static DataFromServer submitconfigToServer()
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n();
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swim-common/config",false);
	}
	/**
	 * user is appended unescaped as the last path segment, so "u7" requests "/redPacket/get/u7".
	 */
	public static DataFromServer submitredPacketServer(String user)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n();
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/redPacket/get/"+user,false);
	}
	/**
	 * Sends an empty packet; as with the wallet and config queries below, the path alone selects
	 * what the server returns.
	 */
	public static DataFromServer submitpermissionlistForFrontServer()
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n();
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swim-group-manager-permission/listForFront",false);
	}
	public static DataFromServer submitgetBalanceServer()
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n();
		// No body is sent; the balance query is identified only by /wallet/getBalance.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/wallet/getBalance",false);
	}
	public static DataFromServer submitgetConfig()
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n();
		// Uses the separate "/swim-common/turn/config" path, which is not the
		// "/swim-common/config" path of submitconfigToServer above.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swim-common/turn/config",false);
	}
	public static DataFromServer submitconfigServer()
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n();
		// Empty packet to /wallet/config, a path distinct from both common config paths above.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/wallet/config",false);
	}
	// ------------------------------------------------------------------------------------------------------------
	// RainbowChat111app在线自动更新辅助接口
	// ------------------------------------------------------------------------------------------------------------
	public static DataFromServer submitCheckUpdateToServer(String clientCurrentVersion)
	{
		// 构造数据包发送
		DataFromClient dfc=DataFromClient.n()
			.setProcessorId(1010) 	// 在线更新处理器id
			.setNewData(clientCurrentVersion);

		// Routed by processor id 1010 alone, with no path, job dispatch id or action id. The data
		// is the client's version string as given, not a JSON object.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc);
	}
	/**
	 * Gson decodes dataStr into AutoUpdateInfoFromServer. Members of the reply that the class
	 * lacks are ignored, and fields the reply lacks keep their defaults.
	 */
	public static AutoUpdateInfoFromServer parseCheckUpdateFromServer(String dataStr)
	{
		Gson gson=new Gson();
		//将其转为成目标对象
		AutoUpdateInfoFromServer updateInfo=gson.fromJson(dataStr, AutoUpdateInfoFromServer.class);

		return updateInfo;
	}

	/**
	 * success is sent as local_uid and friendId as friend_uid. friendId is also the last path
	 * segment, so friendId "f3" posts to "/swim-user-relationship/remove/f3".
	 */
	public static DataFromServer submitDeleteFriendToServer(String success,String friendId)
	{
		// Gson writes a HashMap in the map's iteration order, not in the order of the put calls,
		// so the server must not rely on field order.
		Map<String,String> data = new HashMap();
		data.put("local_uid", success);
		data.put("friend_uid", friendId);

		// 构造数据包发送:)
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(data));//json对象

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swim-user-relationship/remove/"+friendId,true);
	}
	/**
	 * friendId carries the emoji URL and is sent as the single emojiUrl field of the body.
	 */
	public static DataFromServer submitemojiaddToServer(String friendId)
	{
		Map<String,String> data = new HashMap();
		data.put("emojiUrl",friendId);

		// 构造数据包发送:)
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(data));//json对象

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/emoji/add",true);
	}

	/**
	 * phone is sent as account and success as type. Both are strings, so a numeric type still goes
	 * out as a JSON string.
	 */
	public static DataFromServer submitsendVerificationCodeToServer(String phone,String success)
	{
		Map<String,String> data = new HashMap<>();
		data.put("account",phone);
		data.put("type",success);
		
		// 构造数据包发送:)
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(data));//json对象

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/openApi/sendVerificationCode",true);
	}
	/**
	 * Arguments map by position, not by name: phone fills phoneCode, phoneCode fills phoneNumber
	 * and success fills type. The first argument must therefore be the dialling code and the
	 * second the number.
	 */
	public static DataFromServer submitsendVerificationCodeToPhoneServer( String phone,String phoneCode,String success)
	{
		Map<String,String> data = new HashMap<>();
		data.put("phoneCode",phone);
		data.put("phoneNumber", phoneCode);
		data.put("type",success);

				// 构造数据包发送:)
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(data));//json对象

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/openApi/sendSms",true);
	}
	/**
	 * Positional mapping: privateKey fills confirmPassword, publicKey fills loginPassword,
	 * friendId fills oldPassword and autoWithdraw fills password. Each value is sent as given.
	 */
	public static  DataFromServer submitsetPasswordToServer(String privateKey,String publicKey,String friendId,String autoWithdraw)
	{
		Map<String,String> data = new HashMap<>();
		data.put("confirmPassword", privateKey);
		data.put("loginPassword", publicKey);
		data.put("oldPassword", friendId);
		data.put("password",autoWithdraw);

		// 构造数据包发送(+)
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(data));//json对象

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/wallet/setPassword",true);
	}
	
	/**
	 * Twelve strings map by position onto twelve fields: password to amountOne, privateKey to
	 * blessing, publicKey to exclusiveUser, friendId to finger, port to nickname, autoWithdraw to
	 * sendType, port1 to to, deposit to totalAmount, port2 to totalPacket, defaultGas to type,
	 * expiration to sign and includeAutoWithdraw to time. Every parameter is a String, so a call
	 * with its arguments reordered still compiles and silently fills the wrong fields.
	 */
	public static DataFromServer submitsendRedPacketToServer(String password,String privateKey,String publicKey,String friendId,String port,String autoWithdraw,String port1,String deposit,String port2,String defaultGas,String expiration,String includeAutoWithdraw)
	{
		Map<String,String> data = new HashMap<>();
		data.put("amountOne", password);
		data.put("blessing", privateKey);
		data.put("exclusiveUser",publicKey);
		data.put("finger",friendId);
		data.put("nickname",port);
		data.put("sendType",autoWithdraw);
		data.put("to",port1);
		data.put("totalAmount",deposit);
		data.put("totalPacket", port2);
		data.put("type", defaultGas);
		data.put("sign", expiration);
		data.put("time",includeAutoWithdraw);
		// 构造数据包发送:)
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(data));//json对象

		// Gson writes this map as one flat JSON object of twelve string fields, which is posted to
		// /redPacket/send with the final flag true.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/redPacket/send",true);
	}
	
	/**
	 * password is sent as packetId and privateKey as sign; the body holds exactly these two
	 * fields.
	 */
	public static DataFromServer submitredPacketrobToServer(String password,String privateKey)
	{
		Map<String,String> data = new HashMap<>();
		data.put("packetId", password);
		data.put("sign",privateKey);
		// 构造数据包发送:)
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(data));//json对象

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/redPacket/rob",true);
	}
	/**
	 * The five arguments fill account, code, newPassword, phoneCode and verifyType in declared
	 * order, starting with password.
	 */
	public static DataFromServer submitverifyForgatCodeAndSendPwdToServer(String password,String privateKey,String publicKey,String friendId,String port)
	{
		Map<String,String> data = new HashMap<>();
		data.put("account", password);
		data.put("code", privateKey);
		data.put("newPassword",publicKey);
		data.put("phoneCode", friendId);
		data.put("verifyType", port);

		// 构造数据包发送:)
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(data));//json规则式对象

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/openApi/retrievePassword",true);
	}

	/**
	 * Uses the same positional scheme as the retrieve-password request, except that the third and
	 * fourth arguments fill phoneCode and type, and no new password is sent.
	 */
	public static DataFromServer submitverifyVerificationCode(String password,String privateKey,String publicKey,String friendId,String port)
	{
		Map<String,String> data = new HashMap<>();
		data.put("account", password);
		data.put("code", privateKey);
		data.put("phoneCode",publicKey);
		data.put("type", friendId);
		data.put("verifyType", port);
		// 构造数据包发送:)
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(data));//json规则式对象

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/openApi/verifyVerificationCode",true);
	}
	/**
	 * password fills account, privateKey fills bindType, publicKey fills code and friendId fills
	 * phoneCode.
	 */
	public static DataFromServer submitbindAccount(String password,String privateKey,String publicKey,String friendId)
	{
		Map<String,String> data = new HashMap<>();
		data.put("account", password);
		data.put("bindType", privateKey);
		data.put("code",publicKey);
		data.put("phoneCode", friendId);

		// 构造数据包发送:)
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(data));//json对象

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swimUser/bindAccount",true);
	}
	// ------------------------------------------------------------------------------------------------------------
	// 新用户注册接口
	// ------------------------------------------------------------------------------------------------------------
	public static DataFromServer submitRegisterToServer(UserRegisterDTO2 dto)
	{
		// 构造数据包发送(+)
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(dto));//json对象

		// Gson serialises the whole UserRegisterDTO2, so every non-null field of the bean becomes
		// part of the body; by default Gson leaves null fields out.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/openApi/register",true);
	}
	/**
	 * Reads the "code" member of the reply object with fastjson and returns it as a string. A
	 * number such as 200 comes back as "200", and a missing member gives null.
	 */
	public static String parseRegisterFromServer(String dataStr)
	{
		JSONObject jsonObject = JSONObject.parseObject(dataStr);
		String newUid = jsonObject.getString("code");

		return newUid;
	}

	// ------------------------------------------------------------------------------------------------------------
	// 用户个人资料修改接口
	// ------------------------------------------------------------------------------------------------------------
	public static DataFromServer submitUserBaseInfoModifiyToServer(String  pwd,String  success,String newNickName,String oldPassword,String  newEmail)
	{
		// 构造数据包发送<+>
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("userNickname", pwd)
						.p("userSex", success)
						.p("id", newNickName)
						.p("userPhone", oldPassword)
						.p("userEmail", newEmail)
						.p("userPhoneCode", oldPassword == null ? null : "86")));//json规则式对象

		// Mapping: pwd goes to userNickname, success to userSex, newNickName to id and oldPassword
		// to userPhone. userPhoneCode "86" goes only with a phone number.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swimUser/modify",true);
	}
	/**
	 * Uses the same /swimUser/modify path as the nickname and signature updates, but the body
	 * carries only userAccount, taken from account.
	 */
	public static DataFromServer submitUserBaseInfoModifiyToServer1(String account,String newPassword)
	{
		// 构造数据包发送(+)
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("userAccount", account)));//json规则式对象

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swimUser/modify",true);
	}
	// ------------------------------------------------------------------------------------------------------------
	// 登录用户的登录密码（非支付密码）修改接口
	// ------------------------------------------------------------------------------------------------------------
	public static DataFromServer submitUserPasswordModifiyToServer(String  oldPassword,String  newPassword,String newPassword2)
	{
		// 构造数据包发送<+>
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("newPwd", MD5Util.encrypt(newPassword))
						.p("oldPwd", MD5Util.encrypt(oldPassword))
				));//json规则式对象

		// Both passwords go through MD5Util.encrypt before they are placed in the body, so newPwd
		// and oldPwd reach the server in that encoded form.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swimUser/modifyPwd",true);
	}
	/**
	 * This packet carries processor 1008, job dispatch 1 and action 22 and is also sent to the
	 * /swimUser/modify path. The body holds only remarks, taken from newWhatsUp.
	 */
	public static DataFromServer submitUserWhatsUpModifiyToServer(String  newWhatsUp,String oldWhatsUp)
	{
		// 构造数据包发送<+>
		DataFromClient dfc = DataFromClient.n()
				.setProcessorId(1008) 	// 系统内置普通小IMPC处理器id
				.setJobDispatchId(1)
				.setActionId(22) // 个性签名修改指令
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("remarks", newWhatsUp)));//json规则式对象

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swimUser/modify",true);
	}
	/**
	 * currentDate is sent as device and password as uuid in the QR-code confirmation request.
	 */
	public static DataFromServer submitScanQRCodeCreateTokenToServer(String currentDate,String password)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("device",currentDate)
						.p("uuid",password)));//json对象

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/openApi/scanQRCodeCreateConfirming",true);
	}
	/**
	 * Routed by ids instead of a path: processor 1008, job dispatch 1, action 24, with uid and
	 * user_desc in the body.
	 */
	public static DataFromServer submitUserOtherCaptionModifiyToServer(String  newUserOtherCaption,String  uid)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setProcessorId(1008) 	// 系统内置普通小IMPC处理器id
				.setJobDispatchId(1)
				.setActionId(24)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("uid", uid)
						.p("user_desc", newUserOtherCaption)));//json规则式对象

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc);
	}
	/**
	 * remarks is sent as alias and uid as friendUid.
	 */
	public static DataFromServer submitUpdateRemarks(String  remarks,String  uid)
	{
		// 构造数据包发送<+>
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("alias", remarks)
						.p("friendUid", uid)));//json规则式对象

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swim-user-relationship/updateRemarks",true);
	}
	// ------------------------------------------------------------------------------------------------------------
	// 用户好友列表获取接口
	// ------------------------------------------------------------------------------------------------------------
	public static DataFromServer submitGetRosterToServer(String  localUid)
	{
		// 构造数据包发送(+)
		DataFromClient dfc = DataFromClient.n()
				.setNewData(localUid);//json对象

		// The data is the bare localUid string, not a JSON object, and the path itself names no
		// user.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swim-user-relationship/findMyFriends",false);
	}

	/**
	 * The page size is fixed at 100 and the size argument is used as startTime, so size "0"
	 * requests "...findMyFriendsPage?size=100&startTime=0". The value is appended unescaped.
	 */
	public static DataFromServer submitFindMyFriendsPage(String  localUid,String size)
	{
		// 构造数据包发送(+)
		DataFromClient dfc = DataFromClient.n()
				.setNewData(localUid);//json对象

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swim-user-relationship/findMyFriendsPage?size=100&startTime="+size,false);
	}
	/**
	 * The TypeToken keeps FriendInfo as the element type. Decoding with a plain ArrayList class
	 * would make Gson produce generic maps for each element, because of type erasure.
	 */
	public static ArrayList<FriendInfo> parseGetRosterFromServer(String dataStr)
	{
		Gson gson=new Gson();
		//将其转为成目标对象
		ArrayList<FriendInfo> rosterArray=gson.fromJson(dataStr, new TypeToken<ArrayList<FriendInfo>>() {}.getType());
		return rosterArray;
	}
	/**
	 * localUid is the final path segment, so "u5" requests
	 * "/swim-user-relationship/getRelation/u5"; the packet itself is empty.
	 */
	public static DataFromServer submitgetRelation(String  localUid)
	{
		// 构造数据包发送(+)
		DataFromClient dfc = DataFromClient.n();

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swim-user-relationship/getRelation/"+localUid,false);
	}
	/**
	 * Empty packet; the path alone names the request.
	 */
	public static DataFromServer submitgetServerNowTime()
	{
		// 构造数据包发送(+)
		DataFromClient dfc = DataFromClient.n();

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/openApi/getServerNowTime",false);
	}
	/**
	 * Processor 1008, job dispatch 3, action 7. The body holds the receiver mail, the local
	 * nickname, the local mail and local_uid.
	 */
	public static DataFromServer submitInviteFriendToServer(String  receiverMail,String  localNickname,String  localMail,String  localUid)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setProcessorId(1008) 	// 系统内置普通小IMPC处理器id
				.setJobDispatchId(3)
				.setActionId(7) // 邀请好友指令
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("receiver_mail", receiverMail)
						.p("local_nickname", localNickname)
						.p("local_mail", localMail)
						.p("local_uid", localUid)));//json规则式对象

		// doInput is set after the builder chain, on the finished packet.
		// submitForgotPasswordToServer is the only other method here that calls setDoInput(false).
		dfc.setDoInput(false);
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc);
	}

	// ------------------------------------------------------------------------------------------------------------
	// 指定好友详情获取接口
	// ------------------------------------------------------------------------------------------------------------
	public static DataFromServer submitGetFriendInfoToServer(String  uid)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n();

		// uid is appended to /swimUser/info/, whereas submitGetFriendInfoToServer1 queries
		// /swim-user-relationship/getMyFriend/ with the same kind of id.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swimUser/info/"+uid,false);
	}
	public static DataFromServer submitGetFriendInfoToServer1(String  uid)
	{
		// 构造数据包发送 /swim-user-relationship/getMyFriend/ {friendUid}
		DataFromClient dfc = DataFromClient.n();

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swim-user-relationship/getMyFriend/"+uid,false);
	}
	/**
	 * Decodes into RosterElementEntity1, the same type that parseLoginFromServer produces.
	 */
	public static RosterElementEntity1 parseGetFriendInfoFromServer(String dataStr)
	{
		Gson gson=new Gson();
		//将其转为成目标对象
		RosterElementEntity1 rosterElement= gson.fromJson(dataStr, RosterElementEntity1.class);

		return rosterElement;
	}

	// ------------------------------------------------------------------------------------------------------------
	// 忘记密码处理接口
	// ------------------------------------------------------------------------------------------------------------
	public static DataFromServer submitForgotPasswordToServer(String queryStr)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setProcessorId(1008) 	// 系统内置普通小IMPC处理器id
				.setJobDispatchId(3)
				.setActionId(9) // 忘记密码请求指令
				.setNewData(queryStr);

		dfc.setDoInput(false);
		// The data is queryStr as given, not wrapped in JSON. Routing uses processor 1008, job
		// dispatch 3 and action 9, and doInput is turned off before this one-argument send.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc);
	}

	// ------------------------------------------------------------------------------------------------------------
	// 随机查找好友接口
	// ------------------------------------------------------------------------------------------------------------
	public static DataFromServer submitGetRandomFindFriendsToServer(String  localUid
			, String sexCondition, String onlineCondition)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setProcessorId(1008) 	// 系统内置普通小IMPC处理器id
				.setJobDispatchId(3)
				.setActionId(23) // 随机查找好友指令
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("local_uid", localUid)
						.p("sex_condition", sexCondition)
						.p("online_condition", onlineCondition)));//json规则式对象

		// Routed by processor 1008, job dispatch 3 and action 23. Both conditions are sent as
		// strings under sex_condition and online_condition, beside local_uid.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc);
	}
	public static ArrayList<RosterElementEntity1> parseGetRandomFindFriendsFromServer(String dataStr)
	{
		Gson gson=new Gson();
		//将其转为成目标对象
		ArrayList<RosterElementEntity1> rosterArray = gson.fromJson(dataStr, new TypeToken<ArrayList<RosterElementEntity>>() {}.getType());
		return rosterArray;
	}

	/**
	 * The path alone makes up the request; the packet carries no data.
	 */
	public static DataFromServer submitGetOfflineAddFriendsReqToServer(String strModify)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n();
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swim-user-friend-apply/pages",false);
	}
	/**
	 * Decodes the reply as a single FriendApply object, not as a list.
	 */
	public static FriendApply parseGetOfflineAddFriendsReqFromServer(String dataStr)
	{
		Gson gson=new Gson();
		//将其转为成目标对象
		FriendApply offlineMsg= gson.fromJson(dataStr, FriendApply.class);

		return offlineMsg;
	}

	/**
	 * Sends an empty packet to the offline-message findRtcInvitedMsg path.
	 */
	public static DataFromServer findRtcInvitedMsg()
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n();
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swim-message-offline/findRtcInvitedMsg",false);
	}

	/**
	 * userUid is sent as user_uid and fromUserUid as from_user_uid. This JSON body goes out with
	 * the final flag false.
	 */
	public static DataFromServer submitGetOfflineChatMessagesToServer(String  userUid ,String fromUserUid)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(RestHashMap.n()
								.p("user_uid", userUid)
								.p("from_user_uid", fromUserUid)));//json规则式对象

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swim-message-offline/findOffLineMsgsForLastTime",false);
	}
	/**
	 * Decodes a single OfflineMessage object from the reply.
	 */
	public static OfflineMessage parseGetOfflineChatMessagesFromServer(String dataStr)
	{
		Gson gson=new Gson();
		//将其转为成目标对象
		OfflineMessage offlineMsg= gson.fromJson(dataStr, OfflineMessage.class);

		return offlineMsg;
	}

	/**
	 * Builds the query by session kind. sesionType "2" uses groupId and any other value uses
	 * toUid, both filled from string1. string2 and string3 follow as lastMessageTime and
	 * lastMessageId, and preMessageTime is added only when string5 is non-null. sesionType must
	 * not be null, because equals is called on it.
	 */
	public static DataFromServer submitGetLastMessagesFG(String string1,String  string2 ,String string3,String string4,String string5,String  sesionType)
	{
		StringBuilder queryStringBuffer = new StringBuilder();

		// 构造数据包发送
		DataFromClient dfc;
		// Example: string1 "g1", string2 "100", string3 "m9", string5 "90" and sesionType "2" give
		// "?groupId=g1&lastMessageTime=100&lastMessageId=m9&preMessageTime=90".
		if(string5!= null)
		{
			if(sesionType.equals("2")){
				queryStringBuffer.append("?groupId=").append(string1);
				queryStringBuffer.append("&lastMessageTime=").append(string2);
				queryStringBuffer.append("&lastMessageId=").append(string3);
				queryStringBuffer.append("&preMessageTime=").append(string5);
			}else{
				queryStringBuffer.append("?toUid=").append(string1);
				queryStringBuffer.append("&lastMessageTime=").append(string2);
				queryStringBuffer.append("&lastMessageId=").append(string3);
				queryStringBuffer.append("&preMessageTime=").append(string5);
			}
		}else{
			// With string5 null and sesionType "1", the same values give
			// "?toUid=g1&lastMessageTime=100&lastMessageId=m9".
			if(sesionType.equals("2")){
				queryStringBuffer.append("?groupId=").append(string1);
				queryStringBuffer.append("&lastMessageTime=").append(string2);
				queryStringBuffer.append("&lastMessageId=").append(string3);
			}else{
				queryStringBuffer.append("?toUid=").append(string1);
				queryStringBuffer.append("&lastMessageTime=").append(string2);
				queryStringBuffer.append("&lastMessageId=").append(string3);
			}
		}
		// The query lives in the path, so the packet is sent empty; the values are appended
		// without URL escaping.
		dfc = DataFromClient.n();

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swim-message/getLastMessageList" +queryStringBuffer,false);
	}
	/**
	 * seqIds is copied into the bean only when it has at least one element; a null or empty list
	 * leaves that field unset.
	 */
	public static DataFromServer getMessageListById(String  sessionId,
											 int sessionType,
											 String searchType,ArrayList<Long> seqIds)
	{
		MessageListById list = new MessageListById();
		list.setSearchType(searchType);
		list.setSessionId(sessionId);
		list.setSessionType(sessionType);
		if(seqIds != null && seqIds.size() > 0){
			// Passing a zero-length Long array lets toArray allocate an array of the list's own
			// size.
			list.setSeqIds(seqIds.toArray(new Long[]{}));
		}
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(list));//json对象

		// Gson serialises the MessageListById bean by its fields and posts it with the final flag
		// true.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swim-message/getMessageListById",true);
	}
	/**
	 * string1 goes straight after "?groupId=" in the final path. For example, string1 "g1",
	 * string2 "100", string3 "m9" and string5 null give
	 * "...getLastMessages?groupId=g1&lastMessageTime=100&lastMessageId=m9".
	 */
	public static DataFromServer submitGetLastMessages(String  string1,String string2,String  string3 ,String string4,String string5)
	{
		StringBuilder queryStringBuffer = new StringBuilder();
		if(string5!= null) {
			queryStringBuffer.append(string1);
			queryStringBuffer.append("&lastMessageTime=").append(string2);
			queryStringBuffer.append("&lastMessageId=").append(string3);
			queryStringBuffer.append("&preMessageTime=").append(string5);
		}else{
			queryStringBuffer.append(string1);
			queryStringBuffer.append("&lastMessageTime=").append(string2);
			queryStringBuffer.append("&lastMessageId=").append(string3);
		}
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n();

		// The path is prefixed with MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP, unlike the plain
		// paths used by most methods here.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP + "/biggroupMessage/getLastMessages?groupId="+queryStringBuffer,false);
	}
	/**
	 * Posts to the same /swim-message/getMessageListById path as getMessageListById, but bounds
	 * the request with maxSeqId and minSeqId instead of a list of sequence ids.
	 */
	public static DataFromServer getMessageListByIdFW(String  sessionId,
											 int sessionType,
											 String searchType,int maxSeqId,int minSeqId)
	{
		MessageListById list = new MessageListById();
		list.setSearchType(searchType);
		list.setSessionId(sessionId);
		list.setSessionType(sessionType);
		list.setMaxSeqId(maxSeqId);
		list.setMinSeqId(minSeqId);

		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(list));//json对象

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swim-message/getMessageListById",true);
	}
	/**
	 * Uses the big-group root, as submitGetLastMessages does, and sends an empty packet.
	 */
	public static DataFromServer submitGetLastMessageByMyGroups()
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n();

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0,  MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP + "/biggroupMessage/getLastMessageByMyGroups",false);
	}
	public static DataFromServer submitGetSessionInfo()
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n();

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swim-message/getSessionInfo",false);
	}
	/**
	 * startTime "0" becomes an empty string, so "0" requests
	 * "...getSessionInfoPage?size=100&startTime=" while "1500" requests "...&startTime=1500".
	 * startTime must not be null, because equals is called on it.
	 */
	public static DataFromServer submitGetSessionInfoPage(String startTime)
	{
		if(startTime.equals("0")){
			startTime="";
		}
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n();

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swim-message/getSessionInfoPage?size=100"+"&startTime="+startTime,false);
	}
	/**
	 * The packet is empty and the getAllLastMessage path alone selects the request.
	 */
	public static DataFromServer submitGetSessionInfooffLin()
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n();

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swim-message/getAllLastMessage",false);

	}

	/**
	 * code 1 selects a private-chat query ("?toUid=" plus groupId); any other value selects a
	 * group query ("?groupId=" plus groupId).
	 */
	public static DataFromServer submitGetSingoinfo(String  groupId,int code)
	{
		StringBuilder queryStringBuffer = new StringBuilder();

		if(code==1){
			queryStringBuffer.append("?toUid=").append(groupId);
		}else{
			queryStringBuffer.append("?groupId=").append(groupId);
			}
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n();

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swim-message/getLastMessage"+queryStringBuffer,false);
	}
	/**
	 * Both values go into the query string; groupId "s1" and code 2 give
	 * "/swim-message/delSession?sessionId=s1&sessionType=2".
	 */
	public static DataFromServer submitGetdelSession(String  groupId,int code)
	{
		StringBuilder queryStringBuffer = new StringBuilder();

			queryStringBuffer.append("?sessionId=").append(groupId);
			queryStringBuffer.append("&sessionType=").append(code);

		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n();

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swim-message/delSession"+queryStringBuffer,false);
	}
	/**
	 * clientType is always "MOBILE". string is sent as groupId and string1 as lastMessageId,
	 * posted to the big-group getLastMessages path with the final flag true.
	 */
	public static DataFromServer submitSetLastMessageId(String string,String string1 ,String string2,String string3)
	{

		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(RestHashMap.n()
								.p("clientType", "MOBILE")
								.p("groupId", string)
								.p("lastMessageId", string1)));//json规则式对象

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP + "/biggroupMessage/getLastMessages",true);
	}


	/**
	 * Sends a JSON body holding only groupId, with the final flag false, to the big-group
	 * getLastMessageId path.
	 */
	public static DataFromServer submitGetLastMessageId(String  groupId)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(RestHashMap.n()
								.p("groupId", groupId)));//json规则式对象

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0,  MyApplication.HTTP_SERVER_ROOT_URL_BIGGROUP + "/biggroupMessage/getLastMessageId",false);
	}
	// ------------------------------------------------------------------------------------------------------------
	// 除图片、语音之外的其它普通文件上传的删除指令
	// ------------------------------------------------------------------------------------------------------------
	public static DataFromServer submitDeleteProfileBinaryToServer(String  resourceId,String fileName,String userUid)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setProcessorId(1008) 	// 系统内置普通小IMPC处理器id
				.setJobDispatchId(10)
				.setActionId(7)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("resourceId", resourceId)
						.p("fileName", fileName)
						.p("resType", userUid)));//json规则式对象

		// Processor 1008, job dispatch 10, action 7. userUid is sent as resType, next to
		// resourceId and fileName.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc);
	}

	public static DataFromServer queryPhotosOrVoicesCountFromServer(String  userUid)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setProcessorId(1008)
				.setJobDispatchId(10)
				.setActionId(8) // 查询指定用户的照片或语音数量指令
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("user_uid", userUid)));//json规则式对象

		// Job dispatch 10 with action 8; the body holds only user_uid.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc);
	}
	public static DataFromServer queryPhotosOrVoicesListFromServer(String  userUid, int resType)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setProcessorId(1008)
				.setJobDispatchId(10)
				.setActionId(9) // 查询指定用户的指定资源类型数据列表指令
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("user_uid", userUid)
						.p("res_type", resType)));//json规则式对象

		// Action 9 of job dispatch 10. resType is an int, so Gson writes res_type as a JSON
		// number.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc);
	}

	// ------------------------------------------------------------------------------------------------------------
	// 用户个人相册缩略图获取接口
	// ------------------------------------------------------------------------------------------------------------
	public static DataFromServer queryPhotosPreviewListFromServer(String  userUid)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setProcessorId(1008)
				.setJobDispatchId(10)
				.setActionId(22)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("user_uid", userUid)));//json规则式对象

		// Uses the same routing family as the two queries above (processor 1008, job dispatch 10),
		// here with action 22 and only user_uid.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc);
	}
	// ------------------------------------------------------------------------------------------------------------
	// [礼物详情]查询指定用户的当前积分
	// ------------------------------------------------------------------------------------------------------------
	public static DataFromServer queryUserScoreFromServer(String  userUid)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setProcessorId(1012)
				.setJobDispatchId(21)
				.setActionId(7)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("user_uid", userUid)));//json规则式对象

		// The gift requests share processor 1012 and job dispatch 21 and differ only by action: 7
		// here, then 8, 9, 22, 23 and 24 below.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc);
	}
	// ------------------------------------------------------------------------------------------------------------
	// [礼物详情]赠送礼物给指定好友的接口
	// ------------------------------------------------------------------------------------------------------------
	public static DataFromServer submitSendGifToFriendFromServer(String  srcUid
			, String destUid
			, String giftIdeal)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setProcessorId(1012)
				.setJobDispatchId(21)
				.setActionId(8)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("src_uid", srcUid)
						.p("dest_uid", destUid)
						.p("gift_ident", giftIdeal)));//json规则式对象

		// Action 8 sends src_uid, dest_uid, and giftIdeal under gift_ident.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc);
	}
	/**
	 * Decodes the gift-send reply into GiftProcessResult; parseGiftToJifenFromServer decodes into
	 * the same class.
	 */
	public static GiftProcessResult parseSendGifToFriendFromServer(String dataStr)
	{
		Gson gson=new Gson();
		//将其转为成目标对象
		GiftProcessResult gpr= gson.fromJson(dataStr, GiftProcessResult.class);

		return gpr;
	}

	// ------------------------------------------------------------------------------------------------------------
	// [礼物详情]用积分来兑换礼物的接口
	// ------------------------------------------------------------------------------------------------------------
	public static DataFromServer submitGiftToJifenFromServer(String  srcUid)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setProcessorId(1012)
				.setJobDispatchId(21)
				.setActionId(9)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("src_uid", srcUid)));//json规则式对象

		// Action 9 sends only src_uid.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc);
	}
	public static GiftProcessResult parseGiftToJifenFromServer(String dataStr)
	{
		Gson gson=new Gson();
		//将其转为成目标对象
		GiftProcessResult gpr= gson.fromJson(dataStr, GiftProcessResult.class);

		return gpr;
	}
	// ------------------------------------------------------------------------------------------------------------
	// [礼物详情]查询指定用户礼物赠送历史
	// ------------------------------------------------------------------------------------------------------------
	public static DataFromServer queryUserGifHistoryFromServer(String  localUid
			, String userUid)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setProcessorId(1012)
				.setJobDispatchId(21)
				.setActionId(22)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("local_uid", localUid)
						.p("gif_ident", userUid)));//json规则式对象

		// Action 22; userUid is sent as gif_ident beside local_uid.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc);
	}

	// ------------------------------------------------------------------------------------------------------------
	// [礼物详情]查询用户各个礼物的获赠和送赠总数查询接口
	// ------------------------------------------------------------------------------------------------------------
	public static DataFromServer queryUserGifsFromServer(String  localUid)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setProcessorId(1012)
				.setJobDispatchId(21)
				.setActionId(23)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("local_uid", localUid)));//json规则式对象

		// Action 23 sends only local_uid.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc);
	}

	// ------------------------------------------------------------------------------------------------------------
	// [礼物详情]查询全平台的各个礼物所有被赠送的总量
	// ------------------------------------------------------------------------------------------------------------
	public static DataFromServer queryGifsFromServer()
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setProcessorId(1012)
				.setJobDispatchId(21)
				.setActionId(24);

		// Action 24 carries no data at all, only the routing ids.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc);
	}

	// ------------------------------------------------------------------------------------------------------------
	// [大文件上传]查询指定文件在服务端的上传情况
	// ------------------------------------------------------------------------------------------------------------
	public static DataFromServer queryBigFileInfoFromServer(String  fileMd5,String  fileSize,int fileType)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("file_md5", fileMd5)
						.p("user_uid", fileSize)
						.p("file_type", fileType)));//json规则式对象

		// fileSize is sent as user_uid, and fileType as a JSON number under file_type, alongside
		// file_md5.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/upload/bigFileCheck",true);
	}
	/**
	 * Returns fastjson's raw JSONObject instead of a bean, so callers read its members by name.
	 */
	public static JSONObject parseBigFileInfoFromServer(String dataStr)
	{
		JSONObject json = JSONObject.parseObject(dataStr);
		return json;
	}

	// ------------------------------------------------------------------------------------------------------------
	// 用户群组列表获取接口
	// ------------------------------------------------------------------------------------------------------------
	public static DataFromServer submitGetGroupsListFromServer(String  localUid)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setNewData(localUid);//json对象

		// The data is the bare localUid string, not a JSON object, and the path names no user.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/group/getGroupsByUserId",false);
	}
	/**
	 * The TypeToken keeps GroupInfo as the element type, so each list entry is decoded as a
	 * GroupInfo and not as a generic map.
	 */
	public static ArrayList<GroupInfo> parseGetGroupsListFromServer(String dataStr)
	{
		Gson gson=new Gson();
		//将其转为成目标对象
		ArrayList<GroupInfo> groupArray = gson.fromJson(dataStr, new TypeToken<ArrayList<GroupInfo>>() {}.getType());

		return groupArray;
	}

	/**
	 * Collects each member's user id, in list order, into the String array defaultAddUser. Members
	 * with ids "u1" and "u2" give ["u1","u2"], and an empty list gives an empty array.
	 * groupJoinRequestUsers must not be null, because the loop iterates it directly.
	 */
	public static DataFromServer submitCreateGroupToServer(String  groupCreateUid,String  groupJoinType,ArrayList<GroupInfo.MembersDTO> groupJoinRequestUsers,String  groupName)
	{
		// 构造数据包发送
		ArrayList<String> strings = new ArrayList<>();
		for (GroupInfo.MembersDTO users:groupJoinRequestUsers
			 ) {
			strings.add( users.getUserId());
		}
		CreatGroup creatGroup = new CreatGroup();
		creatGroup.setDefaultAddUser(strings.toArray(new String[strings.size()]));
		creatGroup.setGroupCreateUid(groupCreateUid);
		creatGroup.setGroupName(groupName);

		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(creatGroup));//json对象

		// The body is the CreatGroup bean, holding the defaultAddUser, groupCreateUid and
		// groupName values set above.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/group/create",true);
	}
	/**
	 * Gson serialises the setMySetting bean as it is, with no field selection.
	 */
	public static DataFromServer submitsetMySetting(setMySetting  groupCreateUid)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(groupCreateUid));//json对象

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swimUserSetting/setMySetting",true);
	}
	public static DataFromServer submitGetMyAllSetting()
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n();

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swimUserSetting/getMyAllSetting",false);
	}
	/**
	 * The reply text "0" is treated as no group and yields null; any other text is decoded as a
	 * GroupInfo.
	 */
	public static GroupInfo parseCreateGroupFromServer(String dataStr)
	{
		// Writing the test as "0".equals(dataStr) keeps a null dataStr from throwing here; a null
		// dataStr falls through to the Gson branch.
		if("0".equals(dataStr))
		{
			return null;
		}
		else
		{
			Gson gson=new Gson();
			//将其转为成目标对象
			GroupInfo group = gson.fromJson(dataStr, GroupInfo.class);

			return group;
		}
	}

	// ------------------------------------------------------------------------------------------------------------
	// 获取指定群信息的接口
	// ------------------------------------------------------------------------------------------------------------
	public static DataFromServer submitGetGroupInfoToServer(String  groupJoinRequestUsers,String success)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n();

		// The first argument becomes the groupId query value, so "g1" requests
		// "/group/getGroupInfoById?groupId=g1".
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/group/getGroupInfoById?groupId="+groupJoinRequestUsers,false);
	}
	public static GroupInfo parseGetGroupInfoFromServer(String dataStr)
	{
		GroupInfo gi;

		Gson gson=new Gson();
		//将其转为成目标对象
		 gi= gson.fromJson(dataStr, GroupInfo.class);

		return gi;
	}

	// ------------------------------------------------------------------------------------------------------------
	// 修改群名称的接口
	// ------------------------------------------------------------------------------------------------------------
	public static DataFromServer submitGroupNameModifiyToServer(String  groupNewName,String  groupId,String orderNo,String groupCreaterId)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("groupName", groupNewName)
						.p("groupId", groupId)));//json规则式对象

		// The body carries only groupName and groupId.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/group/rename",true);
	}

	// ------------------------------------------------------------------------------------------------------------
	public static DataFromServer submitGroupNickNameModifiyToServer(String  newAlias,String  groupId,String user_uid)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("newNickName", newAlias)
						.p("groupId", groupId)
						));//json规则式对象

		// newAlias is sent as newNickName, together with groupId.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/groupMembers/rename",true);
	}
	// ------------------------------------------------------------------------------------------------------------
	public static DataFromServer submitGroupNoticeModifiyToServer(String  groupNewNotify,String groupName,String groupId)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("notice", groupNewNotify)
						.p("groupId", groupId)));//json规则式对象

		// The body holds only notice and groupId.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/group/notice",true);
	}

	// ------------------------------------------------------------------------------------------------------------
	// 获取指定群成员列表的接口
	// ------------------------------------------------------------------------------------------------------------
	public static DataFromServer submitGetGroupMembersListFromServer(String  groupId)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setNewData(groupId);//json对象

		// Uses the same getGroupInfoById path as submitGetGroupInfoToServer, and groupId is both
		// the query value and the packet data. parseGetGroupMembersListFromServer reads the
		// members out of that group object.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/group/getGroupInfoById?groupId="+groupId,false);
	}

	public static DataFromServer submitgetFriendIdsNotExistGroupServer(String  groupId)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setNewData(groupId);//json对象

		// groupId is both the packet data and the last path segment.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/swim-user-relationship/getFriendIdsNotExistGroup/"+groupId,false);
	}
	/**
	 * Decodes a full GroupInfo and returns only its members list. The reply must be a group
	 * object, not a bare array, because getMembers is called on the decoded result.
	 */
	public static ArrayList<GroupInfo.MembersDTO> parseGetGroupMembersListFromServer(String dataStr)
	{
		Gson gson=new Gson();
		//将其转为成目标对象
		GroupInfo gi = gson.fromJson(dataStr, GroupInfo.class);

		return gi.getMembers();
	}

	// ------------------------------------------------------------------------------------------------------------
	// 踢出群成员或退出群聊的接口
	// ------------------------------------------------------------------------------------------------------------
	public static DataFromServer submitDeleteOrQuitGroupToServer(String  clRemoveUser,String  deleteUid,String groupId,ArrayList<String> ids,boolean  isKickedRequest)
	{
		// 构造数据包发送
		DataFromClient dfc = null;
		//是否是踢人请求
		if(isKickedRequest) {
			// Kick request: the body holds groupId and the userIds list.
			dfc = DataFromClient.n()
					.setNewData(new Gson().toJson(RestHashMap.n()
							.p("groupId",groupId)
							.p("userIds",ids)));//json对象
			return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
					true, 0, "/groupMembers/kick",true);
		}
		else
		{
			// 退出群聊
			dfc = DataFromClient.n()
					.setNewData(new Gson().toJson(RestHashMap.n()
					));//json对象

			// Quit request: the group id moves into the path and the body is an empty RestHashMap,
			// so "g1" posts to "/groupMembers/exit/g1".
			return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
					true, 0, "/groupMembers/exit/"+groupId,true);
		}
	}

	/**
	 * Sets processor 1016, job dispatch 24 and action 24 and also sends to the /groupInvite/apply
	 * path. clInvitedUser becomes userId, groupName becomes groupId and ids becomes inviteUser.
	 */
	public static DataFromServer submitInviteToGroupToServer(String  clInvitedUser,String  deleteUid,String groupName,ArrayList<String> ids)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setProcessorId(1016)
				.setJobDispatchId(24)
				.setActionId(24) // 邀请好友进群指令
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("userId", clInvitedUser)
						.p("groupId", groupName)
						.p("inviteUser", ids)
				));//json规则式对象

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/groupInvite/apply",true);
	}
	/**
	 * Uses the same routing ids as the invite-apply request. clInvitedUser is sent as id, and the
	 * int deleteUid as a JSON number under status.
	 */
	public static DataFromServer submitgroupInviteToServer(String  clInvitedUser,int  deleteUid)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setProcessorId(1016)
				.setJobDispatchId(24)
				.setActionId(24)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("id", clInvitedUser)
						.p("status", deleteUid)
				));//json规则式对象

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/groupInvite/handle",true);
	}

	/**
	 * userId is sent as groupId, together with global, statusEnum and the userIds list.
	 */
	public static DataFromServer submitbanOrReleaseToServer(Boolean  global,String  userId,String statusEnum,ArrayList<String> arrayList)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("global", global)
						.p("groupId", userId)
						.p("statusEnum", statusEnum)
						.p("userIds", arrayList)
				));//json规则式对象

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/groupMembers/banOrRelease",true);
	}

	public static DataFromServer submitDismissGroupToServer(String  clInvitedUser,String  deleteUid,String groupId)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(RestHashMap.n()

				));//json对象

		// The group id is the last path segment and the body is an empty RestHashMap.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/group/dissolutionGroup/"+groupId,true);
	}

	public static DataFromServer submitTransferGroupToServer(String  clInvitedUser,String  deleteUid,String deleteAtt,String userId)
	{
		// 构造数据包发送
		DataFromClient dfc = DataFromClient.n()
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("userId", deleteUid)
						.p("groupId", userId)
				));//json对象

		// deleteUid is sent as userId, and userId as groupId.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(dfc,
				true, 0, "/groupMembers/transfer",true);
	}

}
