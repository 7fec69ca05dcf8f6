package com.torrono.imusic.kalaok.view;

import java.util.ArrayList;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.tools.Home;

/**
 * The app's prompt dialog: a title, a close button, lines of hint text and, by pop type, buttons
 * and input fields. Every button reports to the one click listener by its view id.
 * Pop types: 0 hint only, 1 sure button, 2 cancel and sure, 3 phone number with "other number",
 * 4 verification code with "get code", 5 two labelled inputs (key and value), 6 one text input;
 * types 3 to 6 also have cancel and sure.
 */
public class N_CustomPopView extends Dialog
{
	private TextView m_title;
	private LinearLayout m_hintLayout;
	private View m_phoneLayout;
	private TextView m_phone;
	private View m_verifyLayout;
	private EditText m_verifyEdit;
	private View m_keyLayout;
	private TextView m_keyText;
	private EditText m_keyEdit;
	private View m_valueLayout;
	private TextView m_valueText;
	private EditText m_valueEdit;
	private View m_inputLayout;
	private EditText m_edit;
	private View m_btnLayout;
	private TextView m_cancel;
	private TextView m_sure;
	private boolean m_isShowControl = true;

	public N_CustomPopView(Context context, int theme)
	{
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.n_custom_pop);
		m_title = (TextView) findViewById(R.id.tv_title);
		m_hintLayout = (LinearLayout) findViewById(R.id.layout_hint);
		m_phoneLayout = findViewById(R.id.layout_phone);
		m_phone = (TextView) findViewById(R.id.tv_phone);
		m_verifyLayout = findViewById(R.id.layout_verify);
		m_verifyEdit = (EditText) findViewById(R.id.edt_verify);
		m_keyLayout = findViewById(R.id.layout_key);
		m_keyText = (TextView) findViewById(R.id.tv_key);
		m_keyEdit = (EditText) findViewById(R.id.edt_key);
		m_valueLayout = findViewById(R.id.layout_value);
		m_valueText = (TextView) findViewById(R.id.tv_value);
		m_valueEdit = (EditText) findViewById(R.id.edt_value);
		m_inputLayout = findViewById(R.id.layout_input);
		m_edit = (EditText) findViewById(R.id.etEdit);
		m_btnLayout = findViewById(R.id.layout_btn);
		m_cancel = (TextView) findViewById(R.id.tv_cancel);
		m_sure = (TextView) findViewById(R.id.tv_sure);
		setPopType(2);
	}

	/** Shows the parts of the given pop type and puts the default button texts back. */
	public void setPopType(int type)
	{
		m_phoneLayout.setVisibility(type == 3 ? View.VISIBLE : View.GONE);
		m_verifyLayout.setVisibility(type == 4 ? View.VISIBLE : View.GONE);
		m_keyLayout.setVisibility(type == 5 ? View.VISIBLE : View.GONE);
		m_valueLayout.setVisibility(type == 5 ? View.VISIBLE : View.GONE);
		m_inputLayout.setVisibility(type == 6 ? View.VISIBLE : View.GONE);
		m_btnLayout.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
		m_cancel.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
		m_cancel.setText(R.string.n_cancle);
		m_sure.setText(R.string.n_sure);
		m_verifyEdit.setText("");
		m_keyEdit.setText("");
		m_valueEdit.setText("");
	}

	/** One listener for the close, cancel, sure, get-code and other-number buttons. */
	public void setClickListener(View.OnClickListener listener)
	{
		findViewById(R.id.iv_cancel).setOnClickListener(listener);
		m_cancel.setOnClickListener(listener);
		m_sure.setOnClickListener(listener);
		findViewById(R.id.tv_get_verify).setOnClickListener(listener);
		findViewById(R.id.tv_other_phone).setOnClickListener(listener);
	}

	public void setTitleString(String title)
	{
		m_title.setText(title);
	}

	/**
	 * One line of text per entry. A positive gravity flag centres the lines (short prompts); zero
	 * or less aligns them left (numbered help and rules).
	 */
	public void setHintString(ArrayList<String> hints, int gravity)
	{
		m_hintLayout.removeAllViews();
		if (hints == null)
			return;
		for (String hint : hints)
		{
			TextView line = new TextView(getContext());
			line.setText(hint);
			line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			line.setTextColor(getContext().getResources().getColor(R.color.n_light_black));
			line.setGravity(gravity > 0 ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT);
			line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			m_hintLayout.addView(line);
		}
	}

	/**
	 * False hides the global music control while the dialog is up; it comes back when the dialog
	 * closes.
	 */
	public void setIsShowControl(boolean isShow)
	{
		m_isShowControl = isShow;
	}

	public void setSureTextString(String text)
	{
		m_sure.setText(text);
	}

	public void setCancelTextString(String text)
	{
		m_cancel.setText(text);
	}

	public void setPhoneNumber(String phone)
	{
		m_phone.setText(phone);
	}

	public String getVerifyEditText()
	{
		return m_verifyEdit.getText().toString();
	}

	public void setKeyTextString(String key, String hint)
	{
		m_keyText.setText(key);
		m_keyEdit.setHint(hint);
	}

	public void setValueTextString(String value, String hint)
	{
		m_valueText.setText(value);
		m_valueEdit.setHint(hint);
	}

	public String getKeyEditText()
	{
		return m_keyEdit.getText().toString();
	}

	public String getValueEditText()
	{
		return m_valueEdit.getText().toString();
	}

	public void setEditText(String text)
	{
		m_edit.setText(text);
		if (text != null)
			m_edit.setSelection(m_edit.getText().length());
	}

	public void setEditTextHint(String hint)
	{
		m_edit.setHint(hint);
	}

	/** Limits the text input to this many characters; longer text already there is cut. */
	public void setEditTextLength(int length)
	{
		String text = m_edit.getText().toString();
		m_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
		if (text.length() > length)
			m_edit.setText(text.substring(0, length));
		m_edit.setSelection(m_edit.getText().length());
	}

	public String getEditText()
	{
		return m_edit.getText().toString();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The dialog takes 5/6 of the screen width.
		int width = getContext().getResources().getDisplayMetrics().widthPixels * 5 / 6;
		getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (!m_isShowControl)
			Home.hideGlobalControl();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (!m_isShowControl)
			Home.showGlobalControl();
	}
}
