/*
 * Keeps an AlertDialog and a click listener. Once the dialog is shown, it installs on the positive
 * button (getButton(-1), AlertDialog.BUTTON_POSITIVE) a DialogButtonListener built from this
 * object, replacing that button's own click handling. The work is done in onShow because
 * AlertDialog.getButton returns null before the dialog is created.
 */
package com.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * 对话框显示监听器
 * 当对话框显示时，为确认按钮设置自定义点击事件
 */
public final class DialogShowListener5 implements DialogInterface.OnShowListener {
    /**
     * 对话框实例
     */
    public final AlertDialog dialog;
    
    /**
     * 自定义点击事件监听器
     */
    public final View.OnClickListener listener;

    /**
     * 构造函数：初始化对话框监听器
     * 
     * @param alertDialog 对话框实例
     * @param onClickListener 按钮点击事件监听器
     */
    public DialogShowListener5(AlertDialog alertDialog, View.OnClickListener onClickListener) {
        this.dialog = alertDialog;
        this.listener = onClickListener;
    }

    /**
     * 处理对话框显示事件
     * 当对话框显示时，为其确认按钮设置自定义点击监听器
     * 
     * @param dialogInterface 对话框接口实例
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        // 为对话框的确认按钮（BUTTON_POSITIVE）设置自定义点击监听器
        this.dialog.getButton(-1).setOnClickListener(new DialogButtonListener(this));
    }
}
