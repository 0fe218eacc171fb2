/*
 * Caches the current network kind, WAP proxy host and port, and connection state in static fields,
 * so callers can query them without a Context. checkInit fills the cache once through init, and
 * reCheckInit clears the flag to force a refresh. The getters only read these fields, so they
 * reflect the state at the last init. init classifies mobile APN names as WAP or NET by substring,
 * handles WiFi separately, and for WAP picks a proxy.
 */
package com.brilarix.buzhai.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.util.Log;

/**
 * 获取当前网络的详细类型,检查网络是否连接
 */
@SuppressLint("DefaultLocale")
public class Apn {
	
    private static final String TAG = "Apn";
    public static final String APN_WAP = "Wap";
    public static final String APN_NET = "Net";
    public static final String APN_WIFI = "Wlan";
    public static final String APN_UNKNOWN = "N/A";
    public static final String PROXY_WAP = "10.0.0.172";
    public static final String PROXY_CTWAP = "10.0.0.200";
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_NET = 1;
    public static final int TYPE_WAP = 2;
    public static final int TYPE_WIFI = 4;
    public static boolean IS_INIT = false;
    public static int M_APN_TYPE = 0;
    public static final Integer PROXY_TYPE_CM = Integer.valueOf(0);//中国移动
    public static final Integer PROXY_TYPE_CT = Integer.valueOf(1);//中国电信
    public static int M_PROXY_TYPE = 0;
    /**
     * Set true only for WAP, and NET and WiFi set it false; no network or an unmatched mobile APN
     * leaves the previous value.
     */
    public static boolean M_USE_PROXY = false;
    private static NetworkInfo.State mConnectedState=null;
    /**
     * M_APN_PROXY and M_APN_PORT are written only in WAP mode, so they keep stale values after
     * switching to another network.
     */
    public static String M_APN_PROXY = null;
    public static int M_APN_PORT = 80;
    
    /**
     * 移动通信类型
     */
    public static String network_type=null;

    public static String APN_CMWAP = "cmwap";
    public static String APN_CMNET = "cmnet";
    public static String APN_3GWAP = "3gwap";
    public static String APN_3GNET = "3gnet";
    public static String APN_UNIWAP ="uniwap";
    public static String APN_UNINET = "uninet";
    public static String APN_CTWAP = "ctwap";
    public static String APN_CTNET = "ctnet";
    public static String APN_777 ="#777";

    public static void checkInit(Context context)
    {
        if (!IS_INIT)
        {
            synchronized (Apn.class)
            {
                if (IS_INIT)
                {
                    return;
                }
            }
            init(context);
            IS_INIT = true;
        }
    }

    /**
     * Clears the flag first so that checkInit runs init again; NetworkStatusBroadcastReceiver
     * calls this on connectivity changes.
     */
    public static void reCheckInit(Context context)
    {
            IS_INIT = false;
            checkInit(context);
    }
	
	/**
	 * 获取APN名字
	 */
    public static String getApnName(int apnType)
    {
        String strApn = null;
        // TYPE_NET maps to the literal "net" rather than APN_NET, and any unrecognised type falls
        // back to "N/A".
        switch (apnType){
        case TYPE_UNKNOWN:
        	strApn = APN_UNKNOWN;
        	break;
        case TYPE_NET:
        	strApn = "net";
        	break;
        case TYPE_WAP:
        	strApn = APN_WAP;
        	break;
        case TYPE_WIFI:
        	strApn = APN_WIFI;
        	break;
        default:
        	strApn = APN_UNKNOWN;
        	break;
        }
        return strApn;
    }

    private static boolean isProxyMode(int proxyType){
        return proxyType == TYPE_WAP;
    }

    /**
     * 返回网络连接类型字符串
     */
    public static String getNetWorkTypeString(){
        StringBuffer strBuf=new StringBuffer();
        strBuf.append("网络类型 ");
        strBuf.append(getApnName(M_APN_TYPE));
        strBuf.append(" ");

        if(M_APN_TYPE==TYPE_NET||M_APN_TYPE==TYPE_WAP){
            //当前通信类型
            strBuf.append(network_type);
            strBuf.append(" ");
        }

        if(M_APN_TYPE==TYPE_WAP){
            strBuf.append(M_APN_PROXY);
            strBuf.append(":");
            strBuf.append(M_APN_PORT);

        }


        return strBuf.toString();
    }
    
    /**
     * 初始化网络类型
     */
    private static void init(Context context) {
    	// Reset first, so a lost connection or an unrecognised network reads as unknown.
    	M_APN_TYPE = TYPE_UNKNOWN;
    	ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
    	// With no active network, isNetworkConnected returns false, while the proxy fields keep
    	// their old values.
    	if (activeNetInfo==null) {
			mConnectedState=null;
		}else {
			try {
				int netType = activeNetInfo.getType();
	            if (netType==ConnectivityManager.TYPE_MOBILE) {
	                // A null extra info throws here; the catch below absorbs it and the type stays
	                // unknown.
	                String apn = activeNetInfo.getExtraInfo().trim().toLowerCase();
	                network_type=apn;
	                // The WAP names are tested before the NET names. An APN that matches neither
	                // leaves the type unknown but still records the connection state.
	                if (apn.contains(APN_CMWAP)||apn.contains(APN_CTWAP)||apn.contains(APN_3GWAP)||apn.contains(APN_UNIWAP)) {
	                	Log.d(TAG, "network WAP");
	                    M_APN_TYPE = TYPE_WAP;
					}else if (apn.contains(APN_CMNET)||apn.contains(APN_CTNET)||apn.contains(APN_3GNET)||apn.contains(APN_UNINET)) {
						M_APN_TYPE = TYPE_NET;
						M_USE_PROXY = false;
	                	Log.d(TAG, "network 2G/3G");
					}
	                mConnectedState= activeNetInfo.getState();
				}else if (netType==ConnectivityManager.TYPE_WIFI) {
	                M_APN_TYPE = TYPE_WIFI;
	                M_USE_PROXY = false;
	                Log.d(TAG, "network WIFI");
	                mConnectedState= activeNetInfo.getState();
				}
	            if (isProxyMode(M_APN_TYPE)) {
                    M_USE_PROXY = true;
                    String apn = activeNetInfo.getExtraInfo().trim().toLowerCase();
                    if (apn.contains(APN_CMWAP)||apn.contains(APN_3GWAP)||apn.contains(APN_UNIWAP)) {
                        M_APN_PROXY = PROXY_WAP;
					}else if (apn.contains(APN_CTWAP)) {
                        M_APN_PROXY = PROXY_CTWAP;
					}else {
                        M_APN_PROXY = Proxy.getDefaultHost();
					}
                    
                    if (apn.contains(APN_CMWAP)) {
                    	M_APN_PORT = 80;
					}else if (apn.contains(APN_3GWAP)) {
						M_APN_PORT = 80;
					}else if (apn.contains(APN_UNIWAP)) {
						M_APN_PORT = 80;
					}else if (apn.contains(APN_CTWAP)) {
						M_APN_PORT = 80;
					}else {
						M_APN_PORT = Proxy.getDefaultPort();
					}
                    Log.d(TAG, "Proxy host "+M_APN_PROXY+" port: "+M_APN_PORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * 判断网络是否已连接
     */
    public static boolean isNetworkConnected(){
    	// True only if the last init saw a connected state; the system is not queried again.
    	return mConnectedState!=null&&mConnectedState==NetworkInfo.State.CONNECTED;
    }
    
    /**
     * 判定是否在WIFI环境下
     */
    public static boolean isNetworkWIFI(){
    	return M_APN_TYPE == TYPE_WIFI;
    }
    
    /**
     * 判定是否在3G环境下
     */
    public static boolean isNetwork3G(){
    	return M_APN_TYPE == TYPE_NET;
    }
    
    
    /**
     * 判定是否在WAP环境下
     */
    public static boolean isNetworkWAP(){
    	return M_APN_TYPE == TYPE_WAP;
    }
}
