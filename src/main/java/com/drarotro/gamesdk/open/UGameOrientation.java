/*
 * Orientation choice for SDK screens. valueOf(int) maps 1 to LANDSCAPE, 2 to PORTRAIT and any
 * other value to AUTO.
 */
package com.drarotro.gamesdk.open;

/**
 * 显示界面的方向
 * 
 */

public enum UGameOrientation{
    AUTO,
	PORTRAIT,
	LANDSCAPE;

	public static UGameOrientation valueOf(int value){
	    switch (value){
            case 1:
                return LANDSCAPE;
            case 2:
                return PORTRAIT;
            default:
        }
        return AUTO;
    }
}
