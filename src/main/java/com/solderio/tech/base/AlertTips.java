/*
 * Maps an integer status code to a localized message and shows it as a long toast centred
 * vertically; codes without a mapping show nothing.
 */
package com.solderio.tech.base;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.solderio.tech.R;

/**
 * 全局消息提示函数
 * */
public class AlertTips {
    /**
     * Picks at most one string resource for the code. The context must be able to resolve strings
     * and show a toast.
     */
    public static void notify(Context ctx, int error) {
        String strTips = null;
        switch (error) {
        case 20://失败，功能不支持
        	strTips = ctx.getString(R.string.text_feature_not_supported);
            break;
        case 30://操作成功
        	strTips = ctx.getString(R.string.text_success);
            break;
        // Codes 31, 400 and 404 fall through to the same unknown-error text as 905.
        case 31:
        case 400:
        case 404:
        case 905://失败，未知异常
        	strTips = ctx.getString(R.string.text_unknown_error);
            break;
        case 500:
        case 904://服务器异常
        	strTips = ctx.getString(R.string.text_net_server_exception);
            break;
        case 900:
        case 901://网络繁忙，稍候再试
        	strTips = ctx.getString(R.string.text_net_busy);
            break;
        case 902://请求被中断
        	strTips = ctx.getString(R.string.text_net_interrupted);
            break;
        case 903://网络读写异常
        	strTips = ctx.getString(R.string.text_net_io_exception);
            break;
        case 906://网络不可用
        	strTips = ctx.getString(R.string.text_network_unavailable);
            break;
        case 907://网络已恢复
        	strTips = ctx.getString(R.string.text_network_available);
            break;
        default:
            break;
        }
        // An unmapped code such as 0 leaves strTips null, so the method returns without a toast.
        if(null == strTips){
        	return;
        }
    	Toast t = Toast.makeText(ctx, strTips, Toast.LENGTH_LONG);
    	t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
    	t.show();
    }
}
