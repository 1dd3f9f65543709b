/*
 * Builds and shows custom AlertDialogs whose content comes from one layout holding a title, a
 * description, a row of app cards, a close control and up to three buttons. create inflates the
 * views, the fluent setters fill them, and showKeyedByHashCode or showWithId wraps that content in
 * a new AlertDialog, shows it and records it in the static dialogsById map. A dismiss listener
 * installed at show time removes that record again, so the static dismiss methods can close
 * tracked dialogs without holding a builder. A second static map, filled only through
 * registerDialog, is cleared separately by dismissRegistered. When the activity is null or
 * finishing, the message is shown as a Toast instead and null is returned.
 */
package com.draverel.driver.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.draverel.driver.BravoApplication;
import com.draverel.driver.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DialogBuilder {

    private final Activity activity;
    /**
     * Root of the inflated dialog layout; it stays null until initViews runs, so every view setter
     * depends on create having been used.
     */
    private View contentView;
    private LinearLayout buttonContainer;
    private LinearLayout appContainer;
    private int buttonCount = 0;
    private boolean cancelable = true;
    private AlertDialog.Builder alertBuilder;
    private TextView titleView;
    private TextView descriptionView;
    /**
     * The dialog from the most recent show call; the button and close handlers pass this to their
     * listeners.
     */
    private AlertDialog dialog;
    /**
     * Kept so the show methods can fall back to a Toast with this text.
     */
    private String message;
    /**
     * Holds dialogs from show, keyed by the dialog's hashCode, and from showWithId, keyed by the
     * caller's id. Both kinds of key share one map, so an id can equal some dialog's hash code.
     */
    private static final HashMap<Integer, AlertDialog> dialogsById = new HashMap<>();
    /**
     * Filled only by registerDialog and emptied only by dismissRegistered; neither the show
     * methods nor the other dismiss methods touch it.
     */
    private static final HashMap<Integer, AlertDialog> dialogsByHash = new HashMap<>();

    /**
     * Tracks a dialog built elsewhere by its hash code; registering the same dialog twice keeps
     * one entry.
     */
    public static void registerDialog(AlertDialog dialog) {
        dialogsByHash.put(dialog.hashCode(), dialog);
    }

    /**
     * Dismisses each dialog in dialogsByHash and removes its entry through the iterator whether
     * dismiss succeeds or throws.
     */
    public static void dismissRegistered() {

        for (Iterator<Map.Entry<Integer, AlertDialog>> i = dialogsByHash.entrySet().iterator(); i.hasNext(); ) {
            try {
                Map.Entry<Integer, AlertDialog> next = i.next();

                next.getValue().dismiss();
                i.remove();
            } catch (Exception ex) {
                i.remove();
            }

        }

    }

    /**
     * Same walk over dialogsById: each tracked dialog is dismissed and its entry removed even if
     * dismiss throws.
     */
    public static void dismissAll() {

        for (Iterator<Map.Entry<Integer, AlertDialog>> i = dialogsById.entrySet().iterator(); i.hasNext(); ) {
            try {
                Map.Entry<Integer, AlertDialog> next = i.next();

                next.getValue().dismiss();
                i.remove();
            } catch (Exception ex) {
                i.remove();
            }

        }

    }

    /**
     * Dismisses every tracked dialog except the one under dialogId, yet removes all entries, the
     * kept one included. Example: with ids 1 and 2 tracked, dismissAllExcept(2) closes dialog 1,
     * leaves dialog 2 on screen and empties the map, so containsId(2) is then false.
     */
    public static void dismissAllExcept(int dialogId) {
        for (Iterator<Map.Entry<Integer, AlertDialog>> i = dialogsById.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<Integer, AlertDialog> next = null;
            try {
                next = i.next();
                // The key unboxes to int here, so this compares values, not Integer identity.
                if (next.getKey() != dialogId) {
                    next.getValue().dismiss();
                }
                i.remove();
            } catch (Exception ex) {
                ex.printStackTrace();
                i.remove();

            }

        }


    }

    /**
     * Only calls dismiss; the entry is removed afterwards by the dismiss listener the show method
     * installed. An unknown id does nothing.
     */
    public static void dismissById(int dialogId) {
        if (containsId(dialogId)) {
            try {
                dialogsById.get(dialogId).dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * True while any entry remains in dialogsById.
     */
    public static boolean hasShownDialogs() {
        return dialogsById.size() > 0;
    }

    /**
     * Leaves all views null; use create, which also runs initViews, before calling any setter.
     */
    public DialogBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * Inflates the dialog layout without a parent and caches the title, description, app row and
     * button row views for the builder methods.
     */
    private DialogBuilder initViews() {
        final LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.dialog, null);
        if (contentView != null) {
            contentView.setBackgroundResource(R.drawable.alert_bg);
            titleView = contentView.findViewById(R.id.title);
            descriptionView = contentView.findViewById(R.id.description);
            appContainer = contentView.findViewById(R.id.appview);
            buttonContainer = contentView.findViewById(R.id.controls);

            @SuppressLint("CutPasteId") final LinearLayout parentContainer = contentView.findViewById(R.id.parentContainer);


        }


        return this;
    }

    public static boolean containsId(int id) {
        return dialogsById.containsKey(id);
    }

    /**
     * Shared click handler for all buttons: the listener is read back from the tag addButton
     * stored. It does not dismiss the dialog; the listener must do that if needed.
     */
    private void onButtonClicked(View v) {
        if (v.getTag() instanceof DialogClickListener) {
            final DialogClickListener clickListener = (DialogClickListener) v.getTag();
            clickListener.onClick(dialog);
        }
    }

    /**
     * Dismisses first, then hands the same dialog to the listener; clickListener must not be null.
     */
    private void onCloseClicked(DialogClickListener clickListener, View v) {
        if (dialog != null) {
            dialog.dismiss();
        }

        clickListener.onClick(dialog);

    }

    public static DialogBuilder create(Activity activity) {
        final DialogBuilder dialogBuilder = new DialogBuilder(activity);
        dialogBuilder.initViews();
        return dialogBuilder;
    }

    /**
     * Grey shadow with a 4 px radius, offset 3 px downward and not sideways.
     */
    private void applyTitleShadow() {
        titleView.setShadowLayer(4, 0, 3, Color.parseColor("#757575"));
    }

    /**
     * Inflates one app card and appends it to the app row; cards are not limited, and a null icon
     * leaves the image view as the layout defines it.
     */
    @SuppressLint("SetTextI18n")
    public DialogBuilder addApp(String title, Drawable appIcon) {
        final View appRootView = activity.getLayoutInflater().inflate(R.layout.app_card, null, false);
        final CardView appWrapper = appRootView.findViewById(R.id.appId);
        TextView appName = appRootView.findViewById(R.id.appName);
        if (appIcon != null) {
            ImageView appImage = appRootView.findViewById(R.id.appIcon);
            appImage.setImageDrawable(appIcon);
        }
        appName.setText(title);
        appName.setAllCaps(false);

        appContainer.addView(appRootView);
        return this;
    }

    public DialogBuilder addButton(String title, DialogClickListener clickListener) {
        // Caps buttons at three: the fourth and later calls return without adding anything or
        // raising an error.
        if (buttonCount >= 3) {
            return this;
        }

        final View buttonRootView = activity.getLayoutInflater().inflate(R.layout.button, null, false);
        final LinearLayout btnWrapper = buttonRootView.findViewById(R.id.buttonId);
        TextView buttonText = buttonRootView.findViewById(R.id.buttonText);
        ImageView buttonImage = buttonRootView.findViewById(R.id.buttonImage);

        // Buttons are text only; the image slot is hidden and takes no space.
        buttonImage.setVisibility(View.GONE);

        buttonText.setText(title);
        buttonText.setAllCaps(false);
        // Storing the listener as the tag lets one method reference serve every button.
        btnWrapper.setTag(clickListener);
        btnWrapper.setOnClickListener(this::onButtonClicked);
        buttonContainer.addView(buttonRootView);
        buttonCount++;

        return this;
    }

    /**
     * Read only when a show method builds the dialog, so it must be called before showing.
     */
    public DialogBuilder setCancelable(boolean value) {
        this.cancelable = value;
        return this;
    }

    /**
     * Replaces any earlier click handler on the close view.
     */
    public DialogBuilder setOnCloseListener(DialogClickListener clickListener) {
        contentView.findViewById(R.id.close).setOnClickListener(v -> {
            onCloseClicked(clickListener, v);
        });

        return this;

    }

    public DialogBuilder setMessage(String text) {
        descriptionView.setText(text);
        message = text;
        return this;
    }

    public DialogBuilder setTitle(String text) {
        applyTitleShadow();
        this.titleView.setText(text);
        return this;
    }

    /**
     * Requires create; returns null without showing when the activity is null or finishing, so
     * callers must handle null.
     */
    public AlertDialog showKeyedByHashCode() {
        if (buttonCount > 3) {
            throw  new RuntimeException("Button in a dialog should not be more than 3");
        }

        if (activity != null) {

            if (!activity.isFinishing()) {
                alertBuilder = new AlertDialog.Builder(activity);
                alertBuilder.setView(this.contentView);
                alertBuilder.setCancelable(cancelable);
                dialog = alertBuilder.create();
                dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations;
                // Removes the record keyed by this dialog's hash code, matching the key put below.
                dialog.setOnDismissListener(dialog1 -> {
                    if (dialog1 != null) {
                        if (dialog1 != null) {
                            if (dialogsById.containsKey(dialog1.hashCode())) {
                                dialogsById.remove(dialog1.hashCode());
                            }

                        }
                    }
                });

                // Second finishing check just before showing; failing here returns null without
                // the Toast fallback.
                if (!activity.isFinishing()) {
                    dialog.show();
                    dialogsById.put(dialog.hashCode(), dialog);
                    return dialog;
                } else {

                    return null;
                }
            } else {
                Toast.makeText(BravoApplication.Companion.getContext(), message, Toast.LENGTH_SHORT).show();
                return null;
            }

        } else {
            Toast.makeText(BravoApplication.Companion.getContext(), message, Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * Like showKeyedByHashCode, but records the dialog under dialogId and checks isFinishing only
     * once.
     */
    public AlertDialog showWithId(int dialogId) {
        if (buttonCount > 3) {
            throw  new RuntimeException("Button in a dialog should not be more than 3");
        }
        if (activity != null) {
            if (!activity.isFinishing()) {
                alertBuilder = new AlertDialog.Builder(activity);
                alertBuilder.setView(this.contentView);
                alertBuilder.setCancelable(cancelable);
                dialog = alertBuilder.create();
                dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations;
                dialog.setOnDismissListener(dialog1 -> {
                    if (dialog1 != null) {
                        // registered under the caller's id, not its hash code
                        if (dialogsById.get(dialogId) == dialog1) {
                            dialogsById.remove(dialogId);
                        }
                    }
                });

                dialog.show();
                // Overwrites any dialog already under this id, which stays open but is no longer
                // reachable through dismissById. Example: showWithId(7) for A then B leaves 7
                // mapped to B, and when A is later dismissed its listener sees B and leaves the
                // entry alone.
                dialogsById.put(dialogId, dialog);
                return dialog;
            } else {

                Toast.makeText(BravoApplication.Companion.getContext(), message, Toast.LENGTH_SHORT).show();
                return null;
            }
        } else {
            Toast.makeText(BravoApplication.Companion.getContext(), message, Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    public DialogBuilder setCloseVisible(boolean value) {
        // GONE hides the close control and frees its space in the layout.
        contentView.findViewById(R.id.close).setVisibility(value ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Receives the dialog from the latest show call on this builder.
     */
    public interface DialogClickListener {
        void onClick(AlertDialog dialog);
    }
}
