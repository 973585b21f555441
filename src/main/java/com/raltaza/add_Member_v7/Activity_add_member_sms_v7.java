/*
 * Runs the SMS verification step of member sign-up. The previous screen passes its registration
 * data as a JSON string in the "jsonstring" extra, which is parsed into jb, and every request here
 * reads "phone" from it. On creation a code is requested without a success dialog. The user types
 * one digit into each of four boxes, and OK posts the joined code to the verify endpoint. A
 * successful verify stores the returned auth_key and chains a login request built from jb's
 * profile fields. A successful login saves the member locally and opens a notice screen, and its
 * result sends the user back to the main sign-up activity.
 */
package com.raltaza.add_Member_v7;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltaza.news.NewsApp;
import com.raltaza.news.R;
import com.raltaza.tools.ToastUtil;
import tools.API_Post;

import org.json.JSONException;
import org.json.JSONObject;

import tools.SP;

import tw.com.rensavan.ltn.MainNoticeActivity;
import tw.com.rensavan.ltn.obj.MemberInfo;
import tw.com.rensavan.ltn.util.Config;
import tw.com.rensavan.ltn.util.Pub;
import tw.com.rensavan.ltn.util.UserDataManager;
import tw.com.rensavan.ltn.view.TDialog;

public class Activity_add_member_sms_v7 extends Activity {
    /**
     * The four one-character boxes are read in this order and joined to form the code that OK
     * sends.
     */
    EditText editText, editText2, editText3, editText4;
    Button btnResendVerify, btnOK;
    ImageView ivBackPress;
    /**
     * Starts as an empty object. If the extra fails to parse, jb stays empty, so later getString
     * calls throw JSONException, which the surrounding handlers catch.
     */
    JSONObject jb = new JSONObject();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member_sms);
        init();

        // With show false, a successful send builds its dialog but never displays it. A failed
        // send still shows the server's message.
        resend(false);

    }

    public void init(){
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(Config.getconfig("member_add_title"));
        ((TextView) findViewById(R.id.txt_member_enter_verify_title)).setText(Config.getconfig("txt_member_enter_verify_title"));
        ((TextView) findViewById(R.id.txt_member_enter_verify_title2)).setText(Config.getconfig("txt_member_enter_verify_title_sub"));
        Bundle bundle  = getIntent().getExtras();
        String jsonstring = bundle.getString("jsonstring");
        try {
            jb = new JSONObject(jsonstring);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.txt_register_verify_notice)).setText(Config.getconfig("txt_member_enter_verify_descp"));
        ivBackPress = findViewById(R.id.ivBackPress);
        ivBackPress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The arrow is hidden and onBackPressed is empty, so neither the arrow nor the back key
        // leaves this screen. Leaving goes through onActivityResult after a successful login.
        ivBackPress.setVisibility(View.GONE);
        editText = findViewById(R.id.editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Focus moves forward as soon as a box holds one character. Deleting a character
                // does not move focus back.
                if(editText.length()==1){
                    editText2.requestFocus();
                }
            }
        });
        editText2 = findViewById(R.id.editText2);
        editText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(editText2.length()==1){
                    editText3.requestFocus();
                }
            }
        });
        editText3 = findViewById(R.id.editText3);
        editText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(editText3.length()==1){
                    editText4.requestFocus();
                }
            }
        });
        editText4 = findViewById(R.id.editText4);
        editText4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The last box has no next box, so filling it hides the soft keyboard instead of
                // moving focus.
                if(editText4.length()==1){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(editText4.getWindowToken(), 0);
                    }
                }
            }
        });

        btnResendVerify = findViewById(R.id.btnResendVerify);
        btnResendVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resend(true);
                // The button stays disabled and grey until the user dismisses the success dialog
                // built in resend. The failure dialog's listener disables it again.
                btnResendVerify.setClickable(false);
                btnResendVerify.setTextColor(Color.GRAY);
            }
        });
        btnOK = findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The boxes are concatenated in order, so "1", "2", "", "4" gives "124". Its
                // length of 3 fails the check below and shows the error dialog without sending
                // anything.
                String auth_code = editText.getText().toString() + editText2.getText() + editText3.getText() + editText4.getText();
                if (auth_code.length() < 4) {
                    final TDialog dialog = new TDialog(Activity_add_member_sms_v7.this);
                    dialog.initProgressDialog(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setTvTitle("通知");
                    dialog.setBtnMsg("確認");
                    dialog.setTvMsg("驗證碼有誤");
                    dialog.show();
                } else {
                    // Blocks repeat taps while the request runs. The reply handlers turn it back
                    // on, and the existing comments describe which paths do so.
                    btnOK.setClickable(false);
                    String api_url = "";
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Verify is authenticated with the same U010 token and decode pair that
                        // resend uses.
                        api_url = Config.getconfig("API_HOST") +
                                Config.getconfig("API_U004_ACTIVE_VERIFY_SMS");
                        jsonObject.put("token", Pub.getInstance().getItem("API_TOKEN"));
                        jsonObject.put("cellphone", jb.getString("phone"));
                        jsonObject.put("code", auth_code);
                        jsonObject.put("auth_key",
                                Config.getTokens("API_U010_CHECK_USER_BY_USER_TOKEN")
                        );
                        jsonObject.put("auth_data",
                                Config.getDecode("API_U010_CHECK_USER_BY_USER_TOKEN")
                        );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    new API_Post(Activity_add_member_sms_v7.this, api_url, jsonObject) {
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            try {
                                final JSONObject result_jb = new JSONObject(result);
                                // The verify reply's auth_key must be stored under the U003 name
                                // before the login body below is built, because that body reads it
                                // back with getTokens and getDecode.
                                if (result_jb.getString("success").equals("1")) {
                                    Config.setTokens(
                                            "API_U003_ACTIVE_SEND_SMS",
                                            result_jb.getString("auth_key")
                                    );
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        String api_url = Config.getconfig("API_HOST") +
                                                Config.getconfig("API_U002_LOGIN");
                                        jsonObject.put("token", Pub.getInstance().getItem("API_TOKEN"));
                                        jsonObject.put("cellphone", jb.getString("phone"));
                                        jsonObject.put("sex", jb.getString("sex"));
                                        jsonObject.put("user_age_group", jb.getString("age"));
                                        jsonObject.put("user_location", jb.getString("local"));
                                        // The device identifier sent with login comes from the app
                                        // settings' GUID rather than from jb.
                                        jsonObject.put("device_token", NewsApp.setting().getGUID());
                                        jsonObject.put("share_code", jb.getString("share_code"));
                                        jsonObject.put("auth_key",
                                                Config.getTokens("API_U003_ACTIVE_SEND_SMS")
                                        );
                                        jsonObject.put("auth_data",
                                                Config.getDecode("API_U003_ACTIVE_SEND_SMS")
                                        );
                                        new API_Post(Activity_add_member_sms_v7.this, api_url, jsonObject) {
                                            protected void onPostExecute(String result) {
                                                super.onPostExecute(result);
                                                try {
                                                    JSONObject jsonObject = new JSONObject(result);
                                                    // Only a "1" reply saves anything. Any other login
                                                    // reply only re-enables OK below.
                                                    if (jsonObject.getString("success").equals("1")) {
                                                        SP sp = new SP(Activity_add_member_sms_v7.this);
                                                        sp.set_last_ask_join_game();
                                                        // The sex field maps "0" to "男" and any other value
                                                        // to "女", so "1" yields "女". The same mapping is
                                                        // repeated for set_member_info.
                                                        MemberInfo memberInfo = new MemberInfo(
                                                                "",
                                                                jb.getString("sex").equals("0") ? "男" : "女",
                                                                jb.getString("age"),
                                                                jb.getString("local"),
                                                                ""
                                                        );
                                                        UserDataManager.saveUserInfo(Activity_add_member_sms_v7.this, memberInfo, jb.getString("phone"));
                                                        NewsApp.set_member_info(
                                                                Activity_add_member_sms_v7.this,
                                                                jb.getString("local"),
                                                                jb.getString("sex").equals("0") ? "男" : "女",
                                                                jb.getString("age")
                                                        );
                                                        // A reply without result.user_token throws here
                                                        // after the profile has already been saved. The
                                                        // catch below then shows the toast, and the login
                                                        // flags are not written.
                                                        UserDataManager.saveUserToken(
                                                                Activity_add_member_sms_v7.this,
                                                                jsonObject.getJSONObject("result").getString("user_token")
                                                        );
                                                        UserDataManager.saveIsLogin(Activity_add_member_sms_v7.this, true);
                                                        UserDataManager.saveIsRegister(Activity_add_member_sms_v7.this, "Done");
                                                        UserDataManager.saveJoinActivitiesV7(Activity_add_member_sms_v7.this, true);

                                                        // The screen is opened for a result, so its return
                                                        // triggers onActivityResult and the navigation back
                                                        // to the sign-up start.
                                                        Intent intent = new Intent(Activity_add_member_sms_v7.this, MainNoticeActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putInt("type", 2);
                                                        intent.putExtras(bundle);
                                                        Activity_add_member_sms_v7.this.startActivityForResult(intent, 9005 );

                                                    }
                                                    // This runs for both login outcomes; a reply that
                                                    // fails to parse is told and re-enables it below.
                                                    btnOK.setClickable(true);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    ToastUtil.showToast(Activity_add_member_sms_v7.this, "網路無法存取，請稍後再試");
                                                    btnOK.setClickable(true);
                                                }
                                            }
                                        }.execute(new String[]{
                                                ""
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Code 1012 opens the notice screen with type 3 instead of
                                    // showing a message dialog.
                                    if (result_jb.getString("success").equals("1012")) {
                                        MainNoticeActivity.show(Activity_add_member_sms_v7.this,3);
                                        btnOK.setClickable(true);
                                    } else {
                                        // For any other failure code the server's message is
                                        // shown. Dismissing it clears all four boxes and puts
                                        // focus on the first one.
                                        final TDialog dialog = new TDialog(Activity_add_member_sms_v7.this);
                                        dialog.initProgressDialog(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                editText.setText("");
                                                editText.requestFocus();
                                                editText2.setText("");
                                                editText3.setText("");
                                                editText4.setText("");
                                                try {
                                                    // result_jb is final so this listener can read it.
                                                    // Code 1013 labels the button for resending, and
                                                    // dismissing the dialog requests a fresh code with
                                                    // its success dialog shown.
                                                    if (result_jb.getString("success").equals("1013"))
                                                        resend(true);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        dialog.setTvTitle("通知");
                                        if (result_jb.getString("success").equals("1013"))
                                            dialog.setBtnMsg("重新發送驗證碼");
                                        else
                                            dialog.setBtnMsg("確認");
                                        dialog.setTvMsg(result_jb.getString("message"));
                                        dialog.show();
                                    }
                                }
                                // This runs right after the branch above. On the success path
                                // btnOK stays disabled until the login reply.
                                if (!result_jb.getString("success").equals("1"))
                                    btnOK.setClickable(true);
                            } catch (JSONException e) {
                                // A reply that is not the expected JSON (API_Post gives
                                // "notConnection" when every attempt failed) is told to the user,
                                // and OK takes a tap again.
                                e.printStackTrace();
                                ToastUtil.showToast(Activity_add_member_sms_v7.this, "網路無法存取，請稍後再試");
                                btnOK.setClickable(true);
                            }
                        }
                    }.execute(new String[0]);
                }
            }
        });

    }
    /**
     * Left empty so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }
    /**
     * The request and result codes are ignored, so any result returns the user to the sign-up
     * start with a "close" extra. If that activity is already in the task, FLAG_ACTIVITY_CLEAR_TOP
     * finishes the activities above it, this one included.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Intent intent = new Intent(this, Activity_add_member_main_v7.class);
        intent.putExtra("close","");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }
    /**
     * Asks the server to send a code to jb's phone, authenticated with the U010 pair. The show
     * flag only controls the success dialog, because a failure message is always displayed.
     */
    public void resend(final boolean show){
        JSONObject jsonObject = new JSONObject();
        String api_url = null;
        try {
            api_url = Config.getconfig("API_HOST") +
                    Config.getconfig("API_U003_ACTIVE_SEND_SMS");
            jsonObject.put("token", Pub.getInstance().getItem("API_TOKEN"));
            jsonObject.put("cellphone",jb.getString("phone"));
            jsonObject.put("auth_key",
                    Config.getTokens("API_U010_CHECK_USER_BY_USER_TOKEN")
            );
            jsonObject.put("auth_data",
                    Config.getDecode("API_U010_CHECK_USER_BY_USER_TOKEN")
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new API_Post(Activity_add_member_sms_v7.this,api_url, jsonObject){
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    final JSONObject jsonObject = new JSONObject(result);
                    // On success, dismissing the dialog clears the boxes and re-enables the resend
                    // button in white. When show is false the dialog never appears, so this
                    // listener never runs.
                    if (jsonObject.getString("success").equals("1")) {
                        final TDialog tDialog_join = new TDialog(Activity_add_member_sms_v7.this);
                        tDialog_join.initProgressDialog(new View.OnClickListener() {
                            public void onClick(View v) {
                                tDialog_join.dismiss();
                                editText.setText("");
                                editText2.setText("");
                                editText3.setText("");
                                editText4.setText("");
                                btnResendVerify.setClickable(true);
                                btnResendVerify.setTextColor(Color.parseColor("#ffffffff"));
                            }
                        });
                        tDialog_join.setTvTitle("通知");
                        tDialog_join.setBtnMsg("確認");
                        tDialog_join.setTvMsg("發送成功");
                        if(show)
                            tDialog_join.show();
                    } else {
                        // On failure, dismissing keeps the resend button disabled and grey, clears
                        // the boxes and focuses the first one.
                        final TDialog tDialog_join = new TDialog(Activity_add_member_sms_v7.this);
                        tDialog_join.initProgressDialog(new View.OnClickListener() {
                            public void onClick(View v) {
                                tDialog_join.dismiss();
                                btnResendVerify.setClickable(false);
                                btnResendVerify.setTextColor(Color.GRAY);
                                editText.setText("");
                                editText2.setText("");
                                editText3.setText("");
                                editText4.setText("");
                                editText.requestFocus();
                            }
                        });
                        tDialog_join.setTvTitle("通知");
                        tDialog_join.setBtnMsg("確認");
                        tDialog_join.setTvMsg(jsonObject.getString("message"));
                        tDialog_join.show();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON, such as the "notConnection" string, only
                    // prints the stack trace and shows no dialog.
                    e.printStackTrace();
                }
            }
        }.execute(new String[]{});
    }
}
