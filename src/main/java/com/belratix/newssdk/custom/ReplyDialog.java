/*
 * A dialog fragment for comment input whose send button trims the text, refuses empty input and
 * otherwise locks itself and passes the text to the listener. The caller ends the sending state
 * with hideProgress, which unlocks the button and hides the keyboard.
 */
package com.belratix.newssdk.custom;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.selmetix.king.R;

import unnamed.ToastUtils;

/**
 * 写评论/回复的输入框: sending shows the progress and hands the text to the listener, which
 * decides (login state) whether to post it and dismiss.
 */
public class ReplyDialog extends DialogFragment {

    public interface ReplyListener {
        void onReply(String content);
    }

    private final String hint;
    private final ReplyListener listener;
    private EditText contentView;
    private ProgressBar progressBar;
    private Button sendButton;

    /**
     * Hint and listener live only in fields set by this constructor.
     */
    public ReplyDialog(String hint, ReplyListener listener) {
        this.hint = hint;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.belratix_comment_dialog_layout, container, false);
        contentView = (EditText) view.findViewById(R.id.dialog_comment_content);
        progressBar = (ProgressBar) view.findViewById(R.id.dialog_comment_progress);
        sendButton = (Button) view.findViewById(R.id.dialog_comment_send);
        contentView.setHint(hint);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input trims to empty, so it is refused with a toast and the
                // listener is not called.
                String content = contentView.getText().toString().trim();
                if (content.isEmpty()) {
                    ToastUtils.showToast(getContext(), "请输入内容");
                    return;
                }
                // The button is disabled before the listener runs, so a second tap cannot send the
                // same text twice. It stays disabled until hideProgress.
                progressBar.setVisibility(View.VISIBLE);
                sendButton.setEnabled(false);
                // This is called on the UI thread with the trimmed text.
                listener.onReply(content);
            }
        });
        return view;
    }

    /**
     * Hides the sending progress and the soft keyboard; the text stays for another try.
     */
    public void hideProgress() {
        // Before onCreateView the views are not built, so the call does nothing.
        if (contentView == null) return;
        progressBar.setVisibility(View.GONE);
        sendButton.setEnabled(true);
        // Uses the edit text's window token so the keyboard opened for this dialog is the one
        // closed.
        InputMethodManager imm = (InputMethodManager) contentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
    }
}
