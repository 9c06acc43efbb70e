/*
 * Builds a themed share dialog with three share buttons and a cancel button. The Builder only
 * stores a label and a listener for each button. create inflates the layout, sizes the window from
 * the screen's dimensions and then wires each button, hiding any button whose label was never set.
 * A click is passed to the stored DialogInterface listener together with the dialog and a code for
 * that button. Nothing here dismisses the dialog, so the caller's listeners must do that.
 */
package org.pelritra.news.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import org.pelritra.news.R;
import org.pelritra.news.tools.ScreenUtils;

public class ShareDialog extends Dialog {

    public ShareDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters can be chained and called in any order before create. A button whose setter is never
     * called, or is given null text, stays hidden.
     */
    public static class Builder {
        private Context context;
        private String friendsText;
        private String friendText;
        private String weiboText;
        private String cancelText;
        private DialogInterface.OnClickListener friendsListener;

        private DialogInterface.OnClickListener friendListener;
        private DialogInterface.OnClickListener weiboListener;

        private DialogInterface.OnClickListener cancelListener;

        /**
         * The context is used to inflate the layout, to create the dialog and to measure the
         * screen.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setFriendsButton(String text, DialogInterface.OnClickListener listener) {
            this.friendsText = text;
            this.friendsListener = listener;
            return this;
        }

        public Builder setFriendButton(String text, DialogInterface.OnClickListener listener) {
            this.friendText = text;
            this.friendListener = listener;
            return this;
        }

        public Builder setWeiboButton(String text, DialogInterface.OnClickListener listener) {
            this.weiboText = text;
            this.weiboListener = listener;
            return this;
        }

        public Builder setCancelButton(String text, DialogInterface.OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        public ShareDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final ShareDialog dialog = new ShareDialog(context, R.style.share_dialog_style);
            View layout = inflater.inflate(R.layout.news_share_dialog, null);
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

            // Example: a screen 1080 pixels wide gives 1080 × 0.94 = 1015.2, cut to 1015. The
            // height is 40% of the screen in the same way, so 1920 gives 768.
            p.width = (int) (ScreenUtils.getScreenWidth(context) * 0.94);// 宽度为屏幕宽度*94%

            p.height = (int) (ScreenUtils.getScreenHeight(context) * 0.4);
            // The changed attributes only take effect once they are written back to the window.
            dialogWindow.setAttributes(p);
            // A button with text but no listener is shown with its label but does nothing when
            // tapped.
            if (friendsText != null) {
                ((RadioButton) layout.findViewById(R.id.weixin_friends_btn)).setText(friendsText);
                if (friendsListener != null) {
                    layout.findViewById(R.id.weixin_friends_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 111, 222 and 333 are the which values that let one shared listener
                            // tell the three share buttons apart. The cancel button passes
                            // BUTTON_NEGATIVE instead.
                            friendsListener.onClick(dialog, 111);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.weixin_friends_btn).setVisibility(View.GONE);
            }
            if (friendText != null) {
                ((RadioButton) layout.findViewById(R.id.weixin_friend_btn)).setText(friendText);
                if (friendListener != null) {
                    layout.findViewById(R.id.weixin_friend_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            friendListener.onClick(dialog, 222);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.weixin_friend_btn).setVisibility(View.GONE);
            }
            if (weiboText != null) {
                ((RadioButton) layout.findViewById(R.id.weibo_btn)).setText(weiboText);
                if (weiboListener != null) {
                    layout.findViewById(R.id.weibo_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            weiboListener.onClick(dialog, 333);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.weibo_btn).setVisibility(View.GONE);
            }
            // The cancel button is a TextView, not a RadioButton, but it follows the same show,
            // hide and wire rules.
            if (cancelText != null) {
                ((TextView) layout.findViewById(R.id.cancel_share_btn)).setText(cancelText);
                if (cancelListener != null) {
                    layout.findViewById(R.id.cancel_share_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.cancel_share_btn).setVisibility(View.GONE);
            }
            // Sets the same inflated view again, this time without the explicit layout parameters.
            dialog.setContentView(layout);
            return dialog;
        }
    }


}
