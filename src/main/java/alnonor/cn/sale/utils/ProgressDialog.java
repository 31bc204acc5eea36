/*
 * Wraps an Android Dialog that shows the progress_dialog layout in the loading_dialog style with
 * an optional message. The static show overloads fill in defaults (empty message, not cancelable,
 * no cancel listener). All of them funnel into the four-argument version, which builds, configures
 * and shows the dialog. It returns the wrapper so callers can later dismiss or cancel it. The
 * instance methods forward straight to the wrapped Dialog or its message view.
 */
package alnonor.cn.sale.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import alnonor.cn.sale.R;

public class ProgressDialog{

    private Dialog dialog;
    private TextView mMessageView;
    private Context mContext;
    private LayoutInflater inflater;

    public ProgressDialog(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        // Inflated with no parent because the dialog window hosts the view once setContentView
        // runs.
        final View view = inflater.inflate(R.layout.progress_dialog, null);
        dialog = new Dialog(mContext,R.style.loading_dialog);
        mMessageView = (TextView) view.findViewById(R.id.progress_dialog_message);
        dialog.setContentView(view);
    }

    public static ProgressDialog show(Context context) {
        return show(context, "", false);
    }

    public static ProgressDialog show(Context context, CharSequence message) {
        return show(context, message, false);
    }

    public static ProgressDialog show(Context context, CharSequence message,
                                      boolean cancelable) {
        return show(context, message, cancelable, null);
    }

    public static ProgressDialog show(Context context, CharSequence message,
                                      boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        // An empty message leaves the layout's own text in place.
        if (!message.equals("")) {
            dialog.setMessage(message);
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.dialog.show();
        return dialog;
    }

    public void dismiss(){
        dialog.dismiss();
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener){
        dialog.setOnCancelListener(cancelListener);
    }

    public void setCancelable(boolean cancelable){
        dialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancelable){
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void setMessage(CharSequence message){
        mMessageView.setText(message);
    }

    public boolean isShowing(){
        return dialog.isShowing();
    }

    public void show(){
        dialog.show();
    }

    /**
     * Unlike dismiss, cancel also fires the listener set through setOnCancelListener.
     */
    public void cancel(){
        dialog.cancel();
    }
}
