/*
 * Full-screen dialog fragment that shows one term. newInstance stores the title and the text in
 * the arguments bundle along with the dialog theme, and onCreateDialog reads them back into the
 * layout's title and contents views.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;

/**
 * Shows one term's title and text.
 */
public class NPTermsViewDialog extends NPDialogFragment {

    public final static String KEY_TITLE = "title";
    public final static String KEY_CONTENTS = "contents";

    public static NPTermsViewDialog newInstance(String title, String contents) {
        NPTermsViewDialog dialog = new NPTermsViewDialog();
        // Keeping the texts in the arguments, rather than in fields, lets them survive the
        // fragment being recreated.
        Bundle args = new Bundle();
        // The theme goes into the same bundle under the key "android:theme", next to the texts.
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_CONTENTS, contents);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.np_terms_view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ((TextView) dialog.findViewById(R.id.title)).setText(getArguments().getString(KEY_TITLE));
        ((TextView) dialog.findViewById(R.id.contents)).setText(getArguments().getString(KEY_CONTENTS));
        // The layout's back button is hidden, so close, which dismisses the fragment, is the only
        // way out of this view.
        dialog.findViewById(R.id.backBtn).setVisibility(View.GONE);
        dialog.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }
}
