/*
 * Builds a feedback form entirely in code. The outer vertical layout holds a ScrollView with the
 * title, email field, category spinner, five-line feedback field and a pre-checked device-details
 * checkbox, followed by a gray panel with Cancel and Send buttons. All three constructors call
 * setup, which sets up this frame and then calls buildForm and the factory methods. Widgets get a
 * string tag such as pelleren_email and an id taken from idCounter. No click or input listeners
 * are attached here.
 */
package com.pelleren;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Feedback form: email, category, feedback text, device details option and
 * send/cancel buttons.
 */
public class PellerenView extends LinearLayout {

	/**
	 * Fixed height, in text lines, of the feedback field.
	 */
	final int defaultLines = 5;
	float textSize = 16.0f;
	/**
	 * Pre-incremented before use, so the first id is Integer.MIN_VALUE + 1; each instance starts
	 * its own counter, so two forms hand out the same ids.
	 */
	int idCounter = Integer.MIN_VALUE;
	Context context;

	/**
	 * Title text; buildForm appends the app version to it.
	 */
	String title = "Submit Feedback";
	String replyNote = "Email to reply you.";
	String emailLabel = "Email (Optional)";
	String categoryLabel = "Category";
	/**
	 * Shown in the spinner in this order.
	 */
	String[] categories = new String[] { "Feedback", "Feature request",
			"Report a bug", "Other" };
	String defaultCategory = "Feedback";
	String feedbackHint = "Write feedback here..";
	String additionalInfoLabel = "Additional Info";
	String deviceInfoText = "Include Device Details with us,to better diagnosis of the problem.";
	String sendLabel = "Send";
	String cancelLabel = "Cancel";
	String footerText = "Powered by Pelleren,Inc";

	/**
	 * Also tags this view itself as pelleren_parent. Title example: version name "2.1" gives
	 * "Submit Feedback (v2.1 )".
	 */
	private LinearLayout buildForm(Context context) {

		setTag("pelleren_parent");

		LinearLayout.LayoutParams params = getMatchWrapContent();
		LinearLayout containerLayout = new LinearLayout(context);
		containerLayout.setLayoutParams(params);
		containerLayout.setOrientation(LinearLayout.VERTICAL);

		String newtitle = title.concat(" (v"
				+ com.pelleren.util.SdkUtils.getAppVersionName(context));
		newtitle += " )";
		TextView titleView = createTextView(context, ++idCounter, "form_title",
				newtitle);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setTextSize(textSize + 2);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setSingleLine();
		containerLayout.addView(titleView);

		View divider1 = createDivider(context, ++idCounter, "divider1");
		containerLayout.addView(divider1);

		EditText emailText = createEditText(context, ++idCounter,
				"pelleren_email", 1, emailLabel);
		emailText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		containerLayout.addView(emailText);

		Spinner spnCategory = createSpinner(context, idCounter,
				"pelleren_feedback_category", categories);
		containerLayout.addView(spnCategory);

		EditText txtFeedback = createEditText(context, ++idCounter,
				"pelleren_feedback", defaultLines, feedbackHint);
		containerLayout.addView(txtFeedback);

		View divider2 = createDivider(context, ++idCounter, "divider2");
		containerLayout.addView(divider2);

		// The checkbox starts checked, so device details are included unless the user clears it.
		CheckBox cbxAdditionalInfo = createCheckBox(context, ++idCounter,
				"pelleren_addinfo_checkbox", deviceInfoText);

		containerLayout.addView(cbxAdditionalInfo);

		return containerLayout;

	}

	/**
	 * Gray strip with 5 px padding above and below. It uses LinearLayout's default horizontal
	 * orientation, so the buttons sit side by side.
	 */
	private LinearLayout createButtonPanel(Context context, int id, String tag) {
		LinearLayout buttonLayout = new LinearLayout(context);

		buttonLayout.setLayoutParams(getMatchWrapContent());
		buttonLayout.setPadding(0, 5, 0, 5);
		buttonLayout.setBackgroundResource(android.R.color.darker_gray);
		return buttonLayout;
	}

	private Button createButton(Context context, int id, String tag, String text) {
		Button button = new Button(context);
		LinearLayout.LayoutParams params = getMatchWrapContent();
		button.setLayoutParams(params);
		button.setGravity(Gravity.CENTER);
		button.setTypeface(Typeface.DEFAULT_BOLD);
		button.setMaxLines(2);
		button.setId(id);
		button.setText(text);
		button.setTag(tag);
		// Setting the weight after setLayoutParams still takes effect because the button holds
		// this same params object; weight 1 on both buttons makes them share the row.
		params.weight = 1;
		return button;
	}

	private LayoutParams getMatchParent() {
		return new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	private LayoutParams getMatchWrapContent() {
		return new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
	}

	private LayoutParams getWrapContent() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	/**
	 * The frame gets 10 px side padding and a translucent black background (alpha 0xBB). Only the
	 * ScrollView carries a layout weight (8).
	 */
	private void setup(Context context) {
		this.context = context;
		LayoutParams matchParent = getMatchParent();
		LayoutParams wrapContent = getWrapContent();

		setPadding(10, 0, 10, 0);
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(wrapContent);
		setBackgroundColor(0xBB000000);

		ScrollView scrollView = new ScrollView(context);
		matchParent.weight = 8;
		scrollView.setLayoutParams(matchParent);

		// form panel
		LinearLayout containerLayout = buildForm(context);
		scrollView.addView(containerLayout);
		this.addView(scrollView);

		// button panel
		LinearLayout buttonLayout = createButtonPanel(context, ++idCounter,
				"pelleren_button_panal");

		Button sendButton = createButton(context, ++idCounter, "pelleren_send",
				sendLabel);
		Button cancelButton = createButton(context, ++idCounter,
				"pelleren_cancel", cancelLabel);

		// Cancel is added first, so it sits before Send in the row.
		buttonLayout.addView(cancelButton);
		buttonLayout.addView(sendButton);
		this.addView(buttonLayout);

	}

	public PellerenView(Context context) {
		super(context);
		setup(context);

	}

	public PellerenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}

	public PellerenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	/**
	 * Two-pixel full-width line with 5 px margins above and below.
	 */
	View createDivider(Context context, int id, String tag) {
		View divider = new View(context);
		LinearLayout.LayoutParams fillParent = new LayoutParams(
				LayoutParams.MATCH_PARENT, 2);
		fillParent.setMargins(0, 5, 0, 5);
		divider.setLayoutParams(fillParent);
		divider.setId(id);
		divider.setTag(tag);
		divider.setBackgroundColor(0xFF33B5E5);
		return divider;
	}

	EditText createEditText(Context context, int id, String tag, int lines,
			String placeholder) {
		EditText edtEmail = new EditText(context);

		edtEmail.setLayoutParams(getMatchWrapContent());
		edtEmail.setEms(10);
		edtEmail.setId(id);
		edtEmail.setTag(tag);
		// Setting both lines and maxLines fixes the field at exactly that many rows; email uses 1
		// and feedback uses 5.
		edtEmail.setLines(lines);
		edtEmail.setMaxLines(lines);
		edtEmail.setHint(placeholder);

		return edtEmail;
	}

	Spinner createSpinner(Context context, int id, String tag, String[] values) {
		Spinner spinner = new Spinner(context);
		spinner.setLayoutParams(getMatchWrapContent());
		spinner.setId(id);
		spinner.setTag(tag);
		// Uses the platform's simple item layouts for both the closed spinner and its drop-down
		// list.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, values);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		return spinner;
	}

	TextView createTextView(Context context, int id, String tag, String text) {
		TextView tv = new TextView(context);
		tv.setPadding(5, 5, 5, 5);
		tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tv.setTextColor(Color.WHITE);
		tv.setLayoutParams(getMatchWrapContent());
		tv.setId(id);

		tv.setText(text);
		tv.setTag(tag);
		tv.setTextSize(textSize);

		return tv;
	}

	/**
	 * Unlike the text views, the checkbox keeps its default text size.
	 */
	CheckBox createCheckBox(Context context, int id, String tag, String text) {
		CheckBox chk = new CheckBox(context);
		chk.setLayoutParams(getMatchWrapContent());
		chk.setId(id);
		chk.setTag(tag);
		chk.setText(text);
		chk.setTextColor(Color.WHITE);
		chk.setChecked(true);
		return chk;
	}

}
