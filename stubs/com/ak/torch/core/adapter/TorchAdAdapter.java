// Stand-in for the Torch SDK's ad adapter, the base of plug-in ads and their reporter; reports go to TorchEventReporter.reports.
package com.ak.torch.core.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.ak.torch.base.bean.TorchAdBean;
import com.ak.torch.base.context.AdContextHolder;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.report.TorchEventReporter;

import java.lang.reflect.Field;

public class TorchAdAdapter {
    private View.OnClickListener devListener;

    public TorchAdAdapter(AdContextHolder.AdContext adContext, TorchAdBean adBean, int ltOrientation) {
    }

    public void onAdRenderFailed(View view, int event, int extra) {
        TorchEventReporter.reports.add("renderFailed " + event);
    }

    public void onAdRenderSuccess(View view, int event, int extra) {
        TorchEventReporter.reports.add("renderSuccess " + event);
    }

    public void onAdShowedOther(View view, boolean fromListener, int random) {
        TorchEventReporter.reports.add("showedOther");
    }

    public void onAdShowed(View view, boolean fromListener, int random) {
        TorchEventReporter.reports.add("showed");
    }

    public void onAdClick(Activity activity, View view) {
        TorchEventReporter.reports.add("click");
    }

    public void onAdClick(Activity activity, View view, int random, ActionCallBack callBack, Point down, Point up) {
        TorchEventReporter.reports.add("click");
    }

    public void onAdOtherClosed(int random) {
        TorchEventReporter.reports.add("otherClosed");
    }

    public void onAdClosed(int random) {
        TorchEventReporter.reports.add("closed");
    }

    public void onAdClosed(int actionType, String pId, int plTy) {
        TorchEventReporter.reports.add("closed");
    }

    public void onVideoChanged(int event, int position, int extra) {
        TorchEventReporter.reports.add("video " + event);
    }

    public boolean hasVideo() {
        return false;
    }

    public int getAPPStatus() {
        return -1;
    }

    public int getShowMode() {
        return 10;
    }

    public View getVideoView(Activity activity, boolean isWifi, boolean autoPlay) {
        return null;
    }

    /** The click listener the developer set on the view, or null. */
    protected View.OnClickListener getListenerFromView(View view) {
        try {
            Field infoField = View.class.getDeclaredField("mListenerInfo");
            infoField.setAccessible(true);
            Object info = infoField.get(view);
            if (info == null) return null;
            Field listenerField = info.getClass().getDeclaredField("mOnClickListener");
            listenerField.setAccessible(true);
            return (View.OnClickListener) listenerField.get(info);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    protected void saveDevViewListener(ViewGroup view, View.OnClickListener listener) {
        devListener = listener;
    }
}
