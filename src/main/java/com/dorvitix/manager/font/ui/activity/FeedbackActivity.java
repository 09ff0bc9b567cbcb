/*
 * Collects feedback text and a contact string and submits them through FeedbackTask, with this
 * activity as the callback. Submit trims the content and rejects empty text with a centred toast.
 * Only one task runs at a time: submitTask is non-null while a submission is pending and is
 * cleared in onResult. Result 0 shows success and closes the screen, 1 shows failure and keeps the
 * form, and any other code only clears the task; toasts and finish go through runOnUiThread.
 */
package com.dorvitix.manager.font.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvitix.manager.font.R;
import com.dorvitix.manager.font.feedback.FeedbackTask;
import com.dorvitix.manager.font.ui.widget.ActionBar;
import com.draveto.module.smartapp.app.QXActivity;

public class FeedbackActivity extends QXActivity implements View.OnClickListener,
    FeedbackTask.FeedbackCallback {

  private Context context;

  /**
   * Shows a short toast in the centre of the screen rather than at the default bottom position.
   */
  private void showToast(int messageID) {
    Toast toast = Toast.makeText(context, messageID, Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  private Button resetButton;
  private Button submitButton;
  private EditText contentInput;
  private EditText contactInput;

  private void initViews() {
    ((ActionBar) findViewById(R.id.action_bar)).navButton.setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            finish();
            overridePendingTransition(R.anim.keep, R.anim.slide_bottom_exit);
          }
        });

    contentInput = findViewById(R.id.et_fb_content);
    contactInput = findViewById(R.id.et_fb_contact);
    resetButton = findViewById(R.id.btn_fb_reset);
    submitButton = findViewById(R.id.btn_fb_submit);

    resetButton.setOnClickListener(this);
    submitButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_fb_reset:
        // Clears both fields; a submission that is already pending keeps running.
        contactInput.setText("");
        contentInput.setText("");
        break;
      case R.id.btn_fb_submit:
        // Surrounding whitespace is trimmed before the empty check, and the trimmed text is what
        // gets submitted; spaces between words stay.
        String feedback = contentInput.getText().toString().trim();
        if (feedback.length() == 0) {
          showToast(R.string.feedback_content_too_short_error_tip);
          break;
        }
        // The contact text is sent untrimmed and may be empty.
        submitFeedback(feedback, contactInput.getText().toString());
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_feedback);
    context = getApplicationContext();
    initViews();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int id = item.getItemId();
    switch (id) {
      case android.R.id.home: {
        finish();
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  private FeedbackTask submitTask = null;

  private void submitFeedback(String content, String contact) {
    // A second submit while one is pending is silently ignored.
    if (submitTask != null) {
      return;
    }

    submitTask = new FeedbackTask(this, this, content, contact);
    submitTask.start();
  }

  @Override
  public void onSubmitting() {

  }

  @Override
  public void onResult(int code) {
    // Cleared before the code is handled, so the user can submit again after a failure or an
    // unknown code.
    submitTask = null;
    switch (code) {
      case 0:
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showToast(R.string.feedback_result_success);
            finish();
          }
        });

        break;
      case 1:
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showToast(R.string.feedback_result_failed);
          }
        });
        break;
      default:
        break;
    }
  }
}
