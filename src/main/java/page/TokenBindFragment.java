/*
 * Shows the nickname and uid passed in the arguments and, on Bind, asks for agreement before
 * starting the bind with the QR signature. The bind reports back through the BindActionListener
 * methods. On success the page records that a token was bound at some point, shows a toast and
 * closes its activity.
 */
package page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.token.AgreementHelper;
import app.token.TokenBindHelper;

import common.ResUtils;

import res.Ids;
import res.Layouts;
import res.Strings;

import tools.Toasts;

import ui.HostFragment;

import util.Prefs;

public class TokenBindFragment extends HostFragment implements TokenBindHelper.BindActionListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.pageBind, container, false);
        // The arguments must be set by whoever opened this page; without a bundle, this line
        // throws.
        String uid = getArguments().getString("extra_niuniu_id");
        String sig = getArguments().getString("extra_qrcode_sig");
        ((TextView) view.findViewById(Ids.nickname)).setText(getArguments().getString("extra_nickname"));
        ((TextView) view.findViewById(Ids.uid)).setText(uid);
        view.findViewById(Ids.bindButton).setOnClickListener(v -> AgreementHelper.instance.requestAgreement(this, agreed -> {
            if (agreed) {
                TokenBindHelper.getInstance().startBind(new TokenBindHelper.BindResultHandler(this, this), uid, sig, true);
            }
        }));
        return view;
    }

    @Override
    public void onBindFailed() {
        // BindResultHandler has already shown the message and, for a scan, reopened the scanner.
    }

    @Override
    public void onBindSuccess() {
        // Posting to the main looper keeps the preference write, the toast and finish on the UI
        // thread, whichever thread reports success.
        post(() -> {
            Prefs.putBoolean("is_bound_ever", true);
            Toasts.show(ResUtils.getContext(), ResUtils.getString(Strings.tokenBindSuccess));
            finish();
        });
    }
}
