/*
 * Shows a non-cancelable agreement dialog whose message embeds three tappable agreement names, and
 * then records or reports the user's choice. requestAgreement reads the stored "has_agree"
 * preference and skips the dialog when it is true. Otherwise it shows the full-message dialog,
 * stores the chosen button through setAgreed and passes it to the caller. requestConfirmation
 * shows the brief variant and only reports the choice; the static isDialogShown flag keeps a
 * second copy from being shown. Both paths build the dialog through buildAgreementDialog, which
 * hands one listener to both buttons, so each handler decides by the button code.
 */
package app.token;

import res.Colors;
import res.Ids;
import res.Layouts;
import res.Strings;
import res.Styles;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import callback.Action;

import common.ResUtils;

import result.VoidResult;

import ui.HostFragment;

import util.Navigator;
import util.Prefs;
import util.SpanUtils;

public final class AgreementHelper {

    /**
     * Created eagerly at class load. handleAgreeResult is static, so it stores the result through
     * this instance.
     */
    public static final AgreementHelper instance = new AgreementHelper();

    /**
     * Stops requestConfirmation from stacking a second dialog. Set only after show() and cleared
     * from the confirm button handler or when the dialog's window goes.
     */
    private static boolean isDialogShown = false;

    private AgreementHelper() {
    }

    public boolean hasAgreed() {
        return Prefs.getBoolean("has_agree", false);
    }

    public boolean isBoundEver() {
        return Prefs.getBoolean("is_bound_ever", false);
    }

    public void setAgreed(boolean agreed) {
        Prefs.putBoolean("has_agree", agreed);
    }

    /**
     * When the user has agreed before, onAction gets true at once and no dialog is shown. If the
     * fragment has no context the builder returns null, nothing is shown and onAction is never
     * called.
     */
    public void requestAgreement(HostFragment hostFragment, Action onAction) {
        if (hasAgreed()) {
            onAction.invoke(true);
            return;
        }
        Dialog dialog = buildAgreementDialog(hostFragment, true, (dialog1, which) -> handleAgreeResult(onAction, dialog1, which));
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Unlike requestAgreement this does not check hasAgreed, so the brief dialog appears on every
     * call unless one is already up. A call made while one is showing returns without ever
     * invoking onAction.
     */
    public void requestConfirmation(HostFragment hostFragment, Action onAction) {
        if (isDialogShown) {
            return;
        }
        Dialog dialog = buildAgreementDialog(hostFragment, false, (dialog1, which) -> handleConfirmResult(onAction, dialog1, which));
        if (dialog != null) {
            dialog.show();
            // The flag is set only after a real dialog is shown, so a null dialog (no context)
            // leaves it false.
            isDialogShown = true;
            // The window also goes with a dismiss that no button made, or with its host activity.
            dialog.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    isDialogShown = false;
                }
            });
        }
    }

    /**
     * The host is held weakly, so the span, which lives as long as the dialog text, does not keep
     * the fragment alive. The click handler reads the host back through openAgreementPage.
     */
    private SpannableString createClickableText(HostFragment hostFragment, int textResId, String agreementId, int titleRes) {
        WeakReference<HostFragment> hostRef = new WeakReference<>(hostFragment);
        return SpanUtils.INSTANCE.makeClickable(ResUtils.getString(textResId), Colors.linkColor, view -> openAgreementPage(hostRef, agreementId, titleRes, view));
    }

    // 点击协议链接时打开对应的网页
    private static VoidResult openAgreementPage(WeakReference<HostFragment> hostRef, String agreementId, int titleRes, View view) {
        // If the fragment has been collected, nothing happens. Otherwise the web page for the
        // given agreement id opens with the extra lock-check flag set to false.
        HostFragment hostFragment = hostRef.get();
        if (hostFragment == null) {
            return VoidResult.INSTANCE;
        }
        Bundle bundle = Navigator.buildWebArgs(agreementId, titleRes);
        bundle.putBoolean("extra_need_check_lock", false);
        Navigator.openWeb(hostFragment, bundle);
        return VoidResult.INSTANCE;
    }

    /**
     * Returns null when the fragment has no context, and both callers then show nothing. true
     * keeps the extended block and uses the full template. false hides that block and uses the
     * brief template.
     */
    private Dialog buildAgreementDialog(HostFragment hostFragment, boolean containsExtendedBlocks, DialogInterface.OnClickListener listener) {
        Context dialogContext = hostFragment.getContext();
        if (dialogContext == null) {
            return null;
        }

        View contentView = LayoutInflater.from(dialogContext).inflate(Layouts.dialogAgreement, null);
        TextView messageView = contentView.findViewById(Ids.agreementMessage);

        int messageTemplateRes;
        if (containsExtendedBlocks) {
            messageTemplateRes = Strings.agreementMessageFull;
        } else {
            contentView.findViewById(Ids.extendedBlock).setVisibility(View.GONE);
            messageTemplateRes = Strings.agreementMessageBrief;
        }

        // expandTemplate replaces ^1, ^2 and ^3 in the template with the three clickable spans, in
        // this order, and keeps their spans. Each placeholder therefore becomes a link to its own
        // agreement page.
        CharSequence formattedMessage = TextUtils.expandTemplate(ResUtils.getString(messageTemplateRes), createClickableText(hostFragment, Strings.firstAgreementName, "202010712", Strings.firstAgreementTitle), createClickableText(hostFragment, Strings.secondAgreementName, "202010713", Strings.secondAgreementTitle), createClickableText(hostFragment, Strings.thirdAgreementName, "202010738", Strings.thirdAgreementTitle));
        messageView.setText(formattedMessage);
        // Without LinkMovementMethod the links would still show, but taps would not reach their
        // click handlers.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        // The same listener serves both decline and accept, and the result handlers tell them
        // apart by the which code.
        return createDialog(dialogContext, Strings.agreementDialogTitle, contentView, Strings.agreementDecline, listener, Strings.agreementAccept, listener);
    }

    private AlertDialog createDialog(Context context, int titleRes, View contentView, int cancelTextRes, DialogInterface.OnClickListener cancelListener, int confirmTextRes, DialogInterface.OnClickListener confirmListener) {
        // setCancelable(false) stops back presses and outside touches from closing the dialog, so
        // a choice normally arrives through one of the two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, Styles.agreementDialogTheme).setTitle(titleRes).setView(contentView).setNegativeButton(cancelTextRes, (dialog, which) -> {
            if (cancelListener != null) {
                cancelListener.onClick(dialog, which);
            }
        }).setPositiveButton(confirmTextRes, (dialog, which) -> {
            if (confirmListener != null) {
                confirmListener.onClick(dialog, which);
            }
        }).setCancelable(false);

        AlertDialog alertDialog = builder.create();
        // The buttons are looked up in the show listener, after the dialog has built them, and
        // only the decline button is recoloured.
        alertDialog.setOnShowListener(dialog -> {
            int negativeTextColor = ResUtils.getColor(Colors.negativeButtonColor);
            AlertDialog resolvedDialog = (AlertDialog) dialog;
            Button negativeButton = resolvedDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setTextColor(negativeTextColor);
        });
        return alertDialog;
    }

    /**
     * Declining stores false too, so a later requestAgreement shows the dialog again. Accepting
     * stores true, so later calls skip it.
     */
    private static void handleAgreeResult(Action onAction, DialogInterface dialog, int which) {
        boolean confirmed = which == DialogInterface.BUTTON_POSITIVE;
        instance.setAgreed(confirmed);
        onAction.invoke(confirmed);
    }

    /**
     * The flag is cleared after the callback. The detach listener clears it again when the window
     * goes, which does no harm.
     */
    private static void handleConfirmResult(Action onAction, DialogInterface dialog, int which) {
        onAction.invoke(which == DialogInterface.BUTTON_POSITIVE);
        isDialogShown = false;
    }
}
