// The scanner page. The camera is a device that can't be had here, so a text field stands in for
// the text that the camera would decode from the QR code.
package page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.token.TokenBindHelper;

import common.ResUtils;

import res.Ids;
import res.Layouts;
import res.Strings;

import tools.Toasts;

import ui.HostFragment;

public class QrScanFragment extends HostFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.pageScan, container, false);
        TextView qrText = view.findViewById(Ids.qrText);
        view.findViewById(Ids.scanButton).setOnClickListener(v -> {
            // The helper decides whether the text is a token QR code. On true the scanner's
            // activity closes; on false the page stays open with the text intact and a toast
            // explains why.
            if (TokenBindHelper.getInstance().handleQRCodeResult(this, qrText.getText().toString())) {
                finish();
            } else {
                // Toasts.show posts to the main looper, so the message appears after this click
                // handler returns.
                Toasts.show(getContext(), ResUtils.getString(Strings.qrInvalid));
            }
        });
        return view;
    }
}
