/*
 * Cordova plugin that bridges JavaScript to an IM SDK, where execute routes each action name to a
 * private method that answers through its CallbackContext. init must come first, because it
 * selects the YWIMKit (cached per user id) and stores the credentials that login later uses. While
 * imKit is null, login, logout and openServiceSession report error code 1, and the query actions
 * return defaults. watchUnreadCount keeps one long-lived callback plus a listener that init and
 * login also fire, so unread totals are pushed to JavaScript whenever they change.
 */
package com.solvilio.cordova.taobaoOpenPlatform;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.login.YWLoginState;
import com.cynetix.haigou.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaobaoOpenPlatform extends CordovaPlugin {
	
	/**
	 * Read from the Cordova preferences in initialize; it is null when the preference is absent
	 * and is passed to getIMKitInstance as-is.
	 */
	private String APP_KEY = null;
	
	private Context appContext = null;
	private Application app = null;
	
	/**
	 * Holds one kit per user id, so a repeated init for the same id reuses the existing kit
	 * instead of creating and configuring another.
	 */
	private Map<String, YWIMKit> imKits = new HashMap<String, YWIMKit>();
	/**
	 * Written by openServiceSession, keyed by the main service id that getMainServiceId returns.
	 */
	private Map<String, IYWContact> userInfos = new HashMap<String, IYWContact>();

	IYWContact emptyUserInfo = new IYWContact() {
		@Override
		public String getUserId() {
			return "";
		}

		@Override
		public String getAppKey() {
			return null;
		}

		@Override
		public String getAvatarPath() {
			return "";
		}

		@Override
		public String getShowName() {
			return "";
		}
	};

	/**
	 * The kit for the user given in the latest init; it is null until then, which is the condition
	 * the other actions test.
	 */
	private YWIMKit imKit;
	private String userId;
	/**
	 * Stored by init so that login can build its login parameters from them.
	 */
	private String password;

	@Override
	public void initialize(CordovaInterface _cordova, CordovaWebView _webView) {
		super.initialize(_cordova, _webView);
		this.app = _cordova.getActivity().getApplication();
		this.appContext = _cordova.getActivity().getApplicationContext();

		APP_KEY = preferences.getString("TAOBAO_OPEN_PLATFORM_APPKEY", null);
	}
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		logMessage("execute", "action: " + action + ".");
		// An unmatched action leaves this false, and Cordova treats a false return as an invalid
		// action.
		boolean pluginResult = false;
		try{
			if (action.equals("init")) {
				// A JSON null argument is passed on as Java null, not as the string "null".
				pluginResult = this.init(args.isNull(0) ? null : args.getString(0), args.isNull(1) ? null : args.getString(1), callbackContext);
			}
			else if (action.equals("login")) {
				pluginResult = this.login(callbackContext);
			} 
			else if (action.equals("logout")) {
				pluginResult = this.logout(callbackContext);
			} 
			else if (action.equals("isCurrentLogined")) {
				pluginResult = this.isCurrentLogined(callbackContext);
			} 
			else if (action.equals("getLoginState")) {
				pluginResult = this.getLoginState(callbackContext);
			} 
			else if (action.equals("openServiceSession")) {
				// A missing group id defaults to 0 and missing options to null.
				pluginResult = this.openServiceSession(args.isNull(0) ? null : args.getString(0), args.isNull(1) ? 0 : args.getInt(1), args.isNull(2) ? null : args.getJSONObject(2) ,callbackContext);
			} 
			else if (action.equals("getUnreadCount")) {
				pluginResult = this.getUnreadCount(args.isNull(0) ? null : args.getString(0), args.isNull(1) ? null : args.getString(1), callbackContext);
			} 
			else if (action.equals("watchUnreadCount")) {
				pluginResult = this.watchUnreadCount(callbackContext);
			} 
		}catch(Exception ex){
			Log.e("SOLVILIO.TOP.execute", ex.toString(), ex);
			// Any exception, including a JSONException from reading arguments, is logged and
			// reported as error code 0 with a null description.
			callbackContext.error(createErrorObject(0, null));
		}
		return pluginResult;
	}

	private boolean init(String userId, String password, final CallbackContext callbackContext){
		logMessage("init", "userId: " + userId + ".");
		
		this.userId = userId;
		this.password = password;

		// A returning user gets its cached kit with its earlier settings; only a kit created here
		// is configured and registered.
		if(imKits.containsKey(userId)) {
			imKit = imKits.get(userId);
		}
		else {
			imKit = YWAPI.getIMKitInstance(userId, APP_KEY);
			imKit.setEnableNotification(true);
			imKit.setAppName(app.getString(R.string.launcher_name));
			imKit.setResId(R.drawable.icon);
			imKits.put(userId, imKit);
			
			// When a watch is already active, the new kit gets the listener and an immediate push,
			// so JavaScript sees the new user's total. A reused kit skips this step.
			if(conversationUnreadChangeListener != null){
				imKit.getConversationService().addTotalUnreadChangeListener(conversationUnreadChangeListener);
				conversationUnreadChangeListener.onUnreadChange();
			}

		}

	    // 发送初始化结果
        callbackContext.success();
        return true;
	}

	private boolean login(final CallbackContext callbackContext){
		// Without init this reports code 1; in every case the method returns true, and the login
		// outcome arrives later through the callback.
		if(imKit == null){
			callbackContext.error(createErrorObject(1, "don't call init."));
		}
		else{
	    	final IYWLoginService loginService = imKit.getLoginService();
	        YWLoginParam loginParam = YWLoginParam.createLoginParam(userId, password);
	        loginService.login(loginParam, new IWxCallback(){
	            @Override
	            public void onSuccess(Object... result) {
	            	logMessage("Login", "login success - userId: " + userId + ".");
	            	callbackContext.success();
	            	
	        		if(conversationUnreadChangeListener != null){
	        			// After a successful login, the watcher pushes a fresh total.
	        			conversationUnreadChangeListener.onUnreadChange();
	        		}
	            }
				@Override
				public void onProgress(int progress) {
					// DO NOTHING
				}
				@Override
				public void onError(int errCode, String description) {
	            	logMessage("Login", "login error - userId: " + userId + ", errorCode: " + errCode + ", description: " + description + ".");
	                callbackContext.error(createErrorObject(errCode, description));
				}
	        });
		}
	    
	    return true;
	}
	
	private boolean logout(final CallbackContext callbackContext){
		if(imKit == null){
			callbackContext.error(createErrorObject(1, "don't call init."));
		}
		else{
			final IYWLoginService loginService = imKit.getLoginService();
			loginService.logout(new IWxCallback() {
	            @Override
	            public void onSuccess(Object... result) {
	            	logMessage("logout", "success.");
	            	callbackContext.success();
	            }
				@Override
				public void onProgress(int progress) {
					// DO NOTHING
				}
				@Override
				public void onError(int errCode, String description) {
					logMessage("logout", "error - errorCode: " + errCode + ", description: " + description + ".");
					callbackContext.error(createErrorObject(errCode, description));
				}
	        });
		}
	    return true;
	}
	
	private boolean isCurrentLogined(final CallbackContext callbackContext){
		// With no kit this stays false; otherwise it is true only when the core's login state is
		// success.
		boolean isLogin = false;
		if(imKit != null){
			YWLoginState currentLoginState = imKit.getIMCore().getLoginState();
			if(currentLoginState == YWLoginState.success){
				isLogin = true;
			}
			else {
				isLogin = false;
			}
		}
		// NO_RESULT『无返回值』
		// OK『正常返回，一般为string』
		// CLASS_NOT_FOUND_EXCEPTION
		// ILLEGAL_ACCESS_EXCEPTION
		// INSTANTIATION_EXCEPTION
		// MALFORMED_URL_EXCEPTION
		// IO_EXCEPTION
		// INVALID_ACTION
		// JSON_EXCEPTION
		// ERROR『其他错误』
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, isLogin); // 成功状态
        // The boolean goes through a PluginResult because CallbackContext.success has no boolean
        // overload.
        callbackContext.sendPluginResult(pluginResult);
		return true;
	}
	
	private boolean getLoginState(final CallbackContext callbackContext){
		// Without a kit, the reported state is disconnect's value.
		YWLoginState currentLoginState = YWLoginState.disconnect;
		if(imKit != null){
			currentLoginState = imKit.getIMCore().getLoginState();
		}
		callbackContext.success(currentLoginState.getValue());
	    return true;
	}
	
	private boolean openServiceSession(final String serviceId, final int groupId, final JSONObject options, final CallbackContext callbackContext) throws JSONException{
		if(imKit == null){
			callbackContext.error(createErrorObject(1, "don't call init."));
		}
		else{
			EServiceContact contact = new EServiceContact(serviceId, groupId);
			
			logMessage("openServiceSession", "open - serviceId: " + serviceId + ", groupId: " + groupId + ".");
			
			
			// Each option is optional: changeToMainAccount sets a flag on the contact, avatar
			// stores a contact that carries the avatar path, and goodsId triggers a goods focus
			// message.
			if(options != null){
				if(options.has("changeToMainAccount")){
					boolean changeToMainAccount = options.getBoolean("changeToMainAccount"); 
					logMessage("openServiceSession", "set changeToMainAccount: " + changeToMainAccount);
					contact.changeToMainAccount = changeToMainAccount;
				}
				if(options.has("avatar")){
					final String avatar = options.getString("avatar");
					logMessage("openServiceSession", "set avatar - serviceId: " + serviceId + ", avatar: " + avatar + ".");
					IYWContact userInfo = new IYWContact() {
						@Override
						public String getUserId() {
							return "";
						}
						@Override
						public String getAppKey() {
							return null;
						}
						@Override
						public String getAvatarPath() {
							return avatar;
						}
						@Override
						public String getShowName() {
							return "";
						}
					};
					// Stored under the part of the id before the first colon, so "shop:agent" is
					// stored under "shop".
					userInfos.put(getMainServiceId(serviceId), userInfo);
				}
			}
			
			Intent intent = imKit.getChattingActivityIntent(contact);
			// The chat activity starts before any goods message is sent.
			cordova.getActivity().startActivity(intent);

			if(options != null && options.has("goodsId")){
				final String goodsId = options.getString("goodsId");
				logMessage("openServiceSession", "has goodsId(" + goodsId + "), send godds focus message.");
				final YWMessage message = YWMessageChannel.createGoodsFocusMessage(goodsId);
				final IYWConversationService conversationService = imKit.getConversationService();
				
				// The goods message goes to every conversation in the service's list, not only the
				// one just opened, and its outcome is only logged.
				cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						List<YWConversation> conversations = conversationService.getConversationList();
						if (conversations.size() > 0) {
							for (final YWConversation conversation : conversations) {
								conversation.getMessageSender().sendMessage(message, 60L, new IWxCallback(){
									@Override
									public void onError(int code, String info) {
										logMessage("openServiceSession", "send godds focus message error. goodsId: " + goodsId + ", errorCode: " + code + ", description: " + info + ".");
									}
									@Override
									public void onProgress(int progress) {
										// DO NOTHING
									}
									@Override
									public void onSuccess(Object... result) {
										logMessage("openServiceSession", "send godds focus message success. goodsId: " + goodsId + ", conversation: " + conversation.toString() + ".");
									}
								});
							}
						}
						else{
							logMessage("openServiceSession", "send goods focus message error. don't have a conversation.");
						}
					}
				});
			}
			logMessage("openServiceSession", "open success.");
	    	// Success is reported once the activity has started, without waiting for the goods
	    	// message.
	    	callbackContext.success();
		}
	    return true;
	}
	
	private boolean getUnreadCount(final String userId, final String targetAppKey, final CallbackContext callbackContext){
		if(imKit == null){
			// With no kit, the count is 0 rather than an error.
			callbackContext.success(0);
		}
		else{
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int unreadCount = 0;
					// With a userId, the count comes from that conversation (0 if none exists),
					// using the app-key overload when targetAppKey is given; without a userId, it
					// is the kit's total.
					if(userId != null){
						IYWConversationService conversationService = imKit.getConversationService();
						YWConversation conversation ;
						if(targetAppKey != null){
							conversation = conversationService.getConversationByUserId(userId, targetAppKey);
						}
						else{
							conversation = conversationService.getConversationByUserId(userId);
						}
						if(conversation == null){
							unreadCount = 0;
						}
						else {
							unreadCount = conversation.getUnreadCount();
						}
					}
					else{
						unreadCount = imKit.getUnreadCount();
					}
					callbackContext.success(unreadCount);
				}
			});
		}
	    return true;
	}
	
	/**
	 * The callback of the current watch, kept so that a later watch can close it with "exit".
	 */
	CallbackContext watchUnreadCountCallbackContext;
	IYWConversationUnreadChangeListener conversationUnreadChangeListener;
	private boolean watchUnreadCount(final CallbackContext callbackContext){
		logMessage("watchUnreadCount", "watch ...");
		// A new watch replaces the old one: the old listener is removed from the current kit, and
		// the old callback gets a final "exit" result without keepCallback.
		if(conversationUnreadChangeListener != null){
			logMessage("watchUnreadCount", "unwatch prev.");
			if(imKit != null){
				imKit.getConversationService().removeTotalUnreadChangeListener(conversationUnreadChangeListener);
				conversationUnreadChangeListener = null;
			}
			watchUnreadCountCallbackContext.success("exit");
		}
		
		conversationUnreadChangeListener = new IYWConversationUnreadChangeListener(){
			// The last total fetched successfully, which is resent if fetching throws, so
			// JavaScript still gets a number.
			private int lastUnreadCount = 0;
			@Override
			public void onUnreadChange() {
				pushUnreadCount();
			}
			private void pushUnreadCount(){
				cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int unreadCount;
						try {
							unreadCount = imKit.getConversationService().getAllUnreadCount();
							lastUnreadCount = unreadCount;
						} catch (Exception e) {
							unreadCount = lastUnreadCount;
							logMessage("watchUnreadCount", "get all unread count exception - " + e.toString());
						}
						logMessage("watchUnreadCount", "unread count: " + unreadCount + ".");
				        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, unreadCount); // 成功状态
				        // keepCallback lets the same JavaScript callback receive every later push.
				        pluginResult.setKeepCallback(true); // 允许推送更多调用
				        callbackContext.sendPluginResult(pluginResult);
					}
				});
			}
		};
		
		// With a kit, the current total is pushed at once and the listener is registered; without
		// one, the listener is only stored until init attaches it to a new kit.
		if(imKit != null){
			conversationUnreadChangeListener.onUnreadChange();
			imKit.getConversationService().addTotalUnreadChangeListener(conversationUnreadChangeListener);
		}
		
		this.watchUnreadCountCallbackContext = callbackContext;
		return true;
	}
	

	/**
	 * Produces {"code": code, "description": description}; code 1 means init was not called and 0
	 * means an exception in execute.
	 */
	private JSONObject createErrorObject(int code, String description){
		Map<String, Object> obj = new HashMap<String, Object>();
		obj.put("code", code);
		obj.put("description", description);
		return new JSONObject(obj);
	}
	
	/**
	 * "abc:def" gives "abc", and an id without a colon comes back unchanged; a null id throws
	 * NullPointerException at contains.
	 */
	private String getMainServiceId(String serviceId){
		String tmp = serviceId;
		if(tmp.contains(":"))
		{
			int index = tmp.indexOf(":");
			tmp = tmp.substring(0, index);
		}
		return tmp;
	}
	
	private void logMessage(String name, String message){
		// Each log tag is "SOLVILIO.TOP." followed by the action or method name.
		Log.i("SOLVILIO.TOP." + name, message);
	}
}
