/*
 * Lists terms as buttons. newInstance keeps the title in the arguments, and setTermsList must
 * supply the list before the dialog is created. onCreateDialog then adds one button per term, in
 * list order. A click opens NPTermsViewDialog with that term's title and contents on top of this
 * list, which stays open.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.toy.android.ui.auth.NPTermsViewDialog;
import kr.co.callalin.toy.api.result.model.NXToyTerm;

/**
 * Lists the terms by title; a click opens the term's text.
 */
public class NPTermsListDialog extends NPDialogFragment {

    public final static String KEY_TITLE = "title";

    /**
     * Held only in this field, so it must be set before onCreateDialog runs. An empty list shows
     * just the title bar.
     */
    private List<NXToyTerm> termsList;

    public static NPTermsListDialog newInstance(String title) {
        NPTermsListDialog dialog = new NPTermsListDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString(KEY_TITLE, title);
        dialog.setArguments(args);
        return dialog;
    }

    public void setTermsList(List<NXToyTerm> termsList) {
        this.termsList = termsList;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.np_terms_list);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ((TextView) dialog.findViewById(R.id.title)).setText(getArguments().getString(KEY_TITLE));
        dialog.findViewById(R.id.backBtn).setVisibility(View.GONE);
        dialog.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout items = (LinearLayout) dialog.findViewById(R.id.items);
        // term is final so that each button opens its own term.
        for (final NXToyTerm term : termsList) {
            Button button = new Button(getActivity());
            button.setText(term.title);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shown through the activity's fragment manager as a separate dialog. This
                    // list is not dismissed, so it is still there when the term is closed.
                    NPTermsViewDialog.newInstance(term.title, term.contents).show(getActivity().getFragmentManager(), "NPTermsViewDialog");
                }
            });
            items.addView(button);
        }
        return dialog;
    }
}
