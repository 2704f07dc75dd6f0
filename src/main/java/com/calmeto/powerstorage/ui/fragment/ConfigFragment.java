/*
 * Shows the contact page. Tapping the phone or email text opens a dial screen or a mail composer
 * addressed to that trimmed text.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calmeto.smartclient.ems.nicest.R;

public class ConfigFragment extends BaseFragment implements View.OnClickListener {

	private TextView phoneView;
	private TextView emailView;
	private TextView titleView;
	private TextView addressView;

	private void dialPhone(String number) {
		// ACTION_DIAL only fills the number into the dialer; it does not place the call.
		Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
	}

	private void sendEmail(String email) {
		Intent data = new Intent(Intent.ACTION_SENDTO);
		data.setData(Uri.parse("mailto:" + email));
		data.putExtra(Intent.EXTRA_SUBJECT, "");
		data.putExtra(Intent.EXTRA_TEXT, "");
		startActivity(data);

	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_config_local,
				null);
	}

	@Override
	protected void initData() {
		super.initData();

		titleView.setText(getString(R.string.tab_my_power_storage));
		// A marquee scrolls only on a single-line view that is selected, which is why these calls
		// come together.
		addressView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		addressView.setSingleLine(true);
		addressView.setSelected(true);
		addressView.setFocusable(true);
		addressView.setFocusableInTouchMode(true);

		phoneView.setOnClickListener(this);
		emailView.setOnClickListener(this);

	}

	@Override
	protected void initViews(View root) {
		phoneView = (TextView) root.findViewById(R.id.tv_phone);
		emailView = (TextView) root.findViewById(R.id.tv_email);
		titleView = (TextView) root.findViewById(R.id.tv_title);
		addressView = (TextView) root.findViewById(R.id.tv_address);
	}

	@Override
	public void onClick(View v) {
		// The text is trimmed so that spaces around it do not end up in the tel: or mailto: URI.
		if (v == phoneView) {
			dialPhone(phoneView.getText().toString().trim());
		}

		if (v == emailView) {
			sendEmail(emailView.getText().toString().trim());
		}
	}

}
