package com.drarotro.gamesdk.open;

/**
 * 四种状态吗，共四种状态
 * 
 */
public class UGameState {
	/**成功*/
	public static int SUCCESS = 0x1000;
	/**退出*/
	public static int EXIT = 0x1001;
	/**失败*/
	public static int FAIL = 0x1002;
	/**切换账号*/
	public static int SWICH = 0x1003;
	/**取消*/
	public static int CANCLE = 0x1004;
}
