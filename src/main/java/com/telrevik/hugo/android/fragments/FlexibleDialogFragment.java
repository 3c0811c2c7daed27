/*
 * Dialog fragment whose window placement, dim and animation come from arguments packed by
 * `newInstance`. `onCreate` reads them, `onCreateView` asks the overridable `createView` hook for
 * content and then places the window, and `onStart` applies dim, a transparent background and the
 * animation. The work is split across these three lifecycle calls, so the fields must be read in
 * `onCreate` before the later two use them. An optional `DialogListener` is told when the dialog
 * is cancelled or dismissed.
 */
package com.telrevik.hugo.android.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class FlexibleDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * A `Gravity` constant used to place the window, with `x` and `y` as pixel offsets from that
     * anchor.
     */
    private int gravity;
    private int x;
    private int y;
    /**
     * Window dim behind the dialog, copied into `dimAmount`; 0 leaves the background undimmed.
     */
    private float dim;
    /**
     * Window animation style resource passed to `setWindowAnimations`; 0 means no custom
     * animation.
     */
    private int dialogAnimation;

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    private DialogListener dialogListener;

    protected static final String EXTRA_DIALOG_GRAVITY = "EXTRA_DIALOG_GRAVITY";
    protected static final String EXTRA_DIALOG_X = "EXTRA_DIALOG_X";
    protected static final String EXTRA_DIALOG_Y = "EXTRA_DIALOG_Y";
    protected static final String EXTRA_WINDOW_DIM = "EXTRA_WINDOW_DIM";
    protected static final String EXTRA_DIALOG_ANIMATION = "EXTRA_DIALOG_ANIMATION";

    /**
     * Content hook for subclasses; this base returns null, which leaves the frameless dialog with
     * no content view.
     */
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return null;
    };

    public static FlexibleDialogFragment newInstance(int gravity, int x, int y, int dialogAnimation, float dim) {
        FlexibleDialogFragment fragment = new FlexibleDialogFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_DIALOG_ANIMATION, dialogAnimation);
        args.putInt(EXTRA_DIALOG_GRAVITY, gravity);
        args.putInt(EXTRA_DIALOG_X, x);
        args.putInt(EXTRA_DIALOG_Y, y);
        args.putFloat(EXTRA_WINDOW_DIM, dim);
        fragment.setArguments(args);
        return fragment;
    }

    public FlexibleDialogFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, so the window shows only the view from `createView` plus the transparent
        // background set in `onStart`.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        Bundle args = getArguments();
        // Defaults apply only when there are no arguments at all. With arguments present, a
        // missing key reads as 0 (gravity 0 rather than TOP).
        dialogAnimation = args != null ? args.getInt(EXTRA_DIALOG_ANIMATION) : 0;
        gravity = args != null ? args.getInt(EXTRA_DIALOG_GRAVITY) : Gravity.TOP;
        x = args != null ? args.getInt(EXTRA_DIALOG_X) : 0;
        y = args != null ? args.getInt(EXTRA_DIALOG_Y) : 0;
        dim = args != null ? args.getFloat(EXTRA_WINDOW_DIM) : 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = dim;
        window.setAttributes(params);
        // Clears the theme's dialog background so rounded or transparent parts of the content view
        // show through.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(dialogAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container, savedInstanceState);
        // Placement is applied here, right after content creation, which relies on the dialog
        // already existing when the view is created.
        setDialogPosition();
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Called on cancel and again on every dismiss below, so listeners must tolerate being told
        // more than once.
        if (dialogListener != null)
            dialogListener.onCancel();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (dialogListener != null)
            dialogListener.onCancel();
    }

    @Override
    public void onClick(View v) {

    }

    private void setDialogPosition() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;
        params.x = x;
        params.y = y;
        // Forces full width and content height regardless of the theme's dialog size; only gravity
        // and the offsets decide where it sits.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // ORs in pan mode so the keyboard pans the window instead of resizing it, keeping any
        // soft-input bits already set.
        params.softInputMode = params.softInputMode | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        window.setAttributes(params);
    }

    public interface DialogListener{
        void onCancel();
    }
}
