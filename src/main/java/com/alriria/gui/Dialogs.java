package com.alriria.gui;

import android.app.Activity;

public class Dialogs {

    public Dialogs() { }

    /**
     * Returns an exit dialog with the layout's own message text; it is not shown yet.
     */
    public static ExitConfirmDialog getExitConfirmDialog( Activity context ) {

        ExitConfirmDialog.Builder dialog = new ExitConfirmDialog.Builder( context );
        // You would call .show() on this later to display the dialog
        return dialog.create();
    }

    /**
     * Same dialog with confirmString replacing the message; a null string keeps the layout's text.
     */
    public static ExitConfirmDialog getExitConfirmDialog( Activity context, String confirmString ) {

        ExitConfirmDialog.Builder dialog = new ExitConfirmDialog.Builder( context );
        // You would call .show() on this later to display the dialog
        return dialog.create( confirmString );
    }

    public static UpdateVersionDialog getUpdateVersionDialog( Activity context ) {

        UpdateVersionDialog.Builder dialog = new UpdateVersionDialog.Builder( context );
        // You would call .show() on this later to display the dialog
        return dialog.create();
    }

    public static BetaUpgradeDialog getBetaUpgradeDialog( Activity context ) {
        BetaUpgradeDialog.Builder dialog = new BetaUpgradeDialog.Builder( context );
        // You would call .show() on this later to display the dialog
        return dialog.create();
    }
}
