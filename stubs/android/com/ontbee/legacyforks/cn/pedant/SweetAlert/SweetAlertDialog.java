// Stand-in for the legacy fork of SweetAlert, which is not served: it hands on to the served
// cn.pedant.SweetAlert.SweetAlertDialog, with its own listener type and setters returning its own type.
package com.ontbee.legacyforks.cn.pedant.SweetAlert;

import android.content.Context;

/**
 * Passes every call on to the served cn.pedant dialog it extends and returns itself for chaining;
 * each listener of its own type is wrapped so that a click hands on this same dialog, and a null
 * listener stays null.
 */
public class SweetAlertDialog extends cn.pedant.SweetAlert.SweetAlertDialog {

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context, alertType);
    }

    private cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener handOn(final OnSweetClickListener listener) {
        return listener == null ? null : new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(cn.pedant.SweetAlert.SweetAlertDialog dialog) {
                listener.onClick(SweetAlertDialog.this);
            }
        };
    }

    @Override
    public SweetAlertDialog setTitleText(String text) {
        super.setTitleText(text);
        return this;
    }

    @Override
    public SweetAlertDialog setContentText(String text) {
        super.setContentText(text);
        return this;
    }

    @Override
    public SweetAlertDialog setConfirmText(String text) {
        super.setConfirmText(text);
        return this;
    }

    @Override
    public SweetAlertDialog setCancelText(String text) {
        super.setCancelText(text);
        return this;
    }

    @Override
    public SweetAlertDialog showCancelButton(boolean show) {
        super.showCancelButton(show);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        super.setConfirmClickListener(handOn(listener));
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        super.setCancelClickListener(handOn(listener));
        return this;
    }
}
