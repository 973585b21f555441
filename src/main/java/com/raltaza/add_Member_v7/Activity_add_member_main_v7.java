/*
 * Collects the member sign-up form: phone, gender, age range, area, an optional referral code and
 * agreement to the terms. The "type" extra selects the mode. "no" hides the phone, referral and
 * check rows, enlarges the text and registers directly through send2. "yes" prefills the form from
 * the saved profile and sends the data on to the check screen. send validates the fields in a
 * fixed order, gathers them into the shared jb object and, when a referral code was entered, has
 * it verified by the server before opening the check screen.
 */
package com.raltaza.add_Member_v7;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltaza.news.NewsApp;
import com.raltaza.news.R;
import tools.API_Post;

import org.json.JSONException;
import org.json.JSONObject;

import tools.SP;

import tw.com.rensavan.ltn.controller.LinkTextViewController;
import tw.com.rensavan.ltn.obj.MemberInfo;
import tw.com.rensavan.ltn.util.Config;
import tw.com.rensavan.ltn.util.Pub;
import tw.com.rensavan.ltn.util.UserDataManager;
import tw.com.rensavan.ltn.view.TDialog;

public class Activity_add_member_main_v7 extends Activity{
	/**
	 * Form values gathered by send. Sex is stored as the number 0 or 1, and age and local as the
	 * selected spinner text. For "yes" phone and share_code are added too. send2 reads it back,
	 * and it is passed as a JSON string to the check screen.
	 */
	JSONObject 	jb 			= new JSONObject();
	String		type;
	ImageView 	ivBackPress;
	EditText 	etPhone;
	TextView	tvNotice;
	RadioButton rbMale,rbFemale,rb_nothing;
	Spinner		spAgeRange,spAddressArea;
	CheckBox	ckAgreeTerms;
	Button		btnOK,btnCancel;
	EditText 	et_recommend;
	TextView txt_register_member_notice,txt_member_enter_phone_text,txt_member_enter_sex_text,txt_member_enter_age_text,
	txt_member_enter_city_text,txt_member_friend;
	

	
	@Override
	protected void onPause() {
		super.onPause();
	       // Hides the soft keyboard whenever the screen leaves the foreground, using
	       // et_recommend's window token.
	       InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		 if (imm.isActive()){
			 imm.hideSoftInputFromWindow(et_recommend.getWindowToken(),0);
			}
	}
	public static void show(Activity activity){
		Intent intent = new Intent(activity, Activity_add_member_main_v7.class);
		// onCreate reads the type from the extras; this opens the sign-up form.
		intent.putExtra("type", "yes");
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_member_main);
		type = getIntent().getExtras().getString("type");
		
		// A launch carrying the "close" extra, as send2 issues, finishes at once and skips init,
		// so no view fields are assigned on that path.
		if(getIntent().getExtras().getString("close")==null){
			init();
		}
		else{ finish();}		
	}

	public void init(){
		ivBackPress 	= (ImageView)findViewById(R.id.ivBackPress);
		ivBackPress.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}		
		});
		
		etPhone		= (EditText)findViewById(R.id.etPhone);
		etPhone.setHint(Config.getconfig("txt_hint_cellphone"));
		etPhone.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void afterTextChanged(Editable arg0)
			{
				// A 10-character number is treated as complete, and the keyboard is dismissed at
				// that point.
				if(etPhone.length()==10){
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()){
						imm.hideSoftInputFromWindow(etPhone.getWindowToken(),0);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
		});
		
		rbMale		= (RadioButton)findViewById(R.id.rbMale);
		rbFemale	= (RadioButton)findViewById(R.id.rbFemale);
		
		spAgeRange		= (Spinner)findViewById(R.id.spAgeRange);
		spAgeRange.setBackgroundResource(R.drawable.slot_arrow_down_black);
		
		spAddressArea	= (Spinner)findViewById(R.id.spAddressArea);
		spAddressArea.setBackgroundResource(R.drawable.slot_arrow_down_black);
		
		ckAgreeTerms 	= (CheckBox)findViewById(R.id.ckAgreeTerms);
		
		et_recommend	= (EditText)findViewById(R.id.et_recommend);
		
		rb_nothing = (RadioButton)findViewById(R.id.rb_nothing);
		rb_nothing.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				// Clearing the field fires the watcher below with length 0, which checks this
				// button again, so the button and the field stay in step.
				rb_nothing.setChecked(true);
				et_recommend.setText("");
			}
		});
		
		et_recommend.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable arg0)
			{
				if(et_recommend.length()==10){
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive())
					{
						imm.hideSoftInputFromWindow(et_recommend.getWindowToken(),0);
					}
				}
				// The no-referral button mirrors the code field: any text unchecks it and an empty
				// field checks it. send uses that state to decide whether to verify a code.
				if(et_recommend.length()!=0)
				{
					rb_nothing.setChecked(false);
				}
				else
				{
					rb_nothing.setChecked(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{

			}
			
		});
		
		btnOK		= (Button)findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {

				send();
			}		
		});
		
		btnCancel	= (Button)findViewById(R.id.btnCancel);
		// Cancel is only visible in the "no" mode. It calls set_last_ask_join_member on a new SP
		// before closing.
		btnCancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				(new SP(Activity_add_member_main_v7.this)).set_last_ask_join_member();
				finish();
			}		
		});
		tvNotice	= (TextView)findViewById(R.id.tvNotice);
		LinkTextViewController.getInstance(this, tvNotice).setText(R.string.txt_register_member_check_V7);
		
		
		// The "no" mode hides the phone, referral and check rows and the back arrow, which leaves
		// cancel as the way out. It also sets the labels, inputs and buttons to text size 22.
		if(type.equals("no")){
			findViewById(R.id.recommend_ll).setVisibility(View.GONE);
			findViewById(R.id.Phonell).setVisibility(View.GONE);
			ivBackPress.setVisibility(View.GONE);
			findViewById(R.id.check_ll).setVisibility(View.GONE);
			txt_register_member_notice 				= (TextView)findViewById(R.id.txt_register_member_notice);
			txt_register_member_notice.setText(Config.getconfig("txt_register_no_cellphone_notice"));
			txt_register_member_notice.setTextColor(Color.parseColor("#000000"));
			txt_register_member_notice.setTextSize(22);
			
			txt_member_enter_phone_text 	= (TextView)findViewById(R.id.txt_member_enter_phone_text);
			txt_member_enter_phone_text.setTextSize(22);
			txt_member_enter_sex_text 		= (TextView)findViewById(R.id.txt_member_enter_sex_text);
			txt_member_enter_sex_text.setTextSize(22);
			txt_member_enter_age_text 		= (TextView)findViewById(R.id.txt_member_enter_age_text);
			txt_member_enter_age_text.setTextSize(22);
			txt_member_enter_city_text 		= (TextView)findViewById(R.id.txt_member_enter_city_text);
			txt_member_enter_city_text.setTextSize(22);
			txt_member_friend 				= (TextView)findViewById(R.id.txt_member_friend);
			txt_member_friend.setTextSize(22);
			rbMale.setTextSize(22);	
			rbFemale.setTextSize(22);	
			etPhone.setTextSize(22);
			
			et_recommend.setTextSize(22);
			btnCancel.setTextSize(22);
			btnCancel.setTextColor(Color.parseColor("#959595"));
			btnCancel.setBackgroundResource(R.drawable.bu_nono_bg);
			btnOK.setTextSize(22);
			btnOK.setText("確認送出");
			tvNotice.setTextSize(22);
			rb_nothing.setTextSize(22);
			
		}else{
			// In this mode cancel is hidden, so only the back arrow closes the form.
			btnCancel.setVisibility(View.GONE);
			((TextView)findViewById(R.id.txt_register_member_notice)).setText(Config.getconfig("txt_register_cellphone_notice"));
			
			// Prefills from the saved profile. An empty gender, address or age leaves that control
			// at its default.
			MemberInfo member_info = UserDataManager.getUserInfo(this);
			if(!member_info.getGender().equals("")){
				// Any stored gender other than 男 selects female.
				if(member_info.getGender().equals("男")){
					rbMale.setChecked(true);
				}else{
					rbFemale.setChecked(true);
				}
			}
			if(!member_info.getAddress().equals("")){
				// The index found in the "#"-separated string resource is used as the spinner
				// position, so the resource and the spinner entries must be in the same order. For
				// example, a match at index 3 calls setSelection(3). This loop has no break, so
				// the last match wins.
				String newaddress[] = Config.getString(this, R.string.txt_array_address).split("#");
				for(int i=0 ;i< newaddress.length;i++){
					if(member_info.getAddress().equals( newaddress[i])){
						spAddressArea.setSelection(i);			
					}
				}
			}
			
			if(!member_info.getAgeRange().equals("")){
				// Same index matching for the age range, stopping at the first match.
				String newAge[] = Config.getString(this, R.string.txt_array_age).split("#");
				for(int i=0 ;i< newAge.length;i++){
					if(member_info.getAgeRange().equals(newAge[i])){
						spAgeRange.setSelection(i);
						break;
					}	
				}
			}
			
		}
		
	}
		
	/**
	 * Shows a dialog titled as incomplete information with the given message. send returns after
	 * each call, so only the first failed check is reported.
	 */
	public void showInputMemberInfoErrorDialog(String message){		
		final TDialog dialog = new TDialog(this);	
		dialog.initProgressDialog();
		dialog.setTvTitle(Config.getString(this, R.string.dialog_information_not_complete));
		dialog.setTvMsg(message);
		dialog.show();
	
	}

	public void send(){	
		// Checks run in this order and stop at the first failure: phone shorter than 10 characters
		// (yes only), no gender, age or area still at position 0, terms unticked (yes only).
		// Position 0 of each spinner counts as no choice. For example, a 9-digit phone with
		// everything else filled in reports only the phone error.
		if(etPhone.length() < 10 && type.equals("yes")){
			showInputMemberInfoErrorDialog(Config.getconfig("dialog_phone_number_error_enter_again"));
			return ;
		}else if(!rbMale.isChecked() && !rbFemale.isChecked()){
			showInputMemberInfoErrorDialog(Config.getconfig("dialog_please_enter_gender"));
			return ;
		}else if(spAgeRange.getSelectedItemPosition()==0){
			showInputMemberInfoErrorDialog(Config.getconfig("dialog_please_enter_age"));
			return ;
		}else if(spAddressArea.getSelectedItemPosition()==0){
			showInputMemberInfoErrorDialog(Config.getconfig("dialog_please_enter_address"));
			return ;
		}else if(!ckAgreeTerms.isChecked()&& type.equals("yes")){
			showInputMemberInfoErrorDialog(Config.getconfig("dialog_please_agree_rule"));
			return ;
		}else{
			try {
				// Male is stored as 0 and female as 1. The check screen and send2 read it back
				// with getString as "0" or "1".
				jb.put("sex", rbMale.isChecked()? 0 : 1);
				jb.put("age",spAgeRange.getSelectedItem().toString());
				jb.put("local",spAddressArea.getSelectedItem().toString());
				if(type.equals("yes")){
					// The Editable objects are put as they are, and they become text when jb is
					// serialized or read with getString.
					jb.put("phone", etPhone.getText());
					jb.put("share_code", et_recommend.getText());

				// An entered referral code has to pass the U012 check together with the phone
				// number before the check screen opens. Without a code the screen opens at once.
				if(!rb_nothing.isChecked())
				{
					// Verify the referral code before moving on
					JSONObject jsonBody2 = new JSONObject();
					String url = "";

					try
					{
						url = Config.getconfig("API_HOST")
								+ Config.getconfig("API_U012_ACTIVE_SHARE_CODE_VERIFY");
						jsonBody2.put("token", Pub.getInstance().getItem("API_TOKEN"));
						jsonBody2.put("cellphone", jb.getString("phone"));
						jsonBody2.put("share_code", et_recommend.getText());
						
					}catch (JSONException e){
						e.printStackTrace();
					}

					
					API_Post request2 = new API_Post(this, url, jsonBody2){
						@Override
						protected void onPostExecute(String result){

							super.onPostExecute(result);
							try
							{
								JSONObject Jobj = new JSONObject(result);
								// On success share_code is taken again from the field as it reads
								// when the reply arrives, and jb goes to the check screen with the
								// current type.
								if(Jobj.getString("success").equals("1"))
								{
									Intent intent = new Intent(Activity_add_member_main_v7.this,Activity_add_member_check_v7.class);
									jb.put("share_code",et_recommend.getText());
									intent.putExtra("jsonstring", jb.toString());				
									intent.putExtra("type", type);
									startActivity(intent);
								}
								else
								{
									// On failure the server's message is shown in a dialog with a
									// dismiss button, and the user stays on the form.
									final TDialog dialog = new TDialog(Activity_add_member_main_v7.this);
									dialog.initProgressDialog(new View.OnClickListener()
									{
										public void onClick(View v)
										{
											dialog.dismiss();
										}
									});
									dialog.setTvTitle(Config.getconfig("PAGE_NOTE_TITLE_TEXT"));
									dialog.setBtnMsg("確認");
									dialog.setTvMsg(Jobj.getString("message"));
									dialog.show();
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}									
						}
					};
					request2.execute("");
				}
				else
				{
					Intent intent = new Intent(this,Activity_add_member_check_v7.class);
					intent.putExtra("jsonstring", jb.toString());				
					intent.putExtra("type", type);
					startActivity(intent);
				}					
				}else{
					// Types other than "yes" skip the check screen and register directly.
					send2();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	 /**
	  * The same registration request as the check screen's send: the body is built from jb, the
	  * API token, the device GUID and the U008 auth pair, and posted to the U009 endpoint.
	  */
	 public void send2(){
		JSONObject jsonBody = new JSONObject();
		
		try {
				jsonBody.put("token", Pub.getInstance().getItem("API_TOKEN"));
				jsonBody.put("device_token", NewsApp.setting().getGUID());
				jsonBody.put("sex",jb.getString("sex"));
				jsonBody.put("user_age_group", jb.getString("age"));
				jsonBody.put("user_location", jb.getString("local"));
				jsonBody.put("auth_key", Config.getTokens("API_U008_CHECK_USER_BY_GUID"));			
				jsonBody.put("auth_data", Config.getDecode("API_U008_CHECK_USER_BY_GUID"));			
			
			} catch (JSONException e) {
				e.printStackTrace();
			}	
	
	      API_Post request = new API_Post(Activity_add_member_main_v7.this, Config.getconfig("API_HOST")+Config.getconfig("API_U009_INSERT_APP_USER_GUID"),jsonBody){
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					 try {
						JSONObject Jobj = new JSONObject(result);
						
						// Only a "success" value of "1" acts. Any other reply leaves the form as
						// it is, with nothing shown.
						if (Jobj.getString("success").equals("1")){
	        	     	 	
	        	     	 	// "0" maps to 男 and any other value to 女, matching how send stored
	        	     	 	// sex.
	        	     	 	String sex = jb.getString("sex").equals("0")?"男":"女";
	        	     	 	String age =  jb.getString("age");
	        	     	 	String address = jb.getString("local");
	        	     	 	MemberInfo member = new MemberInfo("", sex, age, address, "");
							UserDataManager.saveUserInfo(Activity_add_member_main_v7.this,member,"");
							
							String local = jb.getString("local");
							String new_sex = jb.getString("sex").equals("0") ? "男" : "女";
							String age_group =jb.getString("age");
							NewsApp.set_member_info(Activity_add_member_main_v7.this, local, new_sex, age_group);
							
							UserDataManager.saveIsLogin(Activity_add_member_main_v7.this, true);
							UserDataManager.saveIsRegister(Activity_add_member_main_v7.this, "Done");
							// Relaunch with "close" so the activities above are cleared and this one finishes
							Intent intent1 = new Intent(Activity_add_member_main_v7.this,Activity_add_member_main_v7.class);
							intent1.putExtra("close", "");
							intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent1);
	        	     	 }
						
						}catch(JSONException e) {
							e.printStackTrace();
						}
					}
	    };
	    // Starts the asynchronous post, and the reply is handled in onPostExecute above.
	    request.execute("");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch (keyCode){		
			 // The back key returns false without calling super, so Activity's own back handling
			 // does not run here. Every other key falls through to the default.
			 case KeyEvent.KEYCODE_BACK: return false;
			default: return super.onKeyDown(keyCode, event);
		}	
	}

}
