/*
 * Single-method callback that receives the Dialog the click came from.
 */
package com.drarotro.gamesdk.view;

import android.app.Dialog;

/**
 * 关闭回调
 */
public interface DialogueCloseDialogListener {
    void onClick(Dialog dialog);
}
