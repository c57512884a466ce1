/*
 * Builds and drives a full-screen text-entry overlay: a black vertical layout holding a toolbar
 * with cancel at left, title centred and send at right, then a recipient line, a body line shown
 * as hint, and an EditText capped at 256 characters. Callers prepare it with init and setMailTo,
 * apply sizes and texts with viewDidLoad, then show it with flipIn; the send and cancel buttons
 * end editing through flipBack. Results are reported through three polled flags: bInEdit is true
 * from init until flipBack, while bSend and bCancel stay set until the next init.
 */
package com.tencent.tmgp.padc;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.tmgp.padc.debug.DebugTrace;

public class cMAILEDIT {

	RelativeLayout naviLayout;
	TextView navigationBar;	
	EditText pTextView;
	LinearLayout linearLayout;
	Button sendButton ;
	Button cancelButton ;
	TextView pMailTo;
	TextView pMailBody;
	TextView pEditTitle;
	/**
	 * Supplies the Context for every view and for the InputMethodManager lookups.
	 */
	public AppActivity appDelegate;

	boolean bInEdit;
	boolean bSend;
	boolean bCancel;
	
	String  pszMailTo;
	String  pszMailBody;
	String  pszEditTitle;
	String  pszVulHit;
	
	public cMAILEDIT(AppActivity papp) {
		
		appDelegate = papp;
		
		bInEdit = false;
		bSend = false;
		bCancel = false;
				
		pszMailTo = null;
		pszMailBody = null;
		pszEditTitle = null;
		pszVulHit = null;
		float fsize = 14.0f;
		
		linearLayout = new LinearLayout(appDelegate);
		linearLayout.setBackgroundColor(Color.BLACK);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		
		//ツールバー					
		naviLayout = new RelativeLayout(this.appDelegate);
		naviLayout.setBackgroundColor(Color.rgb(0x7e, 0x94, 0xb0));
		
	      //取消ボタン
		cancelButton = new Button(appDelegate);
		cancelButton.setTextSize(fsize);
		cancelButton.setText("　取消　");
		cancelButton.setId(2);
		
		cancelButton.setTextColor(Color.BLACK);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View view) {
				// this here is the anonymous listener; cancel and done do not read their argument.
				cancel(this);
		    }
		});
		
		 // パラメータを作成します。
        RelativeLayout.LayoutParams param2 = 
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, 
                        ViewGroup.LayoutParams.WRAP_CONTENT);
		// With no layout rule the cancel button stays at the toolbar's top-left.
		naviLayout.addView(cancelButton,param2);
		
		//タイトルテキスト		
		pEditTitle = new TextView(appDelegate);
		pEditTitle.setTextSize(fsize);		 
		pEditTitle.setText("邮件编辑");
		pEditTitle.setId(3);
		pEditTitle.setBackgroundColor(Color.rgb(0x7e, 0x94, 0xb0));
		
		RelativeLayout.LayoutParams param = 
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, 
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        pEditTitle.setTextColor(Color.BLACK);
		naviLayout.addView(pEditTitle,param);
		
		//送信ボタン
		sendButton = new Button(appDelegate);
		sendButton.setTextSize(fsize);
		sendButton.setText("　发送　");
		sendButton.setId(1);		
		RelativeLayout.LayoutParams param1 = 
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, 
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        param1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
		sendButton.setTextColor(Color.BLACK);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View view) {
				done(this);
		    }
		});
		
		
		naviLayout.addView(sendButton,param1);
		
	 
	        // パラメータを設定します。
	        linearLayout.addView(
	        		naviLayout,
	                new LinearLayout.LayoutParams(
	                        ViewGroup.LayoutParams.FILL_PARENT, 
	                        ViewGroup.LayoutParams.WRAP_CONTENT));
	        
        
        // INVISIBLE until flipIn shows it; flipBack later uses GONE instead.
        linearLayout.setVisibility(View.INVISIBLE);

		pMailTo = new TextView(appDelegate);
		pMailTo.setTextSize(fsize);		 
		pMailTo.setText("");
		pMailTo.setHint("");
		pMailTo.setBackgroundColor(Color.WHITE);
		pMailTo.setTextColor(Color.BLACK);
		
		
		linearLayout.addView(pMailTo, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	
		pMailBody = new TextView(appDelegate);
		pMailBody.setTextSize(fsize);		 
		pMailBody.setText("");		
		pMailBody.setBackgroundColor(Color.WHITE);
		pMailBody.setTextColor(Color.BLACK);

		linearLayout.addView(pMailBody, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		pTextView = new EditText(appDelegate);
		pTextView.setTextSize(fsize);		 
		pTextView.setText("");
		
		pTextView.setBackgroundColor(Color.WHITE);
		pTextView.setTextColor(Color.BLACK);
		//最大文字数を定義する
		pTextView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(256)});
		// FILL_PARENT height lets the input field take the space left below the two text lines.
		linearLayout.addView(pTextView, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
	}
	
	
	
	void  init() {
		// Starts an edit session: bInEdit becomes true and any earlier send or cancel result is
		// cleared.
		bInEdit = true;
		bSend = false;
		bCancel = false;	
		
		pszMailTo = null;
		pszMailBody = null;
		pszEditTitle = null;
		pszVulHit = null;
		
		System.out.println("INITINIT_GXH");
	}
	
	void  release() {
		
		// init followed by flipBack ends with bInEdit, bSend and bCancel all false and the four
		// strings cleared.
		init();
		flipBack();
		System.gc();
	}
	
	void  viewDidLoad(float px,float py,float pw,float ph) {
		
		float fsize = 14.0f;

		// Scales against a 960-unit reference height: ph 960 keeps body text at 14 and title at
		// 20, while ph 480 halves both.
		float mag_h = ph/960;
		fsize *= mag_h;
		
		pEditTitle.setTextSize(20*mag_h);
		if(pszEditTitle != null) pEditTitle.setText(pszEditTitle);
		sendButton.setTextSize(fsize);
		sendButton.setGravity(Gravity.CENTER_VERTICAL);
		cancelButton.setTextSize(fsize);
		
			        
		pMailTo.setTextSize(fsize);
		pMailTo.setText(pszMailTo);		
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 1, 0, 0);
		pMailTo.setLayoutParams(layoutParams);
		
		// pMailBody
		pMailBody.setTextSize(fsize);
		// The body string is shown as a hint, which appears only while pMailBody has no text; its
		// text is empty from the constructor.
		pMailBody.setHint(pszMailBody);
		
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams1.setMargins(0, 1, 0, 0);
		pMailBody.setLayoutParams(layoutParams1);
		
		// p TextView
		pTextView.setTextSize(fsize);
		// Clears earlier input each time the overlay is prepared.
		pTextView.setText("");
		pTextView.setHint("");
		
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		layoutParams2.setMargins(0, 1, 0, 0);
		pTextView.setLayoutParams(layoutParams2);
		pTextView.setGravity(Gravity.TOP |Gravity.LEFT);
	}
	
	void  setMailTo(String pmsg,String peditTitle,String pbodyTitle,String pVulHitErr) {
	
		try {
			System.out.println("LOG_setMailTo_inJavacMAILEDIT");
			// Each string is round-tripped through UTF-8 bytes. A null argument throws inside the
			// try: fields assigned before it keep the new values and the rest keep old ones, so a
			// null pbodyTitle updates only pszMailTo.
			pszMailTo = new String(pmsg.getBytes("UTF8"),"UTF8");
			pszMailBody = new String(pbodyTitle.getBytes("UTF8"),"UTF8");
			pszEditTitle = new String(peditTitle.getBytes("UTF8"),"UTF8");
			pszVulHit = new String(pVulHitErr.getBytes("UTF8"),"UTF8");
			System.out.println("LOG_setMailTo_inJavacMAILEDIT_End");
		}catch(Exception e) {
			System.out.println("LOG_setMailTo_inJavacMAILEDIT_Exception");
			DebugTrace.e("cMAILEDIT", e);
		}
	}
	
	void  flipIn() {
		// Shows the layout and asks for the soft keyboard on pTextView with no extra flags.
		linearLayout.setVisibility(View.VISIBLE);
		InputMethodManager inputMethodManager =(InputMethodManager)appDelegate.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(pTextView,0);
	}
	
	void  flipBack() {
		
		// 	キーボード閉じる
		InputMethodManager imm = (InputMethodManager)appDelegate.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden using pTextView's window token before the layout goes GONE.
		imm.hideSoftInputFromWindow(pTextView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        
        linearLayout.setVisibility(View.GONE);
	
        pszMailTo = null;
    	pszMailBody = null;
    	pszEditTitle = null;
    	pszVulHit = null;
    	
    	// bSend and bCancel are left alone so a poller can still read the outcome after editing
    	// ends.
    	bInEdit = false;
	}

	String  getInputText() {
		String pText = null;
		// Returns null only when pTextView itself is not VISIBLE; flipBack hides linearLayout, not
		// pTextView, so text typed before send stays readable until viewDidLoad clears it.
		if(pTextView.getVisibility()==View.VISIBLE) {
			try {
				pText = pTextView.getText().toString();
			}
			catch(Exception e) {
				DebugTrace.e("cMAILEDIT", e);
			}
		}
		return pText;
	}		

	/**
	 * bInEdit becomes false inside flipBack before bSend is set. In cancel, bCancel is set first.
	 */
	void done(View.OnClickListener listener) {
		flipBack();
		// Only init clears bSend, so it stays true for pollers until the next session starts.
		bSend = true;
	}
	
	void cancel(View.OnClickListener listener) {
		bCancel = true;
		flipBack();
	}

	boolean  getbSend() {
		return bSend;
	}
	
	boolean  getbCancel(){
		return bCancel;
	}
	
	boolean  getbInEdit(){
		return bInEdit;
	}

}
