/*
 * Fetches a message from the server and shows it once in a dialog. The constructor starts the
 * request at once, and only when the language code is "zh". MessageCallback parses the reply into
 * a MessageBean, handleMessage pulls out the title, content and creation time, and
 * showMessageDialog decides from two saved preferences whether to show it. A failed request does
 * nothing.
 */
package com.selnoza.tello.common.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selnoza.tello.R;
import com.selnoza.tello.common.net.MessageCallback;
import com.selnoza.tello.common.widgets.dialog.MaterialDialogBuilderL;
import com.selnoza.tello.community.bean.MessageBean;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

/**
 * 展示服务器弹出信息
 */
public class ShowServerMessageUtil {
    private Context context;

    public ShowServerMessageUtil(Context context) {
        this.context = context;
        // Creating the object is enough to start the request; there is no separate call.
        loadServerMessage();
    }

    //加载服务器信息
    private void loadServerMessage() {
        if (LanguageManager.getInstance().getLanguageCode().equals("zh")) { //目前只有中文
            String url = "test";
            OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .execute(new MessageCallback() {
                        @Override
                        public void onResponse(Object response, int id) {
                            MessageBean message = (MessageBean) response;
                            handleMessage(message, id);
                        }

                        // Errors are ignored, so a failed request shows nothing.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }

                        public void handleMessage(MessageBean message, int id) {
                            if (message != null) {
                                // Any exception here, including a null getData() or a failure
                                // inside showMessageDialog, is caught and logged, so no dialog
                                // appears.
                                try {
                                    String title = message.getData().getTitle();
                                    String content = message.getData().getContent();
                                    String create_time = message.getData().getCreate_time();
                                    showMessageDialog(context, title, content, create_time);
                                } catch (Exception e) {
                                    LogUtils.log(e.getMessage());
                                }
                            }
                        }
                    });

        }
    }

    private void showMessageDialog(final Context context, String title, String content, String create_time) {
        boolean noShowMessage = (Boolean) SpUtils.get(context, "noShowMessage", false);
        // The message is skipped only if the user has pressed the negative button before and this
        // message's creation time equals the last one shown. A message with a new creation time is
        // shown again.
        if (noShowMessage && create_time.equals(SpUtils.get(context, "messagetime", ""))) {
            return;
        }

        MaterialDialog dialog = new MaterialDialogBuilderL(context).title(title)
                .cancelable(false)
                .customView(R.layout.dialog_msg_customview, true)
                .negativeText(R.string.Main_NoAleart).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Sets a single flag that is not tied to one message; the comparison with
                        // the saved "messagetime" decides which message it suppresses.
                        SpUtils.put(context, "noShowMessage", true);
                    }
                })
                .positiveText(R.string.close)
                .build();
        TextView view = (TextView) dialog.getCustomView().findViewById(R.id.msg_content);
        view.setText(content);
        dialog.show();
        // Saved after each showing, so the next check compares against the message just displayed.
        SpUtils.put(context, "messagetime", create_time);
    }
}
