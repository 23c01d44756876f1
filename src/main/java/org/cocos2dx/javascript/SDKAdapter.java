/*
 * Bridges the Cocos2d-x JavaScript layer and a native game SDK for login, payment, analytics
 * events and activity lifecycle. Script calls these static methods, which look up the running
 * AppActivity and post SDK work to the UI thread. Results go back to script as JavaScript strings
 * run through Cocos2dxJavascriptJavaBridge.evalString, posted to the GL thread. init must run
 * first, because it creates the shared sdkInstance that the login, payment, event and lifecycle
 * methods dereference. initPackageInfo pushes package, version and memory figures into the
 * script-side sdkApi object.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.model.QGUserHolder;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKAdapter {

	/**
	 * Passed to the SDK at init and also set as the extras parameter of every order built in pay.
	 */
	private static String productcode = "YOUR_PRODUCT_CODE";

	/**
	 * Set once and never reset, so init runs its body at most once per process.
	 */
	private static boolean isInit = false;
	/**
	 * Null until init runs; every method below that calls the SDK assumes it is already set.
	 */
	private static QuickGameManager sdkInstance;

	/**
	 * Reads the first line of /proc/meminfo and returns total RAM in MB. For example, "MemTotal:
	 * 3912345 kB" splits on whitespace runs into "MemTotal:", "3912345" and "kB", and integer
	 * division 3912345 / 1024 gives 3820. If opening or reading throws IOException, it returns 0.
	 */
	public static int getTotalMemory() {
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String[] fields;
        int totalMemory = 0;
        try {
        	FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小
            fields = firstLine.split("\\s+");
            for (String field : fields) {
                // Logs each field, using the whole first line as the log tag; this has no effect
                // on the returned value.
                Log.i(firstLine, field + "\t");
            }
            // Index 0 is the label and index 1 is the number, which the kernel reports in kB.
            totalMemory = Integer.parseInt(fields[1]) / 1024;// 获得系统总内存，单位是KB，除以1024转换为MB
            reader.close();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        return totalMemory;
    }

    /**
     * Gathers the package name, version name and version code, adds getTotalMemory, and assigns
     * them with fixed channel settings to sdkApi in one evalString call. For example, package a.b,
     * version 1.2, code 5 and 3820 MB give packageInfo 'a.b-1.2-5' and memory=3820.
     */
    public static void initPackageInfo() {
        final AppActivity activity = (AppActivity) AppActivity.getContext();
        int versionCode = 0;
        String packageName = "";
        String versionName = "";
        try {
            packageName = activity.getPackageName();
            versionName = activity.getPackageManager().getPackageInfo(packageName, 0).versionName;
            versionCode = activity.getPackageManager().getPackageInfo(packageName, 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
			// If the lookup throws, packageName keeps its value while versionName stays "" and
			// versionCode stays 0, giving for example 'a.b--0'.
			e.printStackTrace();
		}
        int memory = getTotalMemory();
        // Unlike the SDK callbacks below, this runs evalString on the calling thread instead of
        // posting it to the GL thread.
        Cocos2dxJavascriptJavaBridge.evalString(String.format(
                "sdkApi.packageInfo = '%s-%s-%s';"
                + "sdkApi.sdkName = 'qkvi';"
                + "sdkApi.channel='Android';"
                + "sdkApi.memory=%d;"
                + "sdkApi.iapPrefix='com.huyenthoaisanquy.gg.pack';", packageName, versionName, versionCode, memory));
    }

    /**
     * Creates the shared SDK instance and registers one callback object for every login, logout
     * and purchase notification. login and logout only start a flow; results arrive later through
     * these callbacks.
     */
    public static void init() {
        if (isInit) return;
        // The flag is set before the SDK init call, so a later call returns early even if this
        // first init does not complete.
        isInit = true;
        final AppActivity activity = (AppActivity) AppActivity.getContext();
        sdkInstance = QuickGameManager.getInstance();
        sdkInstance.init(activity, productcode, new QuickGameManager.SDKCallback(){
            @Override
            public void onLoginFinished(QGUserData userData, QGUserHolder userHolder) {
                // Only state code 1 is handled. Any other code does nothing, so script receives no
                // callback for it.
                if (userHolder.getStateCode() == 1) {
                    final String uid = userData.getUid();
                    userData.getDisplayUid();
                    final String token = userData.getToken();

                    // evalString goes to the GL thread because the JavaScript engine runs there,
                    // not on the SDK's callback thread.
                    activity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // values are quoted so they cannot break out of the JS string literal
                            Cocos2dxJavascriptJavaBridge.evalString("sdkApi.verifyToken({token:" + JSONObject.quote(token) + ",userId:" + JSONObject.quote(uid) + "});");
                        }
                    });
                    
                    // The float view is shown right after the verification is posted, without
                    // waiting for script to verify the token.
                    sdkInstance.showFloatView(activity);
                }
            }

            @Override
            public void onInitFinished(boolean status, String message) {
            }

            @Override
            public void onLogout() {
                // Logout reaches script only as a call to sdkApi.logoutCallBack, run on the GL
                // thread.
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("sdkApi.logoutCallBack();");
                    }
                });
            }

            @Override
            public void onGooglePlaySub(String signature, String orderStr, boolean sync, boolean googlePlayEnvironment) {
                
            }
        });
    }

    /**
     * Starts SDK login on the UI thread. The result comes back through onLoginFinished, registered
     * in init.
     */
    public static void login() {
        final AppActivity activity = (AppActivity) AppActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdkInstance.login(activity);
            }
        });
    }

    /**
     * Starts SDK logout on the UI thread. Script learns of it through onLogout, registered in
     * init.
     */
    public static void logout() {
        final AppActivity activity = (AppActivity) AppActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdkInstance.logout(activity);
            }
        });
    }

    /**
     * Expects a JSON object whose values are strings under goodsName, ext, productId, price,
     * playerId, playerName, playerLevel, serverId, serverName and vipLevel. A missing key throws
     * JSONException, which is caught below, so no payment starts.
     */
    public static void pay(final String jsonStr) {
        final AppActivity activity = (AppActivity) AppActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    QGOrderInfo qgOrderInfo = new QGOrderInfo();
                    qgOrderInfo.setOrderSubject((String) json.get("goodsName"));
                    qgOrderInfo.setProductOrderId((String) json.get("ext"));
                    qgOrderInfo.setExtrasParams(productcode);
                    qgOrderInfo.setGoodsId((String) json.get("productId"));
                    // The price string is parsed to a float, so "4.99" becomes 4.99f, and the
                    // currency is fixed to USD.
                    qgOrderInfo.setAmount(Float.parseFloat((String) json.get("price")));
                    qgOrderInfo.setSuggestCurrency("USD");

                    //role info

                    QGRoleInfo qgRoleInfo = new QGRoleInfo();

                    qgRoleInfo.setRoleId((String) json.get("playerId"));
                    qgRoleInfo.setRoleName((String) json.get("playerName"));
                    qgRoleInfo.setRoleLevel((String) json.get("playerLevel"));
                    qgRoleInfo.setServerId((String) json.get("serverId"));
                    qgRoleInfo.setServerName((String) json.get("serverName"));
                    qgRoleInfo.setVipLevel((String) json.get("vipLevel"));

                    sdkInstance.pay(activity, qgOrderInfo, qgRoleInfo, new QuickGameManager.QGPaymentCallback() {

                        @Override
                        public void onPaySuccess(String status, String orderId, String message, String msg) {

                        }

                        @Override
                        public void onPayFailed(String status, String orderId, String message) {

                        }

                        @Override
                        public void onPayCancel(String status, String orderId, String message) {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    
                }
            }
        });
    }

    /**
     * Forwards a back press to script's sdkApi.andoirdBackPressed on the GL thread. The native
     * side takes no other action.
     */
    public static void backPressed() {
    	AppActivity activity = (AppActivity) AppActivity.getContext();
    	activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString("sdkApi.andoirdBackPressed();");
			}
		});
    }

    /**
     * Maps a script event, keyed by its integer "type", to SDK analytics calls in three stages.
     * The switch sends named events, then SDK-managed log calls follow, and types 3, 4 and 7 also
     * submit role info.
     */
    public static void emitData(final String jsonStr) {
    	final AppActivity activity = (AppActivity) AppActivity.getContext();
    	activity.runOnUiThread(new Runnable() {
			@Override
    		public void run() {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    // The value must be a JSON integer, because it is cast to Integer and compared
                    // with int constants below.
                    Integer type = (Integer) json.get("type");

                    // EMIT APPSFLYER EVENT
                    Map<String, String> eventValue = new HashMap<String, String>();
                    // This one map, holding only roleId, goes with every named event in the
                    // switch.
                    eventValue.put("roleId", (String) json.get("playerId"));
                    // These six fields are read before the switch, so every payload must carry
                    // them whatever its type. One missing key throws JSONException, and no event
                    // is sent.
                    String preTopUpMoney = (String) json.get("preTopUpMoney");
                    String preTopUpGoodsId = (String) json.get("preTopUpGoodsId");
                    String playerLevel = (String) json.get("playerLevel");
                    String vipLevel = (String) json.get("vipLevel");
                    String ext = (String) json.get("ext");
                    String retentionDays = (String) json.get("retentionDays");

                    // A type with no case, such as 5 or 9, sends no named event but still reaches
                    // the stages below.
                    switch (type) {
                        case 1:
                            sdkInstance.appsFlyerEvent("start_loading", eventValue);
                            break;
                        case 2:
                            sdkInstance.appsFlyerEvent("load_completed", eventValue);
                            break;
                        case 3:
                            sdkInstance.appsFlyerEvent("create_role", eventValue);
                            break;
                        case 4:
                            sdkInstance.appsFlyerEvent("enter_game", eventValue);
                            // 注册后第2、3、7天启动游戏
                            if ( Arrays.asList("2", "3", "7").contains(retentionDays) ) {
                                // For example, retentionDays "3" sends "d3Retention" after
                                // enter_game. Any other day sends only enter_game.
                                sdkInstance.appsFlyerEvent("d" + retentionDays + "Retention", eventValue);
                            }
                            break;
                        case 6:
                            sdkInstance.appsFlyerEvent("tutorial_complete", eventValue);
                            break;
                        case 7:
                            if ( Arrays.asList("10", "20", "30").contains(playerLevel) ) {
                                // For example, playerLevel "20" sends "level20_achieved". Other
                                // levels send nothing here, but type 7 still logs the level and
                                // submits role info below.
                                sdkInstance.appsFlyerEvent("level" + playerLevel + "_achieved", eventValue);
                            }
                            break;
                        case 8:
                            // Type 8 can send several events in one call: buy_first when
                            // preTopUpMoney is "0", plus at most one event chosen by
                            // preTopUpGoodsId.
                            if (preTopUpMoney.equals("0")) {
                                sdkInstance.appsFlyerEvent("buy_first", eventValue);
                            }
                            if (Arrays.asList("22", "23").contains(preTopUpGoodsId)) {
                                sdkInstance.appsFlyerEvent("buy_monthcard", eventValue);
                            }
                            if (preTopUpGoodsId.equals("21")) {
                                sdkInstance.appsFlyerEvent("buy_weekcard", eventValue);
                            }
                            if (preTopUpGoodsId.equals("903")) {
                                sdkInstance.appsFlyerEvent("buy_fund", eventValue);
                            }
                            break;
                        case 12:
                            if ( ext.equals("10110")) {
                                sdkInstance.appsFlyerEvent("stage1_complete", eventValue);
                            }
                            break;
                        case 13:
                            if ( Arrays.asList("5", "6", "8", "10", "11", "12", "13", "14", "15").contains(vipLevel) ) {
                                // For example, vipLevel "8" sends "vip_level8", while "7" or "9"
                                // sends nothing.
                                sdkInstance.appsFlyerEvent("vip_level" + vipLevel, eventValue);
                            }
                            break;
                        case 17:
                            sdkInstance.appsFlyerEvent("inpurchase_checkout", eventValue);
                            break;
                        case 18:
                            sdkInstance.appsFlyerEvent("custom_help", eventValue);
                            break;
                        case 19:
                            sdkInstance.appsFlyerEvent("join_gulid", eventValue);
                            break;

                    }

                    // CALL APPSFLYER MANAGED SDK EVENT
                    if (type == 6) {
                    	sdkInstance.logCompleteTutorialEvent(true);
                    } else if (type == 3) {
                    	sdkInstance.logCreateRoleEvent((String) json.get("accountId"), (String) json.get("playerName"));
                    } else if (type == 7) {
                        sdkInstance.logAchieveLevelEvent((String) json.get("playerLevel"));
                    } else if (type == 8) {
                        // topUpMoney is parsed as a double, so "4.99" becomes 4.99. It is logged
                        // in USD against preTopUpProductId, a different key from preTopUpGoodsId
                        // above.
                        double price = Double.parseDouble((String) json.get("topUpMoney"));
                        sdkInstance.logPurchaseEvent((String) json.get("preTopUpProductId"), "USD", price);
                    }
                    
                    // SUBMIT ROLE INFO
                    boolean shouldSubmitRole = Arrays.asList(3, 4, 7).contains(type);
                    // Returning here ends only this runnable. Every type besides 3, 4 and 7 stops
                    // after the analytics stages.
                    if (!shouldSubmitRole) {
                        return;
                    }
                    // Role info is built from the same payload, so types 3, 4 and 7 must also
                    // carry serverName, serverId, playerGem and accountId.
                    QGRoleInfo roleInfo = new QGRoleInfo();
                    roleInfo.setRoleId((String) json.get("playerId"));
                    roleInfo.setRoleLevel((String) json.get("playerLevel"));
                    roleInfo.setRoleName((String)json.get("playerName"));
                    roleInfo.setServerName((String)json.get("serverName"));
                    roleInfo.setVipLevel((String)json.get("vipLevel"));
                    roleInfo.setServerId((String)json.get("serverId"));
                    roleInfo.setRolePartyName("无");
                    roleInfo.setRoleBalance((String)json.get("playerGem"));
                    sdkInstance.submitRoleInfo((String)json.get("accountId"), roleInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Opens the SDK's user center on the UI thread.
     */
    public static void center() {
    	final AppActivity activity = (AppActivity) AppActivity.getContext();
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sdkInstance.enterUserCenter(activity);
			}
		});
    	
    }

    public  static void requestPermissions() {
        AppActivity activity = (AppActivity) AppActivity.getContext();
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

	// ===============================
	// LIFE CYCLE METHODS
	// ===============================

	public static void _onCreate(Bundle savedInstanceState) {
        // This dereferences sdkInstance, so init must run before the activity forwards its
        // onCreate here.
        final AppActivity activity = (AppActivity) AppActivity.getContext();
		sdkInstance.onCreate(activity);
	}
	
	public static void _onConfigurationChanged(Configuration configuration) {
		
	}

	/**
	 * Resume, pause, destroy, start and stop each pass the current activity to the SDK hook of the
	 * same name.
	 */
	public static void _onResume() {
        final AppActivity activity = (AppActivity) AppActivity.getContext();
        sdkInstance.onResume(activity);
	}

	public static void _onPause() {
        final AppActivity activity = (AppActivity) AppActivity.getContext();
        sdkInstance.onPause(activity);
	}

	public static void _onDestroy() {
        final AppActivity activity = (AppActivity) AppActivity.getContext();
        sdkInstance.onDestroy(activity);
	}

	/**
	 * Activity results are passed on to the SDK unchanged and without the activity.
	 */
	public static void _onActivityResult(int requestCode, int resultCode, Intent data) {
        sdkInstance.onActivityResult(requestCode, resultCode, data);
	}

	public static void _onNewIntent(Intent intent) {
		
	}

	public static void _onRestart() {
		
	}

	public static void _onSaveInstanceState(Bundle outState) {
		
	}

	public static void _onRestoreInstanceState(Bundle savedInstanceState) {
		
	}

	public static void _onStop() {
        final AppActivity activity = (AppActivity) AppActivity.getContext();
        sdkInstance.onStop(activity);
	}

	public static void _onStart() {
        final AppActivity activity = (AppActivity) AppActivity.getContext();
        sdkInstance.onStart(activity);
	}

	public static void exit() {

	}

}
